package com.torrazo.unipaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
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
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;
import com.torrazo.unipaas.gui.GuiEnums.ControlType;
import com.torrazo.unipaas.gui.LastFocusedVal;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.util.Misc;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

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

import java.util.ArrayList;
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
	final List<ActivityController<? extends Activity>> windows = new ArrayList<>();
	final List<String> runtimeEvents = new ArrayList<>();
	GlobalClass app;

	@Before
	public void setUp() {
		app = (GlobalClass) RuntimeEnvironment.getApplication();
		app.StartProgram = true; // the main activity without starting a session
		startact main = Robolectric.buildActivity(startact.class).setup().get();
		app.MainAct = main;
		app.ActiveWindow = main;
		Misc.markGuiThread();
		Manager.init();
		Events.setHandler(new RecordingHandler());
	}

	@Test
	public void formCommandsOpenAWindowShowingTheFormsControls() throws Exception {
		final GuiMgForm form = openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		assertTrue(window.getForm() == ControlsMap.getInstance().object2Widget(form));
		assertEquals(form, formOf(app.g_Forms.get(app.g_FormNumber)));
		assertEquals("Customer", ((TextView) find(window.getForm(), MgLabel.class)).getText().toString());
		MgTextBox text = (MgTextBox) find(window.getForm(), MgTextBox.class);
		assertEquals("Smith", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		// the value the runtime reads back comes from the widget
		assertEquals("Smith", onWorker(new Callable<String>() {
			public String call() {
				return Commands.getValue(text(), 0);
			}
		}));
	}

	@Test
	public void backAndEnterOnAFormReachTheRuntime() throws Exception {
		final GuiMgForm form = openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		View text = find(window.getForm(), MgTextBox.class);
		text.requestFocus();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		window.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(runtimeEvents.toString(), runtimeEvents.contains("key 13"));
		assertTrue(runtimeEvents.contains("close " + form.getText()));
		assertTrue(window.isFinishing() == false);

		// the runtime answers the close by closing the form: the window ends
		onWorker(new Callable<Object>() {
			public Object call() {
				Commands.addAsync(CommandType.CLOSE_FORM, form);
				Commands.beginInvoke();
				return null;
			}
		});
		assertTrue(window.isFinishing());
		assertNull(ControlsMap.getInstance().object2Widget(form));
	}

	@Test
	public void rotationLaysTheFormOutAgainAndTellsTheRuntime() throws Exception {
		openForm();
		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		Configuration config = new Configuration(window.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controllerOf(window).configurationChange(config);
		settle();
		assertTrue(runtimeEvents.toString(), runtimeEvents.contains("resize"));
	}

	@Test
	public void aMessageBoxReturnsTheButtonPressed() throws Exception {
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
				return Commands.invokeOS("tel:5551234", false, 1, error);
			}
		});
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:5551234", started.getDataString());
		assertNull(error.argvalue);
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
		openForm();
		onWorker(new Callable<Object>() {
			public Object call() {
				Commands.addAsync(CommandType.SET_READ_ONLY, label(), 0, true); // a label has no read-only
				Commands.addAsync(CommandType.SET_TEXT, new GuiMgControl(), 0, "nobody's"); // not on any form
				Commands.addAsync(CommandType.SET_TEXT, label(), 0, "Client");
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
				Commands.disposeAllForms();
				return null;
			}
		});
		assertTrue(window.isFinishing());
		assertTrue(app.g_Windows.isEmpty());
	}

	// ---- the runtime's side

	private GuiMgControl label, text;

	GuiMgControl label() {
		return label;
	}

	GuiMgControl text() {
		return text;
	}

	/** the runtime opens a form with a label and a text box */
	GuiMgForm openForm() throws Exception {
		final GuiMgForm form = TestModel.form("Customers");
		label = TestModel.control(ControlType.CTRL_TYPE_LABEL);
		text = TestModel.control(ControlType.CTRL_TYPE_TEXT);
		onWorker(new Callable<Object>() {
			public Object call() {
				Commands.createForm(form, false, true);
				Commands.addAsync(CommandType.CREATE_LABEL, form, form, label, 0, null);
				Commands.addAsync(CommandType.SET_TEXT, label, 0, "Customer");
				Commands.addAsync(CommandType.SET_BOUNDS, label, 0, 10, 10, 200, 40);
				Commands.addAsync(CommandType.CREATE_EDIT, form, form, text, 0, StorageAttribute.ALPHA);
				Commands.addAsync(CommandType.SET_TEXT, text, 0, "Smith");
				Commands.addAsync(CommandType.SET_BOUNDS, text, 0, 10, 60, 200, 40);
				Manager.CreatedForms().add(form);
				Manager.openForms(false);
				Manager.CreatedForms().Clear();
				return null;
			}
		});
		settle();
		return form;
	}

	GuiMgForm formOf(MyForm view) {
		return ControlsMap.getInstance().getMapData(view).getForm();
	}

	class RecordingHandler implements Events.IEventsHandler {
		public void OnFocus(GuiMgControl ctrl, int line, boolean onMultiMark) {}
		public void OnMouseDown(GuiMgForm f, GuiMgControl ctrl, Object[] a, boolean left, int line) {}
		public void OnSelection(String val, GuiMgControl ctrl, int line, boolean produceClick) {}
		public void OnKeyDown(GuiMgForm f, GuiMgControl ctrl, com.torrazo.unipaas.gui.GuiEnums.Modifiers m, int keyCode, String s, boolean d) {
			runtimeEvents.add("key " + keyCode);
		}
		public void OnKeyDown(GuiMgForm f, GuiMgControl ctrl, com.torrazo.unipaas.gui.GuiEnums.Modifiers m, int keyCode, int start, int end,
				String c, boolean act, String s) {
			runtimeEvents.add("key " + keyCode);
		}
		public void OnPress(GuiMgForm f, GuiMgControl ctrl, int line) {}
		public void OnFormClose(GuiMgForm f) {
			runtimeEvents.add("close " + f.getText());
		}
		public void OnDispose(GuiMgForm f) {}
		public void OnWindowResize(GuiMgForm f) {
			runtimeEvents.add("resize");
		}
		public void OnEnablePaste(GuiMgControl ctrl, boolean enable) {}
		public void OnWide(GuiMgControl ctrl) {}
		public void OnBrowserStatusTxtChange(GuiMgControl ctrl, String text) {}
		public void OnBrowserExternalEvent(GuiMgControl ctrl, String param) {}
		public void OnGetRowsData(GuiMgControl ctrl, int top, boolean all, LastFocusedVal last) {}
		public void OnTableResize(GuiMgControl ctrl, int rows) {}
		public Object OnGetContextMenu(Object obj) { return null; }
		public long GetEventTime() { return 0; }
		public boolean CloseTasksOnParentActivate() { return false; }
		public void RefreshTables() {}
		public String Translate(String str) { return str; }
	}

	// ---- the device's side

	<T> T onWorker(Callable<T> work, String... buttonsToPress) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		Thread worker = new Thread(task, "WorkerThread");
		worker.start();
		int button = 0;
		while (!task.isDone()) {
			deviceStep();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && button < buttonsToPress.length)
				press(dialog, buttonsToPress[button++]);
			Thread.sleep(5);
		}
		settle();
		return task.get();
	}

	void settle() {
		for (int i = 0; i < 20; i++)
			deviceStep();
	}

	void deviceStep() {
		shadowOf(Looper.getMainLooper()).idle();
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
		throw new IllegalStateException();
	}

	static void press(AlertDialog dialog, String name) {
		for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			TextView button = dialog.getButton(b);
			if (button != null && button.getText().toString().equalsIgnoreCase(name)) {
				button.performClick();
				return;
			}
		}
		throw new IllegalStateException("no button " + name);
	}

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
