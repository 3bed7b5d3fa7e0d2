/*
 * Drives the whole client under Robolectric against an in-process HttpServer. Each test sets
 * responder to choose the server's answer per request, calls launch, and then uses settle to run
 * the paused main looper, create the activities the runtime starts and wait for a condition. Every
 * request is recorded in requests with its decoded URI and unscrambled body, so tests check what
 * the client sent by its position. The session's worker is found by its thread name, and tearDown
 * interrupts it and clears the application, so that the next test starts fresh.
 */
package com.torrazo.richclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;
import com.sun.net.httpserver.HttpServer;
import com.valviria.msjdemo.DevActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The runtime as startact runs it, against a server on 127.0.0.1 that answers as docs/protocol.md
 * says; the test does the device's part (creates the started activities, runs the main looper,
 * taps)
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = ClientManagerTest.TestApp.class)
public class ClientManagerTest {

	/** The application, except that exiting doesn't end the test's process */
	public static class TestApp extends GlobalClass {
		/**
		 * Polled by settle on the test thread; volatile, so a write made on another thread is
		 * seen.
		 */
		volatile boolean exited;

		@Override
		public void ExitProgram() {
			// Finishing the launcher activity lets settle take its controller through destroy.
			if (MainAct != null)
				MainAct.finish();
			// tearDown checks exited, so the clearing runs only once per test.
			ClearOldData();
			exited = true;
		}
	}

	/**
	 * One request as the server received it: URI URL-decoded, body passed through unwrap.
	 */
	static class Req {
		String uri, body;
	}

	/**
	 * The main program: one ALPHA field of size 20 bound to the text control edtName, a form whose
	 * text People is what form() looks for, a Save button, and a dataview whose current record
	 * gives the field the value Ann.
	 */
	static final String MAIN_TASK = "<task taskid=\"1\" ctl_idx=\"0\" mainprg=\"Y\" name=\"Main\">"
			+ "<fld id=\"0\" var_name=\"Name\" dataType=\"A\" size=\"20\" picture=\"20\"/>"
			+ "<form name=\"Main\"><prop id=\"1\" val=\"People\"/>"
			+ "<control id=\"1\" type=\"text\" name=\"edtName\" fld=\"0\"/>"
			+ "<control id=\"2\" type=\"button\" name=\"btnOk\"><prop id=\"1\" val=\"Save\"/></control>"
			+ "</form><dataview curr=\"1\"><rec id=\"1\" f0=\"Ann\"/></dataview></task>";

