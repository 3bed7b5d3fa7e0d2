/*
 * Runs the runtime's GUI calls on a worker thread under Robolectric's paused looper while the test
 * thread plays the device. onWorker starts the work, then keeps idling the main looper, building
 * activities the app asked to start, destroying finishing ones and pressing dialog buttons until
 * the work ends. openForm feeds a fixed server response and starts the program so that a form
 * window exists, and handleRuntimeEvent lets the worker process what the GUI queued and returns
 * the last event. setUp resets the runtime singletons and puts a set-up main activity into
 * GlobalClass before Manager.init, so each test starts with only that activity.
 */
package com.torrazo.unipaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.java.elemnts.RefObject;
import com.quavatia.custom.views.MgLabel;
import com.quavatia.custom.views.MgTextBox;
import com.quavatia.custom.views.MyForm;
import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.startact;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.events.EventsManager;
import com.torrazo.richclient.events.EventsManagerEnums.RtEventType;
import com.torrazo.richclient.events.RunTimeEvent;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.tasks.MGData;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.GUIMainClass;
import com.torrazo.unipaas.gui.low.GuiInteractive;
import com.torrazo.util.Misc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The runtime's GUI calls (Commands) on a worker thread, with the device's part done here: the
 * activities the app starts are created, the main looper runs, the user's taps and keys are given.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommandsTest {
	/**
	 * Controllers of activities built by deviceStep, kept so later steps can destroy finishing
	 * ones and controllerOf can reach one for a configuration change.
	 */
	final List<ActivityController<? extends Activity>> windows = new ArrayList<>();
	GlobalClass app;

	@Before
	public void setUp() {
		app = (GlobalClass) RuntimeEnvironment.getApplication();
		app.StartProgram = true; // the main activity without starting a session
		startact main = Robolectric.buildActivity(startact.class).setup().get();
		app.MainAct = main;
		app.ActiveWindow = main;
		ClientManager.resetInstance();
		GUIMainClass.GUIMain.resetInstance();
		// Called on the test thread, which also runs the main looper.
		Misc.markGuiThread();
		Manager.init();
	}

	@Test
	public void aFormOpensInAWindowShowingItsControls() throws Exception {
		MgForm form = openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		// The window's form widget is the one the controls map pairs with the form and the one
		// stored under g_FormNumber.
		assertSame(window.getForm(), ControlsMap.getInstance().object2Widget(form));
		assertSame(window.getForm(), app.g_Forms.get(app.g_FormNumber));
		assertEquals("Customers", window.getTitle().toString());
		assertEquals("Customer", ((TextView) find(window.getForm(), MgLabel.class)).getText().toString());
		MgTextBox name = (MgTextBox) widget(form, "edtName");
		assertEquals("Smith", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());
		// The 40 given by bounds shows as the layout height.
		assertEquals(40, name.getLayoutParams().height);
		// the value the runtime reads back comes from the widget
		name.setText("Smyth");
		final MgControl nameCtrl = (MgControl) form.getCtrl("edtName");
		// getValue runs on the worker and must return the text typed into the widget, not the
		// record's Smith.
		assertEquals("Smyth", onWorker(new Callable<String>() {
			public String call() {
				return Commands.getValue(nameCtrl, 0);
			}
		}));
	}

	@Test
	public void enterMovesToTheNextControlAndBackClosesTheForm() throws Exception {
		MgForm form = openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		View name = widget(form, "edtName");
		name.requestFocus();
		shadowOf(window).setCurrentFocus(name); // the device's focus, which Robolectric does not track
		// ENTER, sent as a key up on the window, reaches the runtime as keyboard code 13; after
		// settling, focus is on edtCity, the next text box.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		RunTimeEvent key = handleRuntimeEvent();
		assertEquals(RtEventType.KEYBOARD, key.getType());
		assertEquals(13, key.getCode());
		settle();
		assertTrue(widget(form, "edtCity").isFocused());

		// BACK, through onKeyDown, reaches the runtime as a CLOSE event for this form.
		window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		RunTimeEvent close = handleRuntimeEvent();
		assertEquals(RtEventType.CLOSE, close.getType());
		assertSame(form, close.getForm());
	}

	@Test
	public void closingTheFormEndsItsWindow() throws Exception {
		final MgForm form = openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		// closeForm runs on the worker; the settle at the end of onWorker lets the window finish
		// and be destroyed before the checks.
		onWorker(new Callable<Object>() {
			public Object call() {
				form.closeForm();
				return null;
			}
		});
		assertTrue(window.isDestroyed());
		assertNull(ControlsMap.getInstance().object2Widget(form));
		assertTrue(app.g_Forms.isEmpty());
		// With no form left, the main activity is the active window again.
		assertSame(app.MainAct, app.ActiveWindow);
	}

	@Test
	public void rotationTellsTheRuntimeToResize() throws Exception {
		MgForm form = openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		Configuration config = new Configuration(window.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The change goes through the window's controller, which deviceStep kept; the RESIZE event
		// it causes is read by handleRuntimeEvent.
		controllerOf(window).configurationChange(config);
		settle();
		RunTimeEvent resize = handleRuntimeEvent();
		assertEquals(RtEventType.RESIZE, resize.getType());
		assertSame(form, resize.getForm());
	}

	@Test
	public void aMessageBoxReturnsTheButtonPressed() throws Exception {
		// onWorker presses NO when the dialog shows, and messageBox returns 7 for it.
		int pressed = onWorker(new Callable<Integer>() {
			public Integer call() {
				return Commands.messageBox(null, "Delete", "Delete the record?", 0x24); // YES/NO, question icon
			}
		}, "NO");
		assertEquals(7, pressed);
	}

	@Test
	public void anOsCommandStartsItsIntent() throws Exception {
		final RefObject<String> error = new RefObject<String>(null);
		onWorker(new Callable<Integer>() {
			public Integer call() {
				// A tel: command is started as an ACTION_CALL intent carrying the command as its
				// data, and no error is set.
				return Commands.invokeOS("tel:5551234", false, 1, error);
			}
		});
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:5551234", started.getDataString());
		assertNull(error.argvalue);
	}

	@Test
	public void aPickedPictureWithoutAFileGivesAnEmptyPath() throws Exception {
		openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		// Two picks without a usable path: a cursor with the _data column but no row, and one with
		// a row but no _data column.
		RoboCursor noRow = new RoboCursor(), noFileColumn = new RoboCursor();
		noRow.setColumnNames(Arrays.asList("_data"));
		noFileColumn.setColumnNames(Arrays.asList("_display_name"));
		noFileColumn.setResults(new Object[][] { { "a.jpg" } });
		for (RoboCursor picked : new RoboCursor[] { noRow, noFileColumn }) {
			// Each pass gives the content resolver its cursor and a fresh MgValue, then delivers
			// the pick with request code 1; the string must come out empty.
			shadowOf(window.getContentResolver()).setCursor(picked);
			app.g_mg_value = new MgValue();
			window.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
			assertEquals("", app.g_mg_value.str);
		}
	}

	@Test
	public void aBlankOsCommandStartsNothing() throws Exception {
		int result = onWorker(new Callable<Integer>() {
			public Integer call() {
				// Only blanks: -1 is returned and no activity is started.
				return Commands.invokeOS("  ", false, 1, new RefObject<String>(null));
			}
		});
		assertEquals(-1, result);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aPasteCommandPutsTheClipboardInTheTextBox() throws Exception {
		MgForm form = openForm();
		final MgControl city = (MgControl) form.getCtrl("edtCity");
		((ClipboardManager) app.getSystemService(GlobalClass.CLIPBOARD_SERVICE)).setText("Rome");
		onWorker(new Callable<Object>() {
			public Object call() {
				new GuiInteractive().clipboardPaste(city, 0);
				return null;
			}
		});
		handleRuntimeEvent();
		assertEquals("Rome", ((TextView) widget(form, "edtCity")).getText().toString());
	}

	@Test
	@Config(qualifiers = "normal-notlong-420dpi")
	public void theDeviceConfigurationNamesTheResourceFolder() throws Exception {
		String folder = onWorker(new Callable<String>() {
			public String call() {
				return Commands.getDeviceConfiguration().toString();
			}
		});
		assertEquals("normal-notlong-xxhdpi", folder);
	}

	@Test
	public void aFailingCommandDoesNotStopTheQueue() throws Exception {
		final MgControl label = (MgControl) openForm().getCtrl("lbl");
		onWorker(new Callable<Object>() {
			public Object call() {
				Commands.addAsync(CommandType.SET_READ_ONLY, label, 0, true); // a label has no read-only
				Commands.addAsync(CommandType.SET_TEXT, new GuiMgControl(), 0, "nobody's"); // not on any form
				Commands.addAsync(CommandType.SET_TEXT, label, 0, "Client");
				// Runs the queued commands; the two that fail must not keep the third from setting
				// the label's text.
				Commands.beginInvoke();
				return null;
			}
		});
		MyForm form = ((EmptyWindow) app.ActiveWindow).getForm();
		assertEquals("Client", ((TextView) find(form, MgLabel.class)).getText().toString());
	}

	@Test
	public void exitClosesEveryFormWindow() throws Exception {
		openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		onWorker(new Callable<Object>() {
			public Object call() {
				// Must finish the form window and leave g_Windows empty.
				Commands.disposeAllForms();
				return null;
			}
		});
		assertTrue(window.isFinishing());
		assertTrue(app.g_Windows.isEmpty());
	}

	// ---- the runtime's side

	static final String RESPONSE = "<xml id=\"MGDATA\">"
			+ "<task taskid=\"1\" ctl_idx=\"0\" mainprg=\"Y\" name=\"Main\">"
			+ "<fld id=\"0\" var_name=\"Name\" dataType=\"A\" size=\"10\"/>"
			+ "<fld id=\"1\" var_name=\"City\" dataType=\"A\" size=\"10\"/>"
			+ "<form name=\"Customers\"><prop id=\"1\" val=\"Customers\"/>"
			+ "<control id=\"1\" type=\"label\" name=\"lbl\"><prop id=\"1\" val=\"Customer\"/>" + bounds(10) + "</control>"
			+ "<control id=\"2\" type=\"text\" name=\"edtName\" fld=\"0\">" + bounds(60) + "</control>"
			+ "<control id=\"3\" type=\"text\" name=\"edtCity\" fld=\"1\">" + bounds(110) + "</control>"
			+ "</form><dataview curr=\"1\"><rec id=\"1\" f0=\"Smith\" f1=\"Paris\"/></dataview>"
			+ "</task><commands></commands></xml>";

	/**
	 * Props 2 to 5 with 10, the given top, 200 and 40; only the top differs between controls: 10,
	 * 60 and 110.
	 */
	static String bounds(int top) {
		return "<prop id=\"2\" val=\"10\"/><prop id=\"3\" val=\"" + top + "\"/><prop id=\"4\" val=\"200\"/><prop id=\"5\" val=\"40\"/>";
	}

	/** the server's response opens the main program's form: a label and two text boxes */
	MgForm openForm() throws Exception {
		// A fresh collection with an MGData at index 0 on every call, so the response builds a new
		// task.
		MGDataCollection.resetInstance();
		final MGData mgd = new MGData(0, null, false);
		MGDataCollection.getInstance().addMGData(mgd, 0, true);
		onWorker(new Callable<Object>() {
			public Object call() throws Exception {
				// Both run on the worker; the form window appears when deviceStep builds the
				// activity from the started intent.
				ClientManager.getInstance().processResponse(RESPONSE, 0, null, null);
				ClientManager.getInstance().startProgram(false, true, false, null, null);
				return null;
			}
		});
		return mgd.getFirstTask().getForm();
	}

	View widget(MgForm form, String name) {
		// The widget the controls map pairs with the named control.
		return (View) ControlsMap.getInstance().object2Widget(form.getCtrl(name));
	}

	/** the worker handles the events the GUI sent (as far as it can without a server): the last one */
	RunTimeEvent handleRuntimeEvent() throws Exception {
		// Taken on the test thread, then used inside the worker.
		final EventsManager eventsManager = ClientManager.getInstance().EventsManager();
		return onWorker(new Callable<RunTimeEvent>() {
			public RunTimeEvent call() {
				try {
					// Handling tries to reach a server that is not there; that exception is
					// swallowed, since the tests only need the last event.
					eventsManager.handleEvents(MGDataCollection.getInstance().getMGData(0), 0);
				} catch (Exception sendingToTheServer) {
				}
				return eventsManager.getLastRtEvent();
			}
		});
	}

	// ---- the device's side

	<T> T onWorker(Callable<T> work, String... buttonsToPress) throws Exception {
		// The worker is a daemon so a stuck one does not keep the JVM alive; after 20 seconds its
		// stack is put on the AssertionError to show where it waits.
		FutureTask<T> task = new FutureTask<T>(work);
		Thread worker = new Thread(task, "WorkerThread");
		worker.setDaemon(true);
		worker.start();
		int button = 0;
		long deadline = System.currentTimeMillis() + 20000;
		while (!task.isDone()) {
			if (System.currentTimeMillis() > deadline) {
				AssertionError stuck = new AssertionError("the worker is stuck");
				stuck.setStackTrace(worker.getStackTrace());
				worker.interrupt();
				throw stuck;
			}
			// Each turn runs one device step, then presses the next requested button on a showing
			// dialog, each name once and in the given order.
			deviceStep();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && button < buttonsToPress.length)
				press(dialog, buttonsToPress[button++]);
			// The pause lets the worker run between steps.
			Thread.sleep(5);
		}
		// After the work ends, settling runs what it posted last so the checks see the final
		// views.
		settle();
		// get rethrows a failure of the work wrapped in ExecutionException.
		return task.get();
	}

	void settle() {
		// Twenty fixed steps, each idling the looper and building or ending windows.
		for (int i = 0; i < 20; i++)
			deviceStep();
	}

	void deviceStep() {
		// Runs everything queued on the paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not create started activities by itself, so one per step is built here
		// with its starting intent; intents without a component are left alone.
		Intent next = shadowOf(app).peekNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			shadowOf(app).getNextStartedActivity();
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				windows.add(Robolectric.buildActivity(cls, next).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(windows))
			if (c.get().isFinishing() && !c.get().isDestroyed())
				c.pause().stop().destroy();
	}

	ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : windows)
			if (c.get() == a)
				return c;
		// Only activities built by deviceStep are found; the main activity built in setUp is not
		// among them.
		throw new IllegalStateException();
	}

	static void press(AlertDialog dialog, String name) {
		// Positive, negative, then neutral; the first whose text matches the name, ignoring case,
		// is clicked.
		for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			TextView button = dialog.getButton(b);
			if (button != null && button.getText().toString().equalsIgnoreCase(name)) {
				button.performClick();
				return;
			}
		}
		// No matching button fails the step.
		throw new IllegalStateException("no button " + name);
	}

	/**
	 * Depth-first search returning the first view of the type, the root included, or null.
	 */
	static View find(View root, Class<?> type) {
		if (type.isInstance(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
