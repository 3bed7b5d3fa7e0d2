/*
 * Drives the app from one JUnit method. run launches the launcher activity, then for each script
 * line step calls act, settle and snapshot in that order, so the written screen is the one after
 * the app has answered. settle is the device's loop: it advances the paused main looper in step
 * with real time. It also turns what the app asked for (started activities, location listeners,
 * finishing activities, a pending restart, windows still being built) into Robolectric lifecycle
 * calls. Every lookup of the current screen goes through top, which scans controllers newest first
 * and reports nothing once App says it exited.
 */
package com.valviria.msjdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its launcher activity under Robolectric and does the device's part: it creates each
 * activity the app starts, keeps the main looper running while the worker thread works, applies the user's
 * actions read from a file (system property launcher.script), and after each action writes a PNG of the top
 * window and its view tree to a folder (launcher.out). Actions, one a line:
 * tap TARGET | longpress TARGET (opens the context menu, if any; the next menu action chooses from it) | type TARGET TEXT | clear TARGET | key NAME | menu TITLE | back | rotate | dialog BUTTON
 * | textmenu TARGET ITEM (an entry of a text box's selection toolbar: selectAll, cut, copy, paste) | ime NEXT|DONE (the soft keyboard's action key)
 * | wait SECONDS. TARGET is a view's text, its id name (#name) or CLASS:N (the Nth visible view of that simple
 * class name, from 0, in view tree order); ${SERVER} in a line is the server's URL
 * (launcher.server). With launcher.serverPid set (the start command's --server-down), the app first runs once with
 * the server up until its main form shows and is closed with Back; then the server is stopped and the app started
 * again, as a device would do, and the actions apply to that start. A restart the app asks for (its launcher activity
 * in a new task) starts once the app has exited, as a device starts it in a new process.
 * Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Launcher.App.class, qualifiers = "w411dp-h731dp")
public class Launcher {
	/** The app; its exit ends the app's run instead of the launcher's process (the device's part). */
	public static class App extends GlobalClass {
		/**
		 * Set by ExitProgram and cleared before each CreateApp; volatile so the launcher's loop
		 * sees a write made on any thread.
		 */
		public volatile boolean exited;

		@Override
		public void ExitProgram() {
			// A finished activity is then taken through pause, stop and destroy by settle's
			// finishing pass.
			if (MainAct != null) MainAct.finish();
			ClearOldData();
			exited = true;
		}
	}

	/**
	 * Every activity the launcher built, oldest first; top scans from the end, so the newest live
	 * one is the screen.
	 */
	final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	/** Windows the app creates: they show once the runtime has put their form on them */
	final List<ActivityController<EmptyWindow>> creating = new ArrayList<>();
	/**
	 * The folder for the numbered snapshot files, also where the gallery's picture is written.
	 */
	File out;
	/**
	 * Counts snapshots and gives the three-digit file base, for example 7 becomes "007".
	 */
	int step;
	/** The context menu the last long press opened; the next "menu" action chooses from it */
	Menu contextMenu;
	/** A restart the app asked for (a new task of its launcher activity): the device starts it once the app's process ended */
	Intent restart;

	@Test
	public void run() throws Exception {
		out = new File(System.getProperty("launcher.out", "target/launcher"));
		out.mkdirs();
		String pid = System.getProperty("launcher.serverPid");
		// Without a server pid, only the single start below runs.
		if (pid != null && !pid.isEmpty()) {
			launch();
			snapshot("start with the server up");
			if (top() != null) step("back");
			// A second start on top of a live first run would not begin from a fresh app.
			if (top() != null) throw new IllegalStateException("the app did not end after Back (first run, with the server up)");
			// Waits for the server process to be gone so the second start finds it down; a pid
			// with no running process is skipped.
			ProcessHandle.of(Long.parseLong(pid)).ifPresent(p -> {
				p.destroy();
				p.onExit().join();
			});
			System.out.println("launcher: server stopped; starting the app again");
			App app = (App) RuntimeEnvironment.getApplication();
			// The old controllers stay in the list, but they are finished or destroyed, so top
			// skips them.
			app.exited = false;
			app.CreateApp();
		}
		launch();
		snapshot("start");
		String script = System.getProperty("launcher.script");
		if (script != null && new File(script).exists()) {
			try (BufferedReader in = new BufferedReader(new FileReader(script))) {
				String line;
				// Reading stops as soon as the app has exited; any lines left are ignored.
				while ((line = in.readLine()) != null && top() != null) {
					// With launcher.server unset, ${SERVER} becomes the empty string.
					line = line.trim().replace("${SERVER}", System.getProperty("launcher.server", ""));
					// Blank lines and lines starting with # are skipped.
					if (line.isEmpty() || line.startsWith("#")) continue;
					System.out.println("launcher> " + line);
					// Only these two exception types are reported and snapshotted; any other ends
					// the run.
					try {
						step(line);
					} catch (IllegalArgumentException | IllegalStateException e) {
						// an action that finds nothing to act on is reported, as a user would see nothing happen
						System.out.println("launcher: " + e.getMessage());
						snapshot(line + " (" + e.getMessage() + ")");
					}
				}
			}
		}
		System.out.println("launcher: " + (top() == null ? "the app exited" : "end of script"));
	}