	HttpServer server;
	int port;
	int sessionPort; // the server of the properties; a closed port makes it unreachable
	/**
	 * Started intents for classes outside com.quavatia, such as the restart, which are kept here
	 * instead of being launched.
	 */
	final List<Intent> otherIntents = new ArrayList<Intent>();
	/**
	 * Copy-on-write because the server's handler thread adds entries while the test thread reads
	 * them.
	 */
	final List<Req> requests = new CopyOnWriteArrayList<Req>();
	/**
	 * Set on the test thread and read on the server's handler thread for every request, so each
	 * test sets it before launch.
	 */
	volatile Function<Req, String> responder;
	/**
	 * Every activity the test created; settle destroys those that finish.
	 */
	final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port on loopback; sessionPort starts equal to it,
		// so launch reaches this server unless a test sets a closed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		port = sessionPort = server.getAddress().getPort();
		server.createContext("/", exchange -> {
			Req req = new Req();
			req.uri = URLDecoder.decode(exchange.getRequestURI().toString(), "UTF-8");
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads the whole body before answering, until read reports no more bytes.
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			req.body = unwrap(body.toString("UTF-8"));
			requests.add(req);
			String answer = responder.apply(req);
			byte[] bytes = answer.getBytes("UTF-8");
			// The length sent is the byte count of the UTF-8 answer, not its character count.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		// a session still running ends as an aborted worker does
		Thread worker;
		// At most 100 rounds of interrupt and a 100 ms join, about 10 s, until no live
		// WorkerThread remains.
		for (int i = 0; i < 100 && (worker = worker()) != null; i++) {
			worker.interrupt();
			worker.join(100);
		}
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		// When ExitProgram already ran, it has done the clearing.
		if (!app.exited)
			app.ClearOldData();
		// Zero means the server stops without waiting for exchanges in progress.
		server.stop(0);
	}

	static String properties(int port) {
		// The requester req becomes the path /req of the request URIs, and the application name,
		// program and arguments appear in the first request's URI.
		return "<properties><entry key=\"protocol\">http</entry><entry key=\"server\">127.0.0.1:" + port + "</entry>"
				+ "<entry key=\"requester\">req</entry><entry key=\"appname\">App</entry><entry key=\"prgname\">Main</entry>"
				+ "<entry key=\"arguments\">a1,a2</entry></properties>";
	}

	/** @return the body the client sent, unscrambled */
	static String unwrap(String body) {
		String open = "<xml id=\"MGDATA\">";
		// Bodies without the MGDATA wrapper are kept as they are.
		if (!body.startsWith(open))
			return body;
		// The scrambled content runs from the end of the opening tag to the last closing tag.
		String inner = body.substring(open.length(), body.lastIndexOf("</xml>"));
		// Content that starts with '<' would be plain XML, so this checks that the client
		// scrambled it.
		assertFalse("requests are scrambled", inner.startsWith("<"));
		return CommandsProcessorBase.UnScramble(inner);
	}

	/** @return a response as the server sends it, scrambled */
	static String response(String inner) {
		// Wrapped and scrambled like the client's requests, so the client reads it as a real
		// server's answer.
		return "<xml id=\"MGDATA\">" + CommandsProcessorBase.Scramble(inner) + "</xml>";
	}

	static Thread worker() {
		// Scans every live thread for the name; null means no session is running.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("WorkerThread") && t.isAlive())
				return t;
		return null;
	}

	/** Runs the main looper and starts the requested activities until cond holds */
	void settle(BooleanSupplier cond, String what) throws Exception {
		// A 20 s deadline; the failure message includes the number of requests, to show how far
		// the session got.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; requests: " + requests.size());
			// In paused looper mode nothing posted to the main thread runs unless it is idled
			// here.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Robolectric doesn't launch started activities, so the client's own activities are
			// built and set up here, while intents with no component or for other packages go to
			// otherIntents.
			if (next != null && (next.getComponent() == null || !next.getComponent().getClassName().startsWith("com.quavatia")))
				otherIntents.add(next);
			else if (next != null)
				controllers.add(Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
			// Activities that finish are taken through pause, stop and destroy as the system
			// would; isDestroyed keeps each from being destroyed twice.
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(controllers))
				if (c.get().isFinishing() && !c.get().isDestroyed())
					c.pause().stop().destroy();
			// The pause lets the worker and server threads move on between rounds.
			Thread.sleep(10);
		}
	}

