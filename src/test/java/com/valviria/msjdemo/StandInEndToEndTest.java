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
	static final File PROPERTIES = new File("/sdcard/MagicSetup/execution.properties");
	Object server;
	String url;
	final Launcher launcher = new Launcher();

	/** The stand-in's folder: stubs/ of the project (or -Dstandin.dir) */
	static File stubs() {
		String dir = System.getProperty("standin.dir");
		return new File(dir != null ? dir : "stubs").getAbsoluteFile();
	}

	@Before
	public void setUp() throws Exception {
		File classes = Files.createTempDirectory("standin").toFile();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				new File(stubs(), "StandInServer.java").getPath()));
		// its own class loader: the server runs beside the app, outside Robolectric's
		Class<?> c = new URLClassLoader(new URL[] { classes.toURI().toURL() }, ClassLoader.getPlatformClassLoader()).loadClass("StandInServer");
		server = c.getConstructor(int.class, File.class).newInstance(0, new File(stubs(), "data"));
		url = "http://127.0.0.1:" + c.getMethod("port").invoke(server);
		launcher.out = Files.createTempDirectory("launcher").toFile();
	}

	/** Ends the app as a user would (answering its message boxes, Back), so that no thread of it outlives the test */
	@After
	public void tearDown() throws Exception {
		for (int i = 0; i < 8 && launcher.top() != null; i++) {
			AlertDialog d = (AlertDialog) Launcher.dialog(true);
			if (d != null && d.getButton(AlertDialog.BUTTON_POSITIVE) != null) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			else Launcher.key(launcher.top(), KeyEvent.KEYCODE_BACK);
			launcher.settle(10);
		}
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("WorkerThread")) {
				t.interrupt();
				t.join(5000);
			}
		Launcher.App app = (Launcher.App) RuntimeEnvironment.getApplication();
		if (!app.exited) app.ClearOldData();
		shadowOf(Looper.getMainLooper()).idle();
		stopServer();
	}

	void stopServer() throws Exception {
		server.getClass().getMethod("stop").invoke(server);
	}

	/** The execution properties the stand-in gives for the program */
	byte[] properties(String query) throws Exception {
		try (InputStream in = new URL(url + "/execution.properties" + query).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Starts the app with the properties in their file (written for the start only, as the start command does) */
	void launch(byte[] properties) throws Exception {
		PROPERTIES.getParentFile().mkdirs();
		Files.write(PROPERTIES.toPath(), properties);
		try {
			launcher.launch();
		} finally {
			PROPERTIES.delete();
		}
	}

	View find(String target) {
		return Launcher.search(launcher.top().getWindow().getDecorView(), target);
	}

	List<String> texts(String cls) {
		List<View> views = new ArrayList<>();
		Launcher.collect(launcher.top().getWindow().getDecorView(), cls, views);
		List<String> texts = new ArrayList<>();
		for (View v : views)
			texts.add(String.valueOf(((android.widget.TextView) v).getText()));
		return texts;
	}

	/** J1, J10-J16: the main program's form shows in a window with every kind of control */
	@Test
	public void launchShowsTheMainFormWithItsControls() throws Exception {
		launch(properties(""));
		Activity window = launcher.top();
		assertTrue(window instanceof EmptyWindow);
		assertEquals("Stand-in demo", window.getTitle().toString());
		assertEquals("[Ann, secret, First note]", texts("MgTextBox").toString());
		assertEquals("[Subscribed]", texts("MgCheckBox").toString());
		assertEquals("[Green]", texts("MgComboBox").toString());
		assertEquals("[Help, Where?]", texts("MgLinkLabel").toString());
		assertEquals("[Greet, Details, Message, ]", texts("MgButton").toString());
		for (String cls : new String[] { "MgGroupBox", "MgPictureBox", "MgWebBrowser", "Subform", "TableControlUnlimitedItems" })
			assertNotNull(cls, find(cls + ":0"));
		assertNotNull(find("A subform of the main program"));
		// the table's rows show the records
		assertTrue(texts("MgLabel").containsAll(java.util.Arrays.asList("Bob", "Oslo")));
		// the images came through the server: the picture box's by its URL, the image button's through the cache
		assertNotNull(((com.quavatia.custom.views.MgPictureBox) find("MgPictureBox:0")).getDrawable());
	}

	/** J6, J12, J13, J17, J19: typed values go to the server, which answers from them; its message shows in a box */
	@Test
	public void typingAndClicksChangeWhatTheServerAnswers() throws Exception {
		launch(properties(""));
		launcher.step("clear MgTextBox:0");
		launcher.step("type MgTextBox:0 Zoe");
		launcher.step("tap Greet");
		assertNotNull(find("Hello Zoe from Lisbon!"));
		launcher.step("tap Message");
		assertNotNull(Launcher.search(Launcher.dialog(true).getWindow().getDecorView(), "Zoe from Lisbon likes Green."));
		launcher.step("dialog OK");
		assertNull(Launcher.dialog(true));
		// a row tap makes Bob the current record; the server answers for him
		launcher.step("tap Bob");
		launcher.step("tap Greet");
		assertNotNull(find("Hello Bob from Oslo!"));
		// J17: a long press on the name box opens its context menu; its entry clears the greeting
		launcher.step("longpress MgTextBox:0");
		launcher.step("menu Clear greeting");
		assertNull(find("Hello Bob from Oslo!"));
	}

	/** J10, J17, J18, J9: the second form opens from the first and closes; Back on the main form ends the app */
	@Test
	public void secondFormOpensAndCloses() throws Exception {
		launch(properties(""));
		launcher.step("tap Details");
		assertEquals("Details of Ann", launcher.top().getTitle().toString());
		launcher.step("tap Close");
		assertEquals("Stand-in demo", launcher.top().getTitle().toString());
		launcher.step("menu Add person");
		assertNotNull(find("Person Ann"));
		launcher.step("back");
		assertNull(launcher.top());
	}

	/** J2, J3: without properties the app asks for the application location; the stand-in's URL starts it */
	@Test
	public void locationDialogStartsTheApp() throws Exception {
		launcher.launch();
		launcher.step("dialog OK");
		launcher.step("clear #UrlID");
		launcher.step("type #UrlID " + url + "/execution.properties");
		launcher.step("dialog OK");
		assertEquals("Stand-in demo", launcher.top().getTitle().toString());
	}

	/** J25-J27, J31: the offline program lists its local records, also when started with the server stopped */
	@Test
	public void offlineProgramListsItsLocalRecords() throws Exception {
		byte[] offline = properties("?prgname=Offline");
		launch(offline);
		assertEquals("Local people", launcher.top().getTitle().toString());
		assertTrue(texts("MgLabel").containsAll(java.util.Arrays.asList("Eve", "Finn", "Dora")));
		launcher.step("back");
		assertNull(launcher.top());

		stopServer();
		Launcher.App app = (Launcher.App) RuntimeEnvironment.getApplication();
		app.exited = false;
		app.CreateApp();
		launch(offline);
		assertEquals("Local people", launcher.top().getTitle().toString());
		assertTrue(texts("MgLabel").containsAll(java.util.Arrays.asList("Eve", "Finn", "Dora")));
		launcher.step("back");
		assertNull(launcher.top());
	}
}