	/** Applies an action, lets the app work, and writes the screen */
	void step(String line) throws Exception {
		act(line);
		settle(30);
		snapshot(line);
	}

	void launch() throws Exception {
		// The same main, launcher intent a home screen sends, so the activity sees what it would
		// see on a device.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName("com.valviria.msjdemo", DevActivity.class.getName()));
		// setup() takes the activity through create, start, post-create, resume and visible.
		controllers.add(Robolectric.buildActivity(DevActivity.class, launch).setup());
		settle(30);
	}

	/**
	 * Returns null once App has exited, even while activities remain in the list; otherwise it
	 * returns the newest activity that is neither finishing nor destroyed.
	 */
	Activity top() {
		if (((App) RuntimeEnvironment.getApplication()).exited) return null;
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) return a;
		}
		return null;
	}

	/** Runs the main looper and starts requested activities until nothing happens for a while. */
	void settle(int maxSeconds) throws InterruptedException {
		// The loop ends after maxSeconds at most, or once 1.5 s have passed with nothing
		// happening.
		long end = System.currentTimeMillis() + maxSeconds * 1000L, quietSince = System.currentTimeMillis(), last = quietSince;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
			// Pending messages count as work even though idleFor runs them in the same pass.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			// the main looper's clock keeps pace with real time, so delayed messages come due
			long now = System.currentTimeMillis();
			// Advances by the real milliseconds since the last pass, at least 1, so a message
			// posted 200 ms ahead runs once about 200 ms of wall time have gone by.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			// One started intent is handled per pass; marking the pass busy keeps the loop going
			// for any others.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				busy = true;
				startActivity(next);
			}
			// the device's position answers the app's location requests
			android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
			// Each pass feeds the same fixed position to every provider that has a listener and
			// counts as busy. Settle therefore keeps running until the listeners are removed or
			// maxSeconds runs out.
			for (String p : lm.getAllProviders())
				if (!shadowOf(lm).getLocationUpdateListeners(p).isEmpty()) {
					android.location.Location l = new android.location.Location(p);
					l.setLatitude(38.7223);
					l.setLongitude(-9.1393);
					l.setTime(System.currentTimeMillis());
					shadowOf(lm).simulateLocation(l);
					busy = true;
				}
			App app = (App) RuntimeEnvironment.getApplication();
			// A requested restart waits until the app has exited, as a new process would.
			if (restart != null && app.exited) {
				System.out.println("launcher: the app restarts");
				app.exited = false;
				app.CreateApp();
				next = restart;
				restart = null;
				// The restart intent is built into a fresh DevActivity after CreateApp has rebuilt
				// the app's state.
				controllers.add(Robolectric.buildActivity(DevActivity.class, next).setup());
				busy = true;
			}
			// Iterates a copy because entries are removed. startActivity only created and started
			// these windows; once the isCreating flag clears, the rest of the lifecycle runs and
			// the window joins controllers.
			for (ActivityController<EmptyWindow> c : new ArrayList<>(creating))
				if (!isCreating(c.get())) {
					creating.remove(c);
					controllers.add(c.postCreate(null).resume().visible());
					busy = true;
				}
			for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
				Activity a = c.get();
				// The isDestroyed check takes each finishing activity through its end only once.
				if (a.isFinishing() && !a.isDestroyed()) {
					c.pause().stop().destroy();
					busy = true;
				}
			}
			// A worker waiting on the network counts as activity, so settle waits for the reply.
			// Otherwise it sleeps 50 ms, so the quiet period is measured in wall time.
			if (busy || workerTalksToServer()) quietSince = System.currentTimeMillis();
			else Thread.sleep(50);
		}
	}

	/** The app's worker thread waits for the network (a request, or a pause between retries) */
	static boolean workerTalksToServer() {
		// The worker is found by its thread name and counts as talking when any frame of its stack
		// is in the HTTP client or java.net; a wait on anything else counts as quiet.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey().getName().equals("WorkerThread"))
				for (StackTraceElement f : t.getValue())
					if (f.getClassName().startsWith("org.apache.http") || f.getClassName().startsWith("java.net.")
							|| f.getClassName().endsWith(".HttpClient"))
						return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	void startActivity(Intent intent) {
		ComponentName cn = intent.getComponent();
		// An intent with no component is answered only if it is a camera or gallery request; any
		// other is printed and dropped.
		if (cn == null) {
			if (takePicture(intent)) return;
			System.out.println("launcher: no activity on this device for " + intent);
			return;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			// A CLEAR_TASK start of DevActivity is only recorded: settle starts it after the app
			// exits, and another such request before then replaces it.
			if (cls == DevActivity.class && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) restart = intent;
			else if (cls == EmptyWindow.class) creating.add(Robolectric.buildActivity(EmptyWindow.class, intent).create().start());
			else controllers.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			System.out.println("launcher: unknown activity " + cn);
		}
	}

	/** The device's camera (a picture written where the intent asks) or gallery (a picture of its media store) answers the app */
	boolean takePicture(Intent intent) {
		// ACTION_IMAGE_CAPTURE means the camera, and a chooser is taken as the gallery.
		boolean camera = android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
		if (!camera && !Intent.ACTION_CHOOSER.equals(intent.getAction())) return false;
		// The camera writes where the intent's output extra points; the gallery's picture goes
		// into the snapshot folder.
		File picture = camera ? new File(((android.net.Uri) intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(out, "gallery.jpg");
		picture.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// Two different solid colours, so the snapshots show which source answered.
		b.eraseColor(camera ? Color.rgb(70, 130, 180) : Color.rgb(180, 130, 70));
		try (FileOutputStream o = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		System.out.println("launcher: the " + (camera ? "camera took " : "gallery chose ") + picture);
		// Media.query reads this static field to answer the app's lookup.
		Media.picture = picture.getPath();
		// Registers the provider under the authority "media", so the content URI handed back below
		// resolves to it.
		Robolectric.setupContentProvider(Media.class, "media");
		Activity a = top();
		// The result goes to the top activity under the request code of its last start for a
		// result. The camera returns an empty intent because the picture already sits at the
		// requested path; the gallery returns a URI whose query gives the file.
		shadowOf(a).callOnActivityResult(shadowOf(a).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
				camera ? new Intent() : new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		return true;
	}

	/** The device's media store: the file (_data) of the gallery's picture */
	public static class Media extends android.content.ContentProvider {
		static String picture;

		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			// One row with a _data column, whatever URI, projection or selection was asked for.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { picture });
			return c;
		}
		@Override public String getType(android.net.Uri u) { return "image/jpeg"; }
		@Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	static boolean isCreating(EmptyWindow w) {
		try {
			// Reads EmptyWindow's private field by reflection; if that field is renamed, this
			// throws IllegalStateException.
			java.lang.reflect.Field f = EmptyWindow.class.getDeclaredField("isCreating");
			f.setAccessible(true);
			return f.getBoolean(w);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	void act(String line) throws Exception {
		// At most three parts, so the third keeps its spaces: "type #name hello world" gives
		// "type", "#name" and "hello world".
		String[] w = line.split("\\s+", 3);
		Activity a = top();
		switch (w[0]) {
		case "tap": click(find(w[1]), false); break;
		case "longpress": {
			// a long press that no listener takes opens the view's context menu, if the activity has one for it
			View v = find(w[1]);
			// Cleared first, so a menu from an earlier long press is never chosen from.
			contextMenu = null;
			// performLongClick returns true when a listener handled the press, and then no context
			// menu is built.
			if (!v.performLongClick()) {
				ContextMenuBuilder m = new ContextMenuBuilder(a);
				a.onCreateContextMenu(m, v, null);
				// The menu is kept only if the activity added entries to it.
				if (m.size() > 0) contextMenu = m;
			}
			break;
		}
		case "type": {
			View v = find(w[1]);
			v.requestFocus();
			// Each character becomes the key events the virtual keyboard would send, dispatched to
			// the focused view.
			for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(w[2].toCharArray()))
				v.dispatchKeyEvent(e);
			break;
		}
		case "clear": {
			View v = find(w[1]);
			v.requestFocus();
			// Selecting everything first lets one delete key remove the whole text; a view that
			// isn't an EditText just gets the key.
			if (v instanceof EditText) ((EditText) v).selectAll();
			v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			break;
		}
		case "textmenu": {
			View v = find(w[1]);
			v.requestFocus();
			((TextView) v).onTextContextMenuItem(a.getResources().getIdentifier(w[2], "id", "android"));
			break;
		}
		// Acts on the window's focused view; "next" in any case sends NEXT, and any other word
		// sends DONE.
		case "ime": ((TextView) a.getWindow().getCurrentFocus()).onEditorAction("next".equalsIgnoreCase(w[1]) ? android.view.inputmethod.EditorInfo.IME_ACTION_NEXT : android.view.inputmethod.EditorInfo.IME_ACTION_DONE); break;
		case "key":
		case "back": {
			Dialog shown = dialog(false);
			// A key name is upper-cased behind "KEYCODE_", so "key enter" sends KEYCODE_ENTER; a
			// showing dialog gets the key before the activity.
			key(shown != null ? shown : a, w[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase()));
			break;
		}
		case "rotate": {
			// the device turns: the screen's qualifiers (and so its size) change, then the activity hears of it
			boolean land = a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// Adding "+port" or "+land" changes only the orientation qualifier, which swaps the
			// screen's width and height.
			RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
			// The activity gets a copy of the application's new configuration; controllerOf throws
			// if the top activity wasn't built here.
			controllerOf(a).configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
			break;
		}
		case "menu": {
			Dialog shown = dialog(false);
			// substring(5) drops "menu ", so a title may contain spaces; a menu the app shows as a
			// dialog is searched first.
			View entry = shown == null ? null : search(shown.getWindow().getDecorView(), line.substring(5).trim());
			if (entry != null) { // a context menu the app opened shows as a dialog
				click(entry, false);
				break;
			}
			// A context menu from a long press serves one menu action only.
			if (contextMenu != null) {
				Menu m = contextMenu;
				contextMenu = null;
				a.onContextItemSelected(item(m, line.substring(5).trim()));
				break;
			}
			// The options menu is built fresh through the panel callbacks each time, as a device
			// does when the menu opens.
			Menu m = new RoboMenu(a);
			a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
			a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
			a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(m, line.substring(5).trim()));
			break;
		}
		case "dialog": {
			Dialog d = dialog(true);
			if (d == null) throw new IllegalStateException("no dialog is showing");
			// substring(7) drops "dialog ", so button text may contain spaces.
			String name = line.substring(7).trim();
			// Buttons are matched by text regardless of case; failing that, the exact text or id
			// of any view in the dialog is searched.
			for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				View bv = ((AlertDialog) d).getButton(b);
				if (bv instanceof TextView && ((TextView) bv).getText().toString().equalsIgnoreCase(name)) {
					bv.performClick();
					return;
				}
			}
			click(findIn(d.getWindow().getDecorView(), name), false);
			break;
		}
		// Only real time passes: the worker keeps running, but the looper's clock does not
		// advance, because the settle that follows measures from its own start.
		case "wait": Thread.sleep((long) (Double.parseDouble(w[1]) * 1000)); break;
		default: throw new IllegalArgumentException("unknown action: " + line);
		}
	}

	ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : controllers)
			if (c.get() == a) return c;
		// Reached when the activity was not built by this launcher.
		throw new IllegalStateException();
	}

	/** The last shown dialog that still shows, an alert dialog (one with buttons) before others */
	static Dialog dialog(boolean alertOnly) {
		Dialog found = null;
		// An alert dialog replaces whatever was found, while a plain one replaces only a
		// non-alert. So [alert A, plain P, alert B] gives B, and [alert A, plain P] gives A.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && (d instanceof AlertDialog || found == null || !(found instanceof AlertDialog)))
				found = d;
		// With alertOnly, a best match that is a plain dialog yields null.
		return alertOnly && !(found instanceof AlertDialog) ? null : found;
	}

	static MenuItem item(Menu m, String title) {
		// Titles are compared regardless of case, and submenus are searched depth-first.
		MenuItem it = find(m, title);
		if (it != null) return it;
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < m.size(); i++) titles.add(String.valueOf(m.getItem(i).getTitle()));
		// The message lists only the top-level titles.
		throw new IllegalArgumentException("no menu entry " + title + " in " + titles);
	}

	static MenuItem find(Menu m, String title) {
		for (int i = 0; i < m.size(); i++) {
			MenuItem it = m.getItem(i);
			if (title.equalsIgnoreCase(String.valueOf(it.getTitle()))) return it;
			if (it.hasSubMenu()) {
				MenuItem s = find(it.getSubMenu(), title);
				if (s != null) return s;
			}
		}
		return null;
	}

	/** A key goes to the focused window: the dialog that shows, else the activity */
	static void key(Window.Callback a, int code) {
		// a device's Activity.getCurrentFocus() is its window's focus (Robolectric's shadow keeps its own)
		if (a instanceof Activity) shadowOf((Activity) a).setCurrentFocus(((Activity) a).getWindow().getCurrentFocus());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A tap: a touch down and up at the middle of the view, through its window */
	static void click(View v, boolean longPress) {
		if (longPress) {
			v.performLongClick();
			return;
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The middle of the view in window coordinates; the touch goes through the root view, so
		// whatever lies on top at that point gets it, as on a screen.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down event in event time, which is short enough to
		// count as a tap.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	View find(String target) {
		// A showing dialog is searched first, and the activity's window only when the dialog has
		// no match.
		Dialog d = dialog(false);
		if (d != null) {
			View v = search(d.getWindow().getDecorView(), target);
			if (v != null) return v;
		}
		return findIn(top().getWindow().getDecorView(), target);
	}

	static View findIn(View root, String target) {
		View v = search(root, target);
		if (v == null) throw new IllegalArgumentException("no view " + target);
		return v;
	}

	static View search(View v, String target) {
		// The CLASS:N form needs a colon after the first character and only digits after the last
		// colon. "Button:2" is the third visible Button, but a text like "Time: 10:30" is also
		// read as this form.
		int colon = target.lastIndexOf(':');
		if (colon > 0 && target.substring(colon + 1).matches("\\d+")) {
			List<View> found = new ArrayList<>();
			collect(v, target.substring(0, colon), found);
			int n = Integer.parseInt(target.substring(colon + 1));
			// An index past the matches gives null, which findIn reports as "no view".
			return n < found.size() ? found.get(n) : null;
		}
		// Views that are INVISIBLE or GONE are skipped together with their subtrees.
		if (v.getVisibility() != View.VISIBLE) return null;
		// "#name" compares the id's resource entry name; any other target must equal a TextView's
		// whole text exactly, so a button is found by its label.
		if (target.startsWith("#") ? target.substring(1).equals(idName(v))
				: v instanceof TextView && target.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth-first, so the first match in tree order wins.
				View f = search(((ViewGroup) v).getChildAt(i), target);
				if (f != null) return f;
			}
		return null;
	}

	/** The visible views of a class (simple name), in the order of the view tree */
	static void collect(View v, String cls, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v.getClass().getSimpleName().equals(cls)) found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), cls, found);
	}

	static String idName(View v) {
		// A view without an id gives "", so a bare "#" target matches the first visible view that
		// has no id.
		if (v.getId() == View.NO_ID) return "";
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			// An id with no resource name falls back to its number, so a "#" followed by that
			// number can still match.
			return String.valueOf(v.getId());
		}
	}

	void snapshot(String what) throws Exception {
		Activity a = top();
		// Counts even when the app has exited, so the file numbers follow the steps one to one.
		step++;
		String base = String.format("%03d", step);
		try (PrintWriter tree = new PrintWriter(new File(out, base + ".txt"))) {
			tree.println("after: " + what);
			if (a == null) {
				tree.println("(the app exited)");
				// Returning inside the try still closes the writer, and no PNG is written for an
				// exited app.
				return;
			}
			tree.println("activity: " + a.getClass().getName() + " title: " + a.getTitle());
			// The latest toast is shown even if it came several steps earlier.
			if (ShadowToast.getLatestToast() != null) tree.println("last toast: " + ShadowToast.getTextOfLatestToast());
			dump(tree, a.getWindow().getDecorView(), "");
			// Every dialog that still shows is dumped after the activity's tree.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing()) {
					tree.println("dialog:");
					dump(tree, d.getWindow().getDecorView(), "  ");
				}
		}
		if (a == null) return;
		View root = a.getWindow().getDecorView();
		Dialog d = dialog(false);
		// When a dialog shows, the picture is of the dialog's window alone, not of the activity
		// behind it.
		if (d != null) root = d.getWindow().getDecorView();
		// At least 1x1, because Bitmap.createBitmap refuses a zero width or height before the
		// first layout.
		int wd = Math.max(1, root.getWidth()), ht = Math.max(1, root.getHeight());
		Bitmap b = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// The white fill shows behind any parts the views leave transparent.
		c.drawColor(Color.WHITE);
		root.draw(c);
		try (FileOutputStream o = new FileOutputStream(new File(out, base + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	static void dump(PrintWriter p, View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		// A line reads, for example, Button #ok "OK" [0,10 200x48] focused, indented two spaces
		// per level of depth.
		p.println(indent + v.getClass().getSimpleName() + (idName(v).isEmpty() ? "" : " #" + idName(v))
				+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
				+ " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]" + (v.isFocused() ? " focused" : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(p, ((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
