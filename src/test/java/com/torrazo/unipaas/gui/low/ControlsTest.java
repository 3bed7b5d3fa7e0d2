/*
 * Robolectric tests that drive the GUI layer as the runtime does and check what reaches the
 * runtime in return. A worker thread, through onWorker and openForm, queues GUI commands for the
 * shared form and its controls. Meanwhile the test thread pumps the main looper and builds any
 * activity that an explicit intent starts, so each form's window really appears. The Recorder
 * installed in setUp turns each event callback it handles into a short string in events. Each test
 * then acts on the views found through ControlsMap and compares that list. setUp must have run
 * before openForm, and openForm before any widget lookup.
 */
package com.torrazo.unipaas.gui.low;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.java.elemnts.RefObject;
import com.quavatia.custom.views.MgButton;
import com.quavatia.custom.views.MgComboBox;
import com.quavatia.custom.views.MgGroupBox;
import com.quavatia.custom.views.MgLinkLabel;
import com.quavatia.custom.views.MgTextBox;
import com.quavatia.custom.views.MgWebBrowser;
import com.quavatia.custom.views.TableControl;
import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.startact;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;
import com.torrazo.unipaas.gui.GuiEnums.ControlType;
import com.torrazo.unipaas.gui.GuiMenuEntry;
import com.torrazo.unipaas.gui.LastFocusedVal;
import com.torrazo.unipaas.management.gui.MenuEntry;
import com.torrazo.unipaas.management.gui.MgMenu;
import com.torrazo.util.Misc;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The controls of a form that the runtime builds with its GUI commands, used as the user uses them:
 * what the user does must reach the runtime (the recorded events).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ControlsTest {
	/**
	 * Activities that deviceStep built from started intents; openForm resumes and shows each of
	 * them once the form's commands have run.
	 */
	final List<ActivityController<? extends Activity>> windows = new ArrayList<>();
	/**
	 * One string per runtime event the Recorder handles, in arrival order; tests clear it between
	 * steps so that each assert sees only the step just taken.
	 */
	final List<String> events = new ArrayList<>();
	GlobalClass app;
	/**
	 * Every control made by control() belongs to this one form, and menu events carry its text;
	 * JUnit builds a new test instance for each test, so no form outlives its test.
	 */
	MgForm form = new MgForm(new com.torrazo.richclient.tasks.Task(null));
	/**
	 * Stays null unless a test sets it; the Recorder's OnGetContextMenu is the only place here
	 * that hands it out.
	 */
	MgMenu menu;

	/**
	 * Runs before each test: it installs a main activity, prepares the GUI manager on this thread
	 * and routes runtime events into the Recorder.
	 */
	@Before
	public void setUp() {
		app = (GlobalClass) RuntimeEnvironment.getApplication();
		app.StartProgram = true;
		// setup() takes the activity through create, start and resume, so it is a live window when
		// it becomes both the main and the active one.
		startact main = Robolectric.buildActivity(startact.class).setup().get();
		app.MainAct = main;
		app.ActiveWindow = main;
		// The test thread is marked here, while GUI commands are queued on the worker thread that
		// onWorker starts.
		Misc.markGuiThread();
		Manager.init();
		Events.setHandler(new Recorder());
	}

	@Test
	public void typingInATextBoxReachesTheRuntime() throws Exception {
		// Same control type and layer, but the DATE and ALPHA data types decide how each box
		// treats typing.
		final GuiMgControl date = control(ControlType.CTRL_TYPE_TEXT, 0, StorageAttribute.DATE);
		final GuiMgControl name = control(ControlType.CTRL_TYPE_TEXT, 0, StorageAttribute.ALPHA);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_EDIT, form, date, StorageAttribute.DATE, 10, 10);
				create(CommandType.CREATE_EDIT, form, name, StorageAttribute.ALPHA, 10, 60);
				Commands.addAsync(CommandType.SET_TEXT, name, 0, "Smith");
			}
		});
		// a date box relays each key to the runtime and keeps its text until the runtime sets it
		MgTextBox dateBox = (MgTextBox) widget(date);
		// For the date box the key arrives as characters "1" at position 0, and the box's text
		// stays empty.
		dateBox.append("1");
		assertEquals(Arrays.asList("chars 1 at 0"), events);
		assertEquals("", dateBox.getText().toString());

		// a text box checked while typing gives the runtime its new value
		events.clear();
		((MgTextBox) widget(name)).append("x");
		assertEquals(Arrays.asList("value Smithx 0"), events);

		// deleting the last character is relayed too, as a backspace
		dateBox.setText("1");
		events.clear();
		dateBox.getText().delete(0, 1);
		// Key code 8 is the backspace key the comment above names; the box keeps "1" afterwards.
		assertEquals(Arrays.asList("key 8"), events);
		assertEquals("1", dateBox.getText().toString());
	}

	@Test
	public void cutInABoxTheUserMayNotModifyOnlyCopies() throws Exception {
		final GuiMgControl name = control(ControlType.CTRL_TYPE_TEXT, 0, StorageAttribute.ALPHA); // no field: not modifiable
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_EDIT, form, name, StorageAttribute.ALPHA, 10, 10);
				Commands.addAsync(CommandType.SET_TEXT, name, 0, "Smith");
			}
		});
		MgTextBox box = (MgTextBox) widget(name);
		// Characters 0 to 3 of "Smith" are selected, so "Smi" is what a cut would take.
		box.setSelection(0, 3);
		box.onTextContextMenuItem(android.R.id.cut);
		assertEquals("Smith", box.getText().toString());
		// The selection still reaches the clipboard, while the box keeps its text and raises no
		// event.
		assertEquals("Smi", ((android.text.ClipboardManager) app.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString());
		assertTrue(events.isEmpty());
	}

	@Test
	public void theDatePickerGivesThePickedDateToTheRuntime() throws Exception {
		final GuiMgControl date = control(ControlType.CTRL_TYPE_TEXT, 0, StorageAttribute.DATE);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_EDIT, form, date, StorageAttribute.DATE, 10, 10);
			}
		});
		MgTextBox box = (MgTextBox) widget(date);
		long now = SystemClock.uptimeMillis();
		// A bare ACTION_UP inside the date box opens its date picker, found as the latest dialog.
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 0 is January and the box shows "15/01/2024".
		picker.updateDate(2024, 0, 15);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("15/01/2024", box.getText().toString());
		// contains is used because other events may come before the value; the list is printed
		// when the assert fails.
		assertTrue(events.toString(), events.contains("value 15/01/2024 0"));
	}

	@Test
	public void aButtonLinkOrCheckBoxClickRaisesItsEvent() throws Exception {
		final GuiMgControl ok = control(ControlType.CTRL_TYPE_BUTTON, 0, null);
		// Layer 1 only gives this control a name other than the push button's (BUTTON1 against
		// BUTTON0).
		final GuiMgControl link = control(ControlType.CTRL_TYPE_BUTTON, 1, null);
		final GuiMgControl paid = control(ControlType.CTRL_TYPE_CHECKBOX, 0, null);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_BUTTON, form, ok, GuiEnums.MgButtonStyle.CTRL_BUTTON_PUSH, 10, 10);
				Commands.addAsync(CommandType.SET_TEXT, ok, 0, "&OK");
				create(CommandType.CREATE_BUTTON, form, link, GuiEnums.MgButtonStyle.CTRL_BUTTON_HYPERTEXT, 10, 60);
				Commands.addAsync(CommandType.SET_TEXT, link, 0, "Details");
				create(CommandType.CREATE_CHECK_BOX, form, paid, null, 10, 110);
			}
		});
		MgButton button = (MgButton) widget(ok);
		// The "&" in "&OK" is not shown in the button's text.
		assertEquals("OK", button.getText().toString());
		button.performClick();
		((MgLinkLabel) widget(link)).performClick();
		widget(paid).performClick();
		assertEquals(Arrays.asList("select OK 0", "select Details 0", "select 1 0"), events);
	}

	@Test
	public void aComboSelectionReachesTheRuntimeButTheRuntimesOwnDoesNot() throws Exception {
		final GuiMgControl colour = control(ControlType.CTRL_TYPE_COMBO, 0, null);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_COMBO_BOX, form, colour, null, 10, 10);
				Commands.addAsync(CommandType.SET_ITEMS_LIST, colour, 0, (Object) new String[] { "Red", "Green", "Blue" });
				// Selecting index 0 from the runtime shows "Red" and raises no event, which the
				// next asserts check.
				Commands.addAsync(CommandType.SET_SELECTION_INDEX, colour, 0, 0);
			}
		});
		MgComboBox combo = (MgComboBox) widget(colour);
		assertEquals("Red", combo.getText().toString());
		assertTrue(events.isEmpty());
		// what the user picks in the list
		combo.ManualSetSelection(2, true, true);
		assertEquals("Blue", combo.getText().toString());
		assertEquals(Arrays.asList("select 2 0"), events);
	}

	@Test
	public void aTableShowsItsRowsAndAsksForMoreWhenScrolledPastThem() throws Exception {
		final GuiMgControl table = control(ControlType.CTRL_TYPE_TABLE, 0, null);
		// Column and cell both use layer 1 but different types, so their names (COLUMN1, TEXT1)
		// stay apart.
		final GuiMgControl column = control(ControlType.CTRL_TYPE_COLUMN, 1, null);
		final GuiMgControl cell = control(ControlType.CTRL_TYPE_TEXT, 1, StorageAttribute.ALPHA);
		openForm(new Runnable() {
			public void run() {
				// The child list tells the table which column and cell controls belong to it.
				Commands.addAsync(CommandType.CREATE_TABLE, form, form, table, new ArrayList<GuiMgControl>(Arrays.asList(column, cell)), 1, 0);
				Commands.addAsync(CommandType.CREATE_COLUMN, table, form, column, 0, null);
				Commands.addAsync(CommandType.SET_TEXT, column, 0, "Name");
				Commands.addAsync(CommandType.SET_BOUNDS, column, 0, 0, 0, 200, 30);
				Commands.addAsync(CommandType.SET_BOUNDS, table, 0, 0, 0, 300, 230);
				Commands.addAsync(CommandType.SET_ROW_HEIGHT, table, 0, 40);
				// Only the first record is marked as included; with the last still unknown, the
				// list keeps one row beyond the 20 records.
				Commands.addAsync(CommandType.SET_TABLE_INCLUDES_FIRST, table, 0, true);
				Commands.addAsync(CommandType.SET_TABLE_ITEMS_COUNT, table, 0, 20);
				for (int row = 0; row < 20; row++) {
					Commands.addAsync(CommandType.SET_BOUNDS, cell, row, 0, 0, 200, 40);
					Commands.addAsync(CommandType.SET_TEXT, cell, row, "name " + row);
				}
				Commands.addAsync(CommandType.REFRESH_TABLE, table, 0, 0);
			}
		});
		TableControl tableControl = (TableControl) widget(table);
		ListView list = tableControl.TableItems();
		assertEquals("Name", ((TextView) tableControl.getTableHeaderLayout().getChildAt(0)).getText().toString());
		// 20 records and the extra row while the last record is not known
		assertEquals(21, list.getCount());
		assertEquals("name 0", cellText(list, 0));

		// Scrolling is played through the list's own listener: touch-scroll, select the extra row
		// at position 20, then idle.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.setSelection(20);
		settle();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		// The Recorder keeps only fetches with all false, so this shows that a partial fetch was
		// asked for this table.
		assertTrue(events.toString(), events.contains("rows " + table.getName()));
		// the thread that ends the scrolling window ends itself once idle
		Thread.sleep(2000);
		// scrollExecutor is a private field of MyList and is read by reflection from the table
		// control; a pool size of 0 means its thread has ended.
		java.lang.reflect.Field executor = com.quavatia.custom.views.MyList.class.getDeclaredField("scrollExecutor");
		executor.setAccessible(true);
		assertEquals(0, ((java.util.concurrent.ThreadPoolExecutor) executor.get(tableControl)).getPoolSize());
	}

	@Test
	public void aFakeFirstRowShiftsTheRecordsUntilTheFirstIsIncluded() throws Exception {
		final GuiMgControl table = control(ControlType.CTRL_TYPE_TABLE, 0, null);
		final GuiMgControl column = control(ControlType.CTRL_TYPE_COLUMN, 1, null);
		final GuiMgControl cell = control(ControlType.CTRL_TYPE_LABEL, 1, null);
		openForm(new Runnable() {
			public void run() {
				Commands.addAsync(CommandType.CREATE_TABLE, form, form, table, new ArrayList<GuiMgControl>(Arrays.asList(column, cell)), 1, 0);
				Commands.addAsync(CommandType.CREATE_COLUMN, table, form, column, 0, null);
				Commands.addAsync(CommandType.SET_BOUNDS, table, 0, 0, 0, 300, 230);
				// Neither first nor last is marked included, so 3 records give a fake top row, the
				// records and an extra bottom row.
				Commands.addAsync(CommandType.SET_TABLE_ITEMS_COUNT, table, 0, 3);
				for (int row = 0; row < 3; row++)
					Commands.addAsync(CommandType.SET_TEXT, cell, row, "name " + row);
			}
		});
		ListView list = ((TableControl) widget(table)).TableItems();
		// a fake row on top and an extra row at the end
		assertEquals(5, list.getCount());
		// Because of the fake row, record 0 sits at position 1.
		assertEquals("name 0", cellText(list, 1));
		// the last position is shown, not read past the rows
		assertNotNull(list.getAdapter().getView(list.getCount(), null, list));

		// The same 3 records are sent again, now with first and last included; onWorker pumps the
		// looper until the worker returns and then settles.
		onWorker(new Callable<Object>() {
			public Object call() {
				Commands.addAsync(CommandType.SET_TABLE_INCLUDES_FIRST, table, 0, true);
				Commands.addAsync(CommandType.SET_TABLE_INCLUDES_LAST, table, 0, true);
				Commands.addAsync(CommandType.SET_TABLE_ITEMS_COUNT, table, 0, 3);
				for (int row = 0; row < 3; row++)
					Commands.addAsync(CommandType.SET_TEXT, cell, row, "name " + row);
				Commands.beginInvoke();
				return null;
			}
		});
		// With both ends included no fake row and no extra row remain, so the list holds exactly
		// the 3 records from position 0.
		assertEquals(3, list.getCount());
		assertEquals("name 0", cellText(list, 0));
		assertEquals("name 2", cellText(list, 2));
	}

	@Test
	public void logicalControlsArePaintedByTheirContainer() throws Exception {
		final GuiMgControl group = control(ControlType.CTRL_TYPE_GROUP, 0, null);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_GROUP, form, group, null, 0, 0);
			}
		});
		MgGroupBox box = (MgGroupBox) widget(group);
		// Logical label and image are built directly on the group box, with no widget of their
		// own.
		LgLabel label = new LgLabel(control(ControlType.CTRL_TYPE_LABEL, 0, null), box);
		label.setBounds(new android.graphics.Rect(0, 0, 100, 20));
		label.Text("Total");
		LgImage image = new LgImage(control(ControlType.CTRL_TYPE_IMAGE, 0, null), box);
		image.setBounds(new android.graphics.Rect(0, 20, 100, 80));
		// An 8×8 bitmap is given with the tiled style.
		image.setImageInfo("tile.png", new android.graphics.drawable.BitmapDrawable(box.getResources(), Bitmap.createBitmap(8, 8,
				Bitmap.Config.ARGB_8888)), GuiEnums.ImageStyle.CTRL_IMAGE_STYLE_TILED);

		// Drawing the box onto a 200×100 bitmap is what makes the logical controls paint.
		box.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		// a tiled image becomes the background of its rectangle
		assertTrue(image.BackgroundDrawable instanceof android.graphics.drawable.BitmapDrawable);
		// Tiling is shown as a REPEAT tile mode along x on the image's background drawable.
		assertEquals(android.graphics.Shader.TileMode.REPEAT, ((android.graphics.drawable.BitmapDrawable) image.BackgroundDrawable).getTileModeX());
	}

	@Test
	public void aChosenMenuEntryRaisesItsAction() throws Exception {
		// The form opens without controls; only its window and menu are used here.
		openForm(null);
		menu = new MgMenu("main");
		MenuEntry save = new MenuEntry(GuiMenuEntry.MenuType.USER_EVENT, menu);
		save.setUid(5);
		save.TextMLS("&Save");
		// Only this entry is made visible and enabled; the other is left at its defaults and is
		// not listed.
		save.setVisible(true);
		save.setEnabled(true);
		MenuEntry hidden = new MenuEntry(GuiMenuEntry.MenuType.USER_EVENT, menu);
		hidden.setUid(6);
		hidden.TextMLS("Hidden");
		menu.add(save);
		menu.add(hidden);

		EmptyWindow window = (EmptyWindow) app.ActiveWindow;
		RoboMenu options = new RoboMenu(window);
		window.onCreateOptionsMenu(options);
		// One item shows, titled without the "&" of "&Save".
		assertEquals(1, options.size());
		assertEquals("Save", options.getItem(0).getTitle().toString());
		window.onOptionsItemSelected(options.getItem(0));
		// Choosing it sends the entry's uid 5 with the text of the form that owns the window.
		assertEquals(Arrays.asList("menu 5 " + form.getText()), events);
	}

	@Test
	public void aBrowserShowsHtmlAndPassesThePagesEventsOn() throws Exception {
		final GuiMgControl browser = control(ControlType.CTRL_TYPE_BROWSER, 0, null);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_BROWSER, form, browser, null, 0, 0);
			}
		});
		onWorker(new Callable<Object>() {
			public Object call() {
				// The HTML is loaded as data, and the script is loaded as a "javascript:" URL, as
				// the asserts below check.
				new GuiInteractive().setBrowserText(browser, "<html><body>Hi</body></html>");
				new GuiInteractive().browserExecute(browser, "show()", true, "javascript");
				return null;
			}
		});
		MgWebBrowser view = (MgWebBrowser) widget(browser);
		assertEquals("<html><body>Hi</body></html>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		assertEquals("javascript:show()", shadowOf(view).getLastLoadedUrl());
		// the script does not become the page's url
		assertFalse(view.GetUrl().startsWith("javascript:"));
		// a script run later keeps its own inputs when another command follows at once
		assertTrue(onWorker(new Callable<Boolean>() {
			public Boolean call() {
				GuiInteractive gui = new GuiInteractive();
				gui.browserExecute(browser, "hide()", false, "javascript");
				// The script is queued without waiting, followed at once by new text; the asserted
				// true is this call's result, and the last URL is still the queued script.
				return gui.setBrowserText(browser, "<html><body>Bye</body></html>");
			}
		}));
		assertEquals("javascript:hide()", shadowOf(view).getLastLoadedUrl());

		Object external = shadowOf(view).getJavascriptInterface("external");
		// The bridge object is registered under "external", and its MGExternalEvent method carries
		// the JavascriptInterface annotation.
		Method event = external.getClass().getMethod("MGExternalEvent", String.class);
		assertNotNull(event.getAnnotation(android.webkit.JavascriptInterface.class));
		event.setAccessible(true); // the page's script reaches it through the WebView's bridge
		// A call through the bridge reaches the runtime as an external event with its parameter.
		event.invoke(external, "paid");
		assertEquals(Arrays.asList("external paid"), events);

		// a link within the host of the page the app set stays in the view; any other goes to the device
		view.loadUrl("http://shop.example/a.html");
		android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
		// A link on shop.example stays in the view; the elsewhere.example link is started as an
		// activity with that URL as data.
		client.shouldOverrideUrlLoading(view, "http://shop.example/b.html");
		client.shouldOverrideUrlLoading(view, "http://elsewhere.example/");
		assertEquals("http://shop.example/b.html", shadowOf(view).getLastLoadedUrl());
		// That intent has no component, so deviceStep leaves it for this check.
		assertEquals("http://elsewhere.example/", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aLinePaintedByItsGroupIsHitByATapNearIt() throws Exception {
		final GuiMgControl group = control(ControlType.CTRL_TYPE_GROUP, 0, null);
		final GuiMgControl line = control(ControlType.CTRL_TYPE_LINE, 0, null);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_GROUP, form, group, null, 0, 0);
				Commands.addAsync(CommandType.CREATE_LINE, group, form, line, 0, null);
				// The bounds give x, y, width and height, hence the end points in the comment.
				Commands.addAsync(CommandType.SET_BOUNDS, line, 0, 10, 10, 100, 100); // (10,10) to (110,110)
			}
		});
		MgGroupBox box = (MgGroupBox) widget(group);
		// The line gets no view of its own; its map entry is the logical control that the group's
		// manager lists first.
		Object lg = ControlsMap.getInstance().object2Widget(line);
		assertEquals(lg, ((BasicControlsManager) GuiUtils.getContainerManager(box)).LogicalControls().get(0));
		// The box is drawn once, as the screen would do, before it is tapped.
		box.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		// (61,59) lies about 1.4 px from the diagonal y = x, so the tap counts for the line.
		box.dispatchTouchEvent(touch(61, 59));
		assertEquals(Arrays.asList("mousedown " + line.getName()), events);
		events.clear();
		// (100,20) lies about 57 px from the diagonal, so the tap counts for the group itself.
		box.dispatchTouchEvent(touch(100, 20));
		assertEquals(Arrays.asList("mousedown " + group.getName()), events);
	}

	@Test
	public void aGradientWithoutItsEndColourKeepsTheBackground() throws Exception {
		final GuiMgControl ok = control(ControlType.CTRL_TYPE_BUTTON, 0, null);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_BUTTON, form, ok, GuiEnums.MgButtonStyle.CTRL_BUTTON_PUSH, 10, 10);
			}
		});
		MgButton button = (MgButton) widget(ok);
		button.GradientControl().GradientStyle(GuiEnums.MgGradientStyle.VERTICAL);
		button.GradientControl().GradientStartColor(new MgColor());
		// A start colour alone does not define a gradient; only once the end colour is set is it
		// defined.
		assertFalse(button.GradientControl().gradientDefined());
		button.GradientControl().GradientEndColor(new MgColor());
		assertTrue(button.GradientControl().gradientDefined());
	}

	@Test
	public void aTableLeftOnNoFormIsDisposed() throws Exception {
		final GuiMgControl group = control(ControlType.CTRL_TYPE_GROUP, 0, null);
		final GuiMgControl table = control(ControlType.CTRL_TYPE_TABLE, 0, null);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_GROUP, form, group, null, 0, 0);
				// The table's parent is the group, not the form, and it has no child controls.
				Commands.addAsync(CommandType.CREATE_TABLE, group, form, table, new ArrayList<GuiMgControl>(), 0, 0);
			}
		});
		onWorker(new Callable<Object>() {
			public Object call() {
				// The group goes first, so by the time the table is disposed it no longer sits in
				// a form.
				Commands.addAsync(CommandType.DISPOSE_OBJECT, group, 0, null);
				Commands.addAsync(CommandType.DISPOSE_OBJECT, table, 0, null);
				Commands.beginInvoke();
				return null;
			}
		});
		// Nothing is mapped for the disposed table any more.
		assertNull(widget(table));
	}

	@Test
	public void theRuntimesQueriesReachTheFormAndTheWidgetOfItsControl() throws Exception {
		final GuiMgControl colour = control(ControlType.CTRL_TYPE_COMBO, 0, null);
		openForm(new Runnable() {
			public void run() {
				create(CommandType.CREATE_COMBO_BOX, form, colour, null, 10, 10);
				Commands.addAsync(CommandType.SET_BOUNDS, form, 0, 0, 0, 300, 400);
			}
		});
		android.graphics.Rect bounds = onWorker(new Callable<android.graphics.Rect>() {
			public android.graphics.Rect call() {
				GuiInteractive gui = new GuiInteractive();
				// The combo is on row 0; the call asks for row 3 and must still return normally.
				gui.getValue(colour, 3); // a row the combo is not on
				gui.setSuggestedValue(colour, "Green");
				// The form's bounds were set to x 0, y 0, 300 wide and 400 high; with a zero
				// origin that equals Rect(0, 0, 300, 400).
				return new GuiInteractive().getFormBounds(form);
			}
		});
		assertEquals(new android.graphics.Rect(0, 0, 300, 400), bounds);
		// The suggested value is kept in the combo's tag data.
		assertEquals("Green", ((TagData) widget(colour).getTag()).SuggestedValueOfChoiceControl);
	}

	@Test
	public void disabledFormsAreBlockedUntilEnabledAgain() throws Exception {
		app.setFilter(new Filter()); // as the GUI's start makes it
		// Disabling comes first, so the second pass checks that enabling again removes the
		// blocking dialog.
		for (final boolean enable : new boolean[] { false, true }) {
			onWorker(new Callable<Object>() {
				public Object call() {
					new GuiInteractive().enableForms(enable);
					return null;
				}
			});
			// Plain idle() runs only tasks that are already due; idleFor moves the clock 200 ms
			// on, so delayed posts run as well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(!enable, app.getProgressDialog() != null);
		}
	}

	/**
	 * Native graphics makes image decoding really run, so bytes that are no picture decode to
	 * nothing.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFileThatIsNoImageGivesNoImageAndASizeToKeepStays() throws Exception {
		File file = File.createTempFile("broken", ".png");
		Files.write(file.toPath(), "no picture".getBytes());
		assertNull(ImageUtils.getImage(file.getPath(), false));
		RefObject<android.graphics.Point> size = new RefObject<android.graphics.Point>(new android.graphics.Point(-999999, 100));
		// The x value given is kept unchanged, while y is 100.
		GuiUtilsBase.updateFrameSize(size, true);
		assertEquals(-999999, size.argvalue.x);
	}

	// ---- the runtime's side

	GuiMgControl control(final ControlType type, final int layer, final StorageAttribute dataType) {
		// Anonymous subclass of MgControl whose instance initializer sets its protected fields;
		// the name is type plus layer, so two controls of one type need different layers to be
		// told apart in events.
		MgControl control = new MgControl(form) {
			{
				_type = type;
				_layer = layer;
				_name = type.name() + layer;
			}

			@Override
			public StorageAttribute getDataType() {
				// A control created with no data type reports ALPHA.
				return dataType == null ? StorageAttribute.ALPHA : dataType;
			}
		};
		return control;
	}

	void create(CommandType type, Object parent, GuiMgControl ctrl, Object value, int x, int y) {
		Commands.addAsync(type, parent, form, ctrl, 0, value);
		Commands.addAsync(CommandType.SET_BOUNDS, ctrl, 0, x, y, 200, 40);
	}

	/**
	 * Creates the form on a worker thread and runs the given command queueing on that same thread;
	 * controls may be null.
	 */
	void openForm(final Runnable controls) throws Exception {
		onWorker(new Callable<Object>() {
			public Object call() {
				Commands.createForm(form, false, true);
				if (controls != null)
					controls.run();
				Manager.CreatedForms().add(form);
				Manager.openForms(false);
				// The list is emptied once the forms are open, so it no longer holds this form.
				Manager.CreatedForms().Clear();
				return null;
			}
		});
		// Windows are resumed only now, after their form is attached.
		for (ActivityController<? extends Activity> window : windows)
			window.resume().visible();
		settle();
	}

	/**
	 * Returns the view mapped to a runtime control, or null once it is disposed; a logical control
	 * maps to no View, so the cast would fail for it.
	 */
	View widget(GuiMgControl control) {
		return (View) ControlsMap.getInstance().object2Widget(control);
	}

	static String cellText(ListView list, int row) {
		// Only visible rows have child views, so the row is offset by the first visible position.
		View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
		return ((TextView) ((ViewGroup) rowView).getChildAt(0)).getText().toString();
	}

	/**
	 * A bare ACTION_UP whose down time equals its event time, at view coordinates x and y.
	 */
	static MotionEvent touch(int x, int y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
	}

	/**
	 * Runtime side of events: each callback a test checks adds one string, and the rest do
	 * nothing.
	 */
	class Recorder implements Events.IEventsHandler {
		public void OnFocus(GuiMgControl ctrl, int line, boolean onMultiMark) {}
		public void OnMouseDown(GuiMgForm f, GuiMgControl ctrl, Object[] a, boolean left, int line) {
			events.add("mousedown " + ctrl.getName());
		}
		public void OnSelection(String val, GuiMgControl ctrl, int line, boolean produceClick) {
			// isTextControl decides whether an event is logged as a value or as a selection.
			events.add((ctrl.isTextControl() ? "value " : "select ") + val + " " + line);
		}
		public void OnKeyDown(GuiMgForm f, GuiMgControl ctrl, GuiEnums.Modifiers m, int keyCode, String s, boolean d) {
			events.add("key " + keyCode);
		}
		public void OnKeyDown(GuiMgForm f, GuiMgControl ctrl, GuiEnums.Modifiers m, int keyCode, int start, int end, String c, boolean act, String s) {
			// This overload carries the characters typed; with none, the key code is logged, as
			// for the backspace.
			events.add(c != null ? "chars " + c + " at " + start : "key " + keyCode);
		}
		public void OnPress(GuiMgForm f, GuiMgControl ctrl, int line) {}
		public void OnFormClose(GuiMgForm f) {}
		public void OnDispose(GuiMgForm f) {}
		public void OnWindowResize(GuiMgForm f) {}
		public void OnEnablePaste(GuiMgControl ctrl, boolean enable) {}
		public void OnWide(GuiMgControl ctrl) {}
		public void OnBrowserStatusTxtChange(GuiMgControl ctrl, String text) {}
		public void OnBrowserExternalEvent(GuiMgControl ctrl, String param) {
			events.add("external " + param);
		}
		public void OnGetRowsData(GuiMgControl ctrl, int top, boolean all, LastFocusedVal last) {
			// Requests for all rows are ignored, so only partial fetches reach the list.
			if (!all)
				events.add("rows " + ctrl.getName());
		}
		public void OnTableResize(GuiMgControl ctrl, int rows) {}
		public Object OnGetContextMenu(Object obj) {
			return menu;
		}
		public void OnMenuSelection(GuiMenuEntry entry, GuiMgForm f, GuiMgControl ctrl, int line) {
			events.add("menu " + entry.menuUid() + " " + f.getText());
		}
		public long GetEventTime() { return 0; }
		public boolean CloseTasksOnParentActivate() { return false; }
		public void RefreshTables() {}
		/**
		 * Returns each text unchanged, so widgets show exactly what the commands set.
		 */
		public String Translate(String str) { return str; }
	}

	// ---- the device's side: started activities are created, the main looper runs

	<T> T onWorker(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		Thread worker = new Thread(task, "WorkerThread");
		worker.setDaemon(true);
		worker.start();
		long end = System.currentTimeMillis() + 20000;
		while (!task.isDone() && System.currentTimeMillis() < end) {
			deviceStep();
			Thread.sleep(5);
		}
		settle();
		// If the work has not finished, get times out after a second; an exception thrown by the
		// work comes back wrapped as an ExecutionException.
		return task.get(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	/**
	 * One looper pass may post further work or start another window, so 20 passes are run.
	 */
	void settle() {
		for (int i = 0; i < 20; i++)
			deviceStep();
	}

	/**
	 * Runs due main-looper tasks, then turns at most one pending activity start into a built
	 * activity.
	 */
	void deviceStep() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).peekNextStartedActivity();
		// Only an explicit intent names an activity to build; others, such as a link opened on the
		// device, stay queued for the test to read.
		if (next != null && next.getComponent() != null) {
			shadowOf(app).getNextStartedActivity();
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// the window is resumed once its form is attached (it hides itself until then)
				windows.add(Robolectric.buildActivity(cls, next).create().start().postCreate(null));
			} catch (ClassNotFoundException e) {
				// A component that cannot be loaded stops the test at once.
				throw new IllegalStateException(e);
			}
		}
	}
}
