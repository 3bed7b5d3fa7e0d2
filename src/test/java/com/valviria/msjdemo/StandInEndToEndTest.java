/*
 * Drives the whole app under Robolectric against a StandInServer that setUp compiles from
 * stubs/StandInServer.java and starts on a free port. Each test fetches execution properties from
 * that server and writes them to PROPERTIES for the start only. It then drives the app with
 * textual Launcher.step commands and checks the texts, titles and focus of the top activity's
 * views. Because the looper is PAUSED, posted work runs only when the launcher or tearDown lets
 * the loopers run. tearDown closes the app and its WorkerThread threads before stopping the
 * server, so requests made while the app shuts down still get answers.
 */
package com.valviria.msjdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.quavatia.myact.EmptyWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * The jobs end to end, as the start command runs them: the app from its launcher activity (the
 * Launcher does the device's part) against the stand-in server of stubs/, started here on a free
 * 127.0.0.1 port.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Launcher.App.class, qualifiers = "w411dp-h731dp")
public class StandInEndToEndTest {
	/**
	 * The file the properties go into; launch deletes it after the start, so launcher.launch()
	 * called without launch (locationDialogStartsTheApp) starts with no such file.
	 */
	static final File PROPERTIES = new File("/sdcard/MagicSetup/execution.properties");
	/**
	 * Held as Object because StandInServer's class comes from its own class loader; it is reached
	 * only by reflection, through port and stop.
	 */
	Object server;
	String url;
	final Launcher launcher = new Launcher();

	/** The stand-in's folder: stubs/ beside the manifest that the build names to Robolectric (the project's root) */
	static File stubs() throws Exception {
		// Reads the test_config.properties resource that the Android build puts on the test
		// classpath; if it is missing, in is null and load throws NullPointerException.
		java.util.Properties config = new java.util.Properties();
		try (InputStream in = StandInEndToEndTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			config.load(in);
		}
		// The merged manifest's folder is taken as the project root, so a manifest path of
		// /p/AndroidManifest.xml gives /p/stubs.
		return new File(new File(config.getProperty("android_merged_manifest")).getAbsoluteFile().getParentFile(), "stubs");
	}