	static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only an AlertDialog that is still showing counts; otherwise null.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses the dialog's button of that text */
	/** Presses the only button of the message box the runtime shows, and returns its text */
	String answerMessageBox() throws Exception {
		// Waits for a showing alert that already has its message set.
		settle(() -> dialog() != null && shadowOf(dialog()).getMessage() != null, "a message box");
		AlertDialog d = dialog();
		String msg = message(d);
		// Clicks the first visible button, checking positive, negative and neutral in that order.
		for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL })
			if (d.getButton(b) != null && d.getButton(b).getVisibility() == View.VISIBLE) {
				d.getButton(b).performClick();
				break;
			}
		// Waits for the close so that the next step sees what the runtime does after the answer.
		settle(() -> !d.isShowing(), "the message box closed");
		return msg;
	}

	/**
	 * Starts the launcher activity and the execution as startact does, with the properties as the
	 * argument a restart passes (so that no properties file of the device is read)
	 */
	void launch() throws Exception {
		// The launcher activity is set as both MainAct and ActiveWindow before startExecution, and
		// the only argument is the properties text built for sessionPort.
		GlobalClass app = GlobalClass.GetApp();
		app.StartProgram = true;
		ActivityController<DevActivity> main = Robolectric.buildActivity(DevActivity.class).setup();
		controllers.add(main);
		app.SetMainAct(main.get());
		app.ActiveWindow = main.get();
		ClientManager.getInstance().startExecution(new String[] { properties(sessionPort) });
	}

	EmptyWindow form(String title) throws Exception {
		settle(() -> findWindow(title) != null, "the form " + title);
		return findWindow(title);
	}

	EmptyWindow findWindow(String title) {
		for (ActivityController<? extends Activity> c : controllers)
			if (c.get() instanceof EmptyWindow && !c.get().isFinishing() && find(c.get().getWindow().getDecorView(), title) != null)
				return (EmptyWindow) c.get();
		return null;
	}

	static View find(View v, String text) {
		// Depth-first: the first TextView in view order whose text equals the wanted text is
		// returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** A tap as the finger gives it: down then up */
	static void tap(View v) {
		// Down at time 0 and up at time 10, both at point (1, 1) of the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** the session starts with the application and program, and the main form shows */
	@Test
	public void startOpensSessionAndShowsMainForm() throws Exception {
		// Every request gets the same answer; only the start matters here, and its ctx 7 becomes
		// the context ID.
		responder = req -> response("<session ctx=\"7\"/>" + MAIN_TASK);
		launch();
		EmptyWindow window = form("People");
		assertNotNull(find(window.getWindow().getDecorView(), "Ann"));
		assertNotNull(find(window.getWindow().getDecorView(), "Save"));

		Req start = requests.get(0);
		// The start carries CTX=0 and SESSION=1; SESSION counts up with each later request.
		assertTrue(start.uri, start.uri.startsWith("/req?RICHCLIENT=Y&USEV24RIAERRORFORMAT=Y&UTF8TRANS=Y&CTX=0&SESSION=1"));
		assertTrue(start.uri, start.uri.contains("&APPNAME=App&PRGNAME=Main&ARGUMENTS=a1,a2"));
		assertEquals(7, ClientManager.getInstance().getContextID());
	}

	/**
	 * a click goes to the server with the typed value; the response's commands run: a message,
	 * a second task's form opened, then the blocking result order
	 */
	@Test
	public void clickSendsEventAndRunsResponseCommands() throws Exception {
		responder = req -> {
			// Only the start is sent with CTX=0; once the session has begun, requests carry CTX=7.
			if (req.uri.contains("CTX=0"))
				return response("<session ctx=\"7\"/>" + MAIN_TASK);
			// Task 2, child of task 1, has a form titled Details; the commands show a message box
			// for task 1 and then open task 2.
			return response("<task taskid=\"2\" name=\"Second\" parent=\"1\"><form name=\"Second\"><prop id=\"1\" val=\"Details\"/></form></task>"
					+ "<commands><command type=\"verify\" taskid=\"1\" title=\"Note\" text=\"Saved Bob\" image=\"I\"/>"
					+ "<command type=\"open\" taskid=\"2\"/></commands>");
		};
		launch();
		EmptyWindow window = form("People");
		TextView name = (TextView) find(window.getWindow().getDecorView(), "Ann");
		name.requestFocus();
		tap(name);
		name.setText("Bob");
		find(window.getWindow().getDecorView(), "Save").performClick();

		// The message must be answered before the Details form opens.
		assertEquals("Saved Bob", answerMessageBox());
		form("Details");
		Req click = requests.get(1);
		// The click is the second request of the session: CTX=7 and SESSION=2.
		assertTrue(click.uri, click.uri.startsWith("/req?RICHCLIENT=Y&USEV24RIAERRORFORMAT=Y&UTF8TRANS=Y&CTX=7&SESSION=2"));
		assertTrue(click.body, click.body.contains("<command type=\"event\" taskid=\"1\" event=\"click\" ctrl=\"btnOk\" line=\"0\"/>"));
		// The typed value is sent as the record's f0.
		assertTrue(click.body, click.body.contains("f0=\"Bob\""));
	}

	/** Back on the main form: the server aborts the main program, the session is unloaded, the app exits */
	@Test
	public void closingMainProgramEndsSessionAndApp() throws Exception {
		responder = req -> {
			if (req.uri.contains("CTX=0"))
				return response("<session ctx=\"7\"/>" + MAIN_TASK);
			// The close event is answered by aborting task 1, and every other request gets an
			// empty answer.
			if (req.body.contains("event=\"close\""))
				return response("<commands><command type=\"abort\" taskid=\"1\"/></commands>");
			return response("");
		};
		launch();
		EmptyWindow window = form("People");
		// Back arrives as a key down followed by a key up, as from a device.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		settle(() -> app.exited, "the exit");
		// Request 0 started the session, request 1 is the close and request 2 the unload.
		assertTrue(requests.get(1).body.contains("event=\"close\""));
		assertTrue(requests.get(2).body, requests.get(2).body.contains("<command type=\"unload\"/>"));
		// The main form was finished along with the program.
		assertTrue(window.isFinishing());
	}

	/** an error response of the server is shown, the session is unloaded and the app ends */
	@Test
	public void serverErrorIsShownAndUnloads() throws Exception {
		responder = req -> {
			if (req.uri.contains("CTX=0"))
				return response("<session ctx=\"7\"/>" + MAIN_TASK);
			if (req.body.contains("event=\"click\""))
				return "<RIA_ERROR_RESPONSE>Record locked by another user";
			return response("");
		};
		launch();
		EmptyWindow window = form("People");
		find(window.getWindow().getDecorView(), "Save").performClick();
		assertEquals("Record locked by another user", answerMessageBox());
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		settle(() -> app.exited, "the exit");
		// Request 0 started the session, request 1 is the click and request 2 the unload.
		assertTrue(requests.get(2).body, requests.get(2).body.contains("<command type=\"unload\"/>"));
	}

	/** an HTML page instead of the session (e.g. a proxy's error page) is shown as text; no unload without a context */
	@Test
	public void htmlContentIsShownAsText() throws Exception {
		responder = req -> "<HTML><body><h1>Service Unavailable</h1></body></HTML>";
		launch();
		// Only the h1 heading's text is shown.
		assertEquals("Service Unavailable", answerMessageBox());
		settle(() -> ((TestApp) RuntimeEnvironment.getApplication()).exited, "the exit");
		// The start is the only request: there is no context, so no unload is sent.
		assertEquals(1, requests.size());
	}

	/** a server that can't be reached, and no offline start: the connection error is shown */
	@Test
	public void unreachableServerShowsConnectionError() throws Exception {
		// The port was bound and closed again, so nothing listens on it.
		sessionPort = closedPort();
		launch();
		answerMessageBox(); // the error itself
		// The second message box carries the connection failure text.
		assertEquals("Application not found or failed to connect to application location", answerMessageBox());
		settle(() -> ((TestApp) RuntimeEnvironment.getApplication()).exited, "the exit");
	}

	/**
	 * an online session of an offline application keeps its startup; the next start, with
	 * the server unreachable, runs it locally
	 */
	@Test
	public void offlineApplicationStartsWithoutServer() throws Exception {
		responder = req -> {
			if (req.uri.contains("CTX=0"))
				return response("<session ctx=\"7\"/>" + MAIN_TASK.replace("name=\"Main\">", "name=\"Main\" IsOffline=\"Y\">"));
			return response(req.body.contains("event=\"close\"") ? "<commands><command type=\"abort\" taskid=\"1\"/></commands>" : "");
		};
		launch();
		EmptyWindow window = form("People");
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		// Also waits for the worker to end, so that the second start doesn't overlap the first
		// session.
		settle(() -> app.exited && worker() == null, "the end of the online session");
		assertTrue(requests.get(2).body.contains("<command type=\"unload\"/>"));

		// the next start, as a new process does it
		app.exited = false;
		// exited is reset and CreateApp runs again, standing in for a new process; the request
		// list is cleared so that the count starts over.
		app.CreateApp();
		requests.clear();
		sessionPort = closedPort();
		launch();
		form("People"); // its records come from the local database
		// The session runs locally and sends no request at all.
		assertEquals(CommandsProcessorManager.SessionStatusEnum.LOCAL, CommandsProcessorManager.getSessionStatus());
		assertEquals(0, requests.size());
	}

	static int closedPort() throws Exception {
		// Binds a free loopback port and closes it at the end of the try block, leaving the port
		// number with nothing behind it.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	/** a server of another client version: the client downloads its modules and restarts itself */
	@Test
	public void otherServerVersionUpdatesAndRestarts() throws Exception {
		// The start's answer names version 9.9; every later request gets the plain text "module".
		responder = req -> req.uri.contains("CTX=0") ? response("<session ctx=\"7\" version=\"9.9\"/>" + MAIN_TASK) : "module";
		launch();
		// The start and five more requests, with the worker ended.
		settle(() -> worker() == null && requests.size() == 6, "the update");
		for (int i = 1; i < 6; i++)
			assertTrue(requests.get(i).uri, requests.get(i).uri.contains("CTX=7&SESSION=" + (i + 1) + "&CTXGROUP="));
		// The last request asks for the file uniRC.exe in its arguments.
		assertTrue(requests.get(5).uri, requests.get(5).uri.endsWith("arguments=-A<RichClient file=\"uniRC.exe\"/>"));
		settle(() -> !otherIntents.isEmpty(), "the restart");
		Intent restart = otherIntents.get(0);
		// The restart intent's first extra holds the properties URL-encoded, including the program
		// name.
		String args = restart.getExtras().getString(restart.getExtras().keySet().iterator().next());
		assertTrue(args, URLDecoder.decode(args, "UTF-8").contains("<entry key=\"prgname\">Main</entry>"));
	}

	/** the numeric encode mode of _main encodes its argument and starts no execution */
	@Test
	public void numericEncodeModeOnlyEncodes() throws Exception {
		// _main gets the ENCODE prefix followed by -12.5.
		ClientManager._main(new String[] { ClientManager.ENCODE + "-12.5" });
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog());
		assertNull(worker());
		boolean logged = false;
		// ShadowLog keeps the lines written to android.util.Log during the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			logged |= item.msg.endsWith("-12.5 = 81125");
		assertTrue(logged);
	}

	/** Exit ends the worker and the program */
	@Test
	public void exitEndsWorkerAndProgram() throws Exception {
		responder = req -> response(req.uri.contains("CTX=0") ? "<session ctx=\"7\"/>" + MAIN_TASK : "");
		launch();
		form("People");
		Thread worker = worker();
		// Exit is called from the test thread, and the worker must end within 5 s.
		ClientManager.getInstance().Exit();
		worker.join(5000);
		assertFalse(worker.isAlive());
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		settle(() -> app.exited, "the exit");
	}

	/** Exit ends the program also when the start failed before the worker started */
	@Test
	public void exitWithoutWorkerEndsProgram() throws Exception {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		app.StartProgram = true; // the activity without its start
		// The activity is set up but startExecution never runs, so no worker exists.
		controllers.add(Robolectric.buildActivity(DevActivity.class).setup());
		app.ActiveWindow = controllers.get(0).get();
		ClientManager.getInstance().Exit();
		settle(() -> app.exited, "the exit");
	}
}