	@Before
	public void setUp() throws Exception {
		// A fresh temporary folder for each test, so every test compiles and loads its own copy of
		// the server class.
		File classes = Files.createTempDirectory("standin").toFile();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				new File(stubs(), "StandInServer.java").getPath()));
		// its own class loader: the server runs beside the app, outside Robolectric's
		Class<?> c = new URLClassLoader(new URL[] { classes.toURI().toURL() }, ClassLoader.getPlatformClassLoader()).loadClass("StandInServer");
		// Port 0 lets the system pick a free port; the port actually bound is then read back
		// through port().
		server = c.getConstructor(int.class, File.class).newInstance(0, new File(stubs(), "data"));
		url = "http://127.0.0.1:" + c.getMethod("port").invoke(server);
		launcher.out = Files.createTempDirectory("launcher").toFile();
	}

	/** Ends the app as a user would (answering its message boxes, Back), so that no thread of it outlives the test */
	@After
	public void tearDown() throws Exception {
		// At most 8 rounds, so an app that never closes cannot hang the test: each round presses
		// the top dialog's positive button if it has one, or else presses Back on the top
		// activity, then settles.
		for (int i = 0; i < 8 && launcher.top() != null; i++) {
			AlertDialog d = (AlertDialog) Launcher.dialog(true);
			if (d != null && d.getButton(AlertDialog.BUTTON_POSITIVE) != null) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			else Launcher.key(launcher.top(), KeyEvent.KEYCODE_BACK);
			launcher.settle(10);
		}
		// Threads are matched by the exact name WorkerThread; each is interrupted and waited for
		// at most 5 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("WorkerThread")) {
				t.interrupt();
				t.join(5000);
			}
		Launcher.App app = (Launcher.App) RuntimeEnvironment.getApplication();
		// ClearOldData runs only when the app has not set exited itself.
		if (!app.exited) app.ClearOldData();
		// In PAUSED mode the main looper's posted tasks run only when idled; this runs what the
		// shutdown posted before the server goes away.
		shadowOf(Looper.getMainLooper()).idle();
		stopServer();
	}

	void stopServer() throws Exception {
		server.getClass().getMethod("stop").invoke(server);
	}

	/** The execution properties the stand-in gives for the program */
	byte[] properties(String query) throws Exception {
		// The query is appended verbatim, so it must be empty or start with "?", as in
		// "?prgname=Offline"; the bytes come back unparsed.
		try (InputStream in = new URL(url + "/execution.properties" + query).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Starts the app with the properties in their file (written for the start only, as the start command does) */
	void launch(byte[] properties) throws Exception {
		// The result of mkdirs is not checked; if the folder cannot be made, Files.write throws.
		PROPERTIES.getParentFile().mkdirs();
		Files.write(PROPERTIES.toPath(), properties);
		try {
			launcher.launch();
		} finally {
			// Deleted in finally, so a launch that throws leaves no file behind for the next test.
			PROPERTIES.delete();
		}
	}

	View find(String target) {
		// Needs a top activity, otherwise this throws NullPointerException; the targets used here
		// are a class name with an index ("MgTextBox:0"), a shown text, or "#UrlID".
		return Launcher.search(launcher.top().getWindow().getDecorView(), target);
	}

	List<String> texts(String cls) {
		List<View> views = new ArrayList<>();
		// The views come in the order Launcher.collect adds them; the assertions on lists below
		// depend on that order.
		Launcher.collect(launcher.top().getWindow().getDecorView(), cls, views);
		List<String> texts = new ArrayList<>();
		for (View v : views)
			texts.add(String.valueOf(((android.widget.TextView) v).getText()));
		return texts;
	}

	/** The main program's form shows in a window with every kind of control */
	@Test
	public void launchShowsTheMainFormWithItsControls() throws Exception {
		// An empty query leaves prgname unset, so the server answers with its default program.
		launch(properties(""));
		Activity window = launcher.top();
		assertTrue(window instanceof EmptyWindow);
		assertEquals("Stand-in demo", window.getTitle().toString());
		assertEquals("[Ann, secret, First note, 15/01/1990]", texts("MgTextBox").toString());
		assertEquals("[Subscribed]", texts("MgCheckBox").toString());
		assertEquals("[Green]", texts("MgComboBox").toString());
		assertEquals("[Help, Where?]", texts("MgLinkLabel").toString());
		assertEquals("[Greet, Details, Message, ]", texts("MgButton").toString());
		// Only the first instance of each class is checked, and only that it exists.
		for (String cls : new String[] { "MgGroupBox", "MgPictureBox", "MgWebBrowser", "Subform", "TableControlUnlimitedItems" })
			assertNotNull(cls, find(cls + ":0"));
		assertNotNull(find("A subform of the main program"));
		// the table's rows show the records
		assertTrue(texts("MgLabel").containsAll(java.util.Arrays.asList("Bob", "Oslo")));
		// the images came through the server: the picture box's by its URL, the image button's through the cache
		assertNotNull(((com.quavatia.custom.views.MgPictureBox) find("MgPictureBox:0")).getDrawable());
	}

	/** Typed values go to the server, which answers from them; its message shows in a box */
	@Test
	public void typingAndClicksChangeWhatTheServerAnswers() throws Exception {
		launch(properties(""));
		launcher.step("clear MgTextBox:0");
		launcher.step("type MgTextBox:0 Zoe");
		launcher.step("tap Greet");
		assertNotNull(find("Hello Zoe from Lisbon!"));
		launcher.step("tap Message");
		// Launcher.dialog(true) gives the dialog that is showing; its message is searched in the
		// dialog's own window and not in the activity's.
		assertNotNull(Launcher.search(Launcher.dialog(true).getWindow().getDecorView(), "Zoe from Lisbon likes Green."));
		launcher.step("dialog OK");
		// After OK no dialog remains.
		assertNull(Launcher.dialog(true));
		// a row tap makes Bob the current record; the server answers for him
		launcher.step("tap Bob");
		launcher.step("tap Greet");
		assertNotNull(find("Hello Bob from Oslo!"));
		// a long press on the name box opens its context menu; its entry clears the greeting
		launcher.step("longpress MgTextBox:0");
		launcher.step("menu Clear greeting");
		assertNull(find("Hello Bob from Oslo!"));
	}

	/** The second form opens from the first and closes; Back on the main form ends the app */
	@Test
	public void secondFormOpensAndCloses() throws Exception {
		launch(properties(""));
		launcher.step("tap Details");
		// The title of the new top activity shows which form is in front.
		assertEquals("Details of Ann", launcher.top().getTitle().toString());
		launcher.step("tap Close");
		assertEquals("Stand-in demo", launcher.top().getTitle().toString());
		launcher.step("menu Add person");
		assertNotNull(find("Person Ann"));
		launcher.step("back");
		// A null top activity means Back on the main form ended the app.
		assertNull(launcher.top());
	}

	/** Tab in a text box goes to the runtime, which moves the focus to the next control */
	@Test
	public void tabMovesTheFocusToTheNextControl() throws Exception {
		launch(properties(""));
		launcher.step("tap MgTextBox:0");
		launcher.step("key TAB");
		// Focus is checked on the view itself, after TAB has gone to the runtime and come back.
		assertTrue(find("MgTextBox:1").isFocused());
		launcher.step("key TAB");
		assertTrue(find("MgTextBox:2").isFocused());
		// the soft keyboard's Next does the same
		launcher.step("tap MgTextBox:0");
		launcher.step("ime NEXT");
		assertTrue(find("MgTextBox:1").isFocused());
	}

	/** The server asks the device for its model, location and a photo; the answers go back in the record */
	@Test
	public void deviceServicesAnswerTheServer() throws Exception {
		launch(properties(""));
		launcher.step("menu Device");
		launcher.step("menu Photo");
		// The expected text is built from the model Robolectric reports; the location part is
		// compared as literal text.
		assertNotNull(find("Ann's " + android.os.Build.MODEL + " is at OK|38.722300|-9.139300"));
		// the photo's field shows the picture the camera took
		assertNotNull(((com.quavatia.custom.views.MgPictureBox) find("MgPictureBox:1")).getDrawable());
	}

	/** Without properties the app asks for the application location; the stand-in's URL starts it */
	@Test
	public void locationDialogStartsTheApp() throws Exception {
		launcher.launch();
		launcher.step("dialog OK");
		launcher.step("clear #UrlID");
		launcher.step("type #UrlID " + url + "/execution.properties");
		launcher.step("dialog OK");
		assertEquals("Stand-in demo", launcher.top().getTitle().toString());
	}

	/** The offline program lists its local records, also when started with the server stopped */
	@Test
	public void offlineProgramListsItsLocalRecords() throws Exception {
		// Fetched once while the server is up, so the second pass can launch with the same bytes
		// after the server is stopped.
		byte[] offline = properties("?prgname=Offline");
		for (boolean serverUp : new boolean[] { true, false }) {
			if (!serverUp) {
				stopServer();
				// The first pass's Back left the app exited; the flag is cleared and CreateApp is
				// called before the second launch.
				Launcher.App app = (Launcher.App) RuntimeEnvironment.getApplication();
				app.exited = false;
				app.CreateApp();
			}
			launch(offline);
			assertEquals("Local people", launcher.top().getTitle().toString());
			assertTrue(texts("MgLabel").containsAll(java.util.Arrays.asList("Eve", "Finn", "Dora")));
			launcher.step("back");
			assertNull(launcher.top());
		}
	}

	/** Typing on the offline table locates a name; the server copies into the local table, gets its records, renames a table and makes local errors */
	@Test
	public void localViewIsLocatedRefreshedSentToTheServerAndReportsItsErrors() throws Exception {
		launch(properties(""));
		launcher.step("menu Local people");
		// names sorted descending, the subform's towns ascending; typing E on a name locates Eve
		assertEquals("[Name, 2, Finn, Milan, 1, Eve, Bergen, 3, Dora, Porto, Bergen, Eve, Milan, Finn, Porto, Dora]", texts("MgLabel").toString());
		launcher.step("type MgLabel:2 E");
		// After typing E the view starts at Eve, so its first seven labels are the header and the
		// rows of ids 1 and 3.
		assertEquals("[Name, 1, Eve, Bergen, 3, Dora, Porto]", texts("MgLabel").subList(0, 7).toString());
		// the server copies Eve into the local table: the view, then the subform show the copy; all local records go to the server
		launcher.step("tap Copy");
		// The copy gets id 10 and shows both in the view and in the subform's first pair.
		assertEquals("[Name, 1, Eve, Bergen, 3, Dora, Porto, 10, Copy of Eve, Bergen, Bergen, Eve]", texts("MgLabel").subList(0, 12).toString());
		launcher.step("tap Update");
		// Labels 10 to 13 are the subform's rows after the update.
		assertEquals("[Bergen, Eve, Bergen, Copy of Eve]", texts("MgLabel").subList(10, 14).toString());
		// a new data source repository renames the subform's table when the program opens again
		launcher.step("tap Rename");
		launcher.step("dialog OK");
		launcher.step("tap Send");
		assertNotNull(Launcher.search(Launcher.dialog(true).getWindow().getDecorView(), "4 records: Finn Milan, Eve Bergen, Dora Porto, Copy of Eve Bergen"));
		launcher.step("dialog OK");
		// a local error on the status bar leaves the task; one that quits shows a box and ends it
		launcher.step("tap Ages");
		// The error reaches the user only as a toast, so no dialog is answered before Archive.
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("AGE"));
		launcher.step("tap Archive");
		launcher.step("dialog OK");
		assertEquals("Stand-in demo", launcher.top().getTitle().toString());
		launcher.step("menu Local people");
		// The copy is looked for only from label 13 on, among the subform's rows.
		assertTrue(texts("MgLabel").subList(13, texts("MgLabel").size()).contains("Copy of Eve"));
	}

	/** A server of another client version: the app gets its modules and restarts with its properties; the RSA cookie of the new session authenticates its requests */
	@Test
	public void versionUpdateRestartsTheAppAuthenticatedByItsRsaCookie() throws Exception {
		launch(properties("?version=2.5.0.1"));
		// Two of the launcher's controllers hold a DevActivity, which shows the app was started a
		// second time after the update.
		assertEquals(2, launcher.controllers.stream().filter(c -> c.get() instanceof DevActivity).count());
		assertEquals("Stand-in demo", launcher.top().getTitle().toString());
		launcher.step("tap Greet");
		assertNotNull(find("Hello Ann from Lisbon!"));
	}

	/** Cut and paste, the date picker and the edit dialog reach the field and the server; the browser has its place and page */
	@Test
	public void textBoxClipboardPickerEditDialogAndBrowser() throws Exception {
		launch(properties(""));
		android.webkit.WebView web = (android.webkit.WebView) find("MgWebBrowser:0");
		// The width is in pixels, as the layout params set it.
		assertEquals(144, web.getLayoutParams().width);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/files/page.html"));
		launcher.step("textmenu MgTextBox:0 selectAll");
		launcher.step("textmenu MgTextBox:0 cut");
		launcher.step("tap Greet");
		// The two spaces show that the cut left the name empty.
		assertNotNull(find("Hello  from Lisbon!"));
		launcher.step("textmenu MgTextBox:0 paste");
		launcher.step("tap Greet");
		assertNotNull(find("Hello Ann from Lisbon!"));
		// the picker starts from the value the runtime put in the box last (Bob's, after Ann's was shown)
		launcher.step("tap MgTextBox:3");
		// The first picker, opened on Ann's value, is dismissed so that the next one opens after
		// Bob's record was shown.
		launcher.step("dialog Cancel");
		launcher.step("tap Bob");
		launcher.step("tap MgTextBox:3");
		assertNotNull(Launcher.search(Launcher.dialog(true).getWindow().getDecorView(), "1985"));
		// The picker's year field is the third CustomEditText of the dialog.
		launcher.step("clear CustomEditText:2");
		launcher.step("type CustomEditText:2 1986");
		launcher.step("dialog OK");
		launcher.step("tap Details");
		launcher.step("tap MgTextBox:1");
		// Tapping the second form's text box opens an edit dialog whose EditText gets the remark;
		// Back closes it before Save.
		launcher.step("type EditText:0 Kind");
		launcher.step("back");
		launcher.step("tap Save");
		assertNotNull(Launcher.search(Launcher.dialog(true).getWindow().getDecorView(), "Remark for Bob of Oslo, born 19861130: Kind"));
	}
}
