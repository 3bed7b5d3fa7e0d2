/*
 * A queue that the runtime fills from its own thread and the GUI thread drains. add appends under
 * the lock, beginInvoke posts Method, and Method pops commands one at a time and dispatches each
 * by type. Create commands build widgets and register them in ControlsMap, and later commands find
 * their widget there by object and row, so a control's create command must come before its
 * property commands. The platform subclass implements menu, toolbar, tree and pane commands and
 * must call init before Method is posted. A command that fails is logged and the rest still run.
 */
package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IEventHandler;
import Controls.com.torrazo.support.IForeground;

import com.prirara.java.elemnts.Rectangle;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.env.MgFont;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.util.Enums;
import com.torrazo.util.Logger;
import com.torrazo.util.Misc;
import com.quavatia.custom.views.MgButton;
import com.quavatia.custom.views.MgCheckBox;
import com.quavatia.custom.views.MgComboBox;
import com.quavatia.custom.views.MgGroupBox;
import com.quavatia.custom.views.MgTextBox;
import com.quavatia.custom.views.MyForm;
import com.quavatia.custom.views.Subform;
import com.quavatia.custom.views.TableControl;
import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;

import java.util.ArrayList;

/**
 * Holds the GUI commands that the runtime queues, and executes them on the GUI thread (Method)
 */
public abstract class GuiCommandQueueBase {
	/**
	 * Shared by the adding thread and the draining GUI thread, and touched only inside the
	 * synchronized add and next.
	 */
	private ArrayList<GuiCommand> _commandsQueue = new ArrayList<GuiCommand>();

	/** drains the queue; runs on the GUI thread */
	public Runnable Method;

	/**
	 * Must run before beginInvoke, because Method stays null until then.
	 */
	protected void init() {
		Method = new Runnable() {
			@Override
			public void run() {
				executeQueue();
			}
		};
	}

	/**
	 * Commands run only when Method runs, which beginInvoke schedules.
	 */
	public synchronized void add(GuiCommand guiCommand) {
		_commandsQueue.add(guiCommand);
	}

	/**
	 * posts the draining of the queue to the GUI thread
	 */
	public void beginInvoke() {
		// Extra posts made before the GUI thread gets to them do no harm: the first drains
		// everything and the later ones find the queue empty.
		GUIMainClass.GUIMain.getInstance().beginInvoke(Method);
	}

	private synchronized GuiCommand next() {
		// Taking from the head runs commands in the order they were added; null means the queue is
		// empty.
		return _commandsQueue.isEmpty() ? null : _commandsQueue.remove(0);
	}

	private void executeQueue() {
		// Checked only when assertions are enabled.
		assert (Misc.isGuiThread());
		GuiCommand guiCommand;
		// Each command is taken under the lock but run outside it, so the runtime can keep adding
		// while a command executes, and commands added meanwhile are drained in this same pass.
		while ((guiCommand = next()) != null) {
			try {
				execute(guiCommand);
			} catch (Exception ex) {
				Logger.getInstance().writeErrorToLog(ex);
			}
		}
	}

	private void execute(GuiCommand cmd) throws Exception {
		// Creation, form and platform commands have their own branches, and every other type goes
		// to setProperty.
		switch (cmd.commandType) {
		case CREATE_LABEL:
		case CREATE_EDIT:
		case CREATE_BUTTON:
		case CREATE_CHECK_BOX:
		case CREATE_COMBO_BOX:
		case CREATE_IMAGE:
		case CREATE_BROWSER:
		case CREATE_LINE:
		case CREATE_GROUP:
		case CREATE_SUB_FORM:
			createControl(cmd);
			break;
		case CREATE_TABLE:
			createTable(cmd);
			break;
		case CREATE_COLUMN:
			createColumn(cmd);
			break;
		case SET_STATUS_BAR_TEXT:
			showStatusText(cmd);
			break;
		case INITIAL_FORM_LAYOUT:
			initialFormLayout(cmd);
			break;
		case CLOSE_FORM:
			closeForm(cmd);
			break;
		case DISPOSE_OBJECT:
			disposeObject(cmd);
			break;
		case CREATE_MENU:
			createMenu(cmd);
			break;
		case RESET_MENU:
			resetMenu(cmd);
			break;
		case CREATE_TOOLBAR:
			createToolbar(cmd);
			break;
		case SET_MENU:
			setMenu(cmd);
			break;
		case UPDATE_MENU_VISIBILITY:
			updateMenuVisibility(cmd);
			break;
		case SET_MENU_ENABLE:
			setMenuEnable(cmd);
			break;
		case DELETE_TOOLBAR:
			deleteToolbar(cmd);
			break;
		case DELETE_MENU:
			deleteMenu(cmd);
			break;
		case DELETE_MENU_ITEM:
			deleteMenuItem(cmd);
			break;
		case CREATE_TOOLBAR_ITEM:
			createToolbarItem(cmd);
			break;
		case DELETE_TOOLBAR_ITEM:
			deleteToolbarItem(cmd);
			break;
		case CREATE_SB_PANE:
			createSBPane(cmd);
			break;
		case SET_SB_PANE_WIDTH:
			setSBPaneWidth(cmd);
			break;
		case SET_DEFAULT_BUTTON:
			setDefaultButton(cmd);
			break;
		case SET_TOOLTIP:
			setTooltip(cmd);
			break;
		case SET_ICON_FILE_NAME:
			setIconFileName(cmd);
			break;
		case EXECUTE_LAYOUT:
			executeLayout(cmd);
			break;
		case SET_LINES_VISIBLE:
			setLinesVisible(cmd);
			break;
		case SET_STARTUP_POSITION:
			setStartupPosition(cmd);
			break;
		case CREATE_TREE_NODE:
			createTreeNode(cmd);
			break;
		case MOVE_TREE_NODE:
			moveTreeNode(cmd);
			break;
		case SET_EXPANDED:
			setExpanded(cmd);
			break;
		case SET_CHILDREN_RETRIEVED:
			setChildrenRetrieved(cmd);
			break;
		case DELETE_TREE_NODE:
			deleteTreeNode(cmd);
			break;
		case SHOW_FULL_ROW:
			showFullRow(cmd);
			break;
		case SHOW_BUTTONS:
			showButtons(cmd);
			break;
		case HOT_TRACK:
			hotTrack(cmd);
			break;
		default:
			setProperty(cmd);
			break;
		}
	}

	/**
	 * Builds the MyForm of a runtime form in the active window (the EmptyWindow just started for
	 * it), maps it and gives it its slot in g_Forms
	 */
	public void createForm(GuiMgForm guiMgForm, boolean isPopup, boolean showTitleBar) {
		// A form that already has a widget is not built again, so a repeated call does nothing.
		if (ControlsMap.getInstance().object2Widget(guiMgForm) != null)
			return;

		Activity window = GlobalClass.GetApp().ActiveWindow;
		// The form becomes the window's content only when the active window is an EmptyWindow that
		// holds no form yet; otherwise it is built on the active window without being set as its
		// content here.
		boolean isOpenWindow = (window instanceof EmptyWindow) && ((EmptyWindow) window).getForm() == null;
		MyForm form = new MyForm(window, isOpenWindow);
		GuiUtils.CreateTagData(form);
		ControlsMap.getInstance().add(guiMgForm, form);
		new BasicControlsManager(form);
		FormHandler.getInstance().addHandler(form);
		form.SetisPopup(isPopup);

		GlobalClass app = GlobalClass.GetApp();
		// The form list is created on the first form.
		if (app.g_Forms == null)
			app.g_Forms = new ArrayList<MyForm>();
		app.g_Forms.add(form);
		// g_FormNumber is the new form's index, e.g. 2 when two forms were already listed;
		// g_openForms goes up for every form built here.
		app.g_FormNumber = app.g_Forms.size() - 1;
		app.g_openForms++;

		if (isOpenWindow) {
			EmptyWindow emptyWindow = (EmptyWindow) window;
			emptyWindow.setForm(form);
			emptyWindow.updateFormNumber(app.g_FormNumber);
			emptyWindow.setContentView(form);
		}
	}

	/**
	 * Creates the widget of a control in its parent (form or container control)
	 */
	private void createControl(GuiCommand cmd) {
		// cmd.parentObject is the form or container control; when it has no view widget, the
		// control is skipped without error.
		Object parentWidget = ControlsMap.getInstance().object2Widget(cmd.parentObject);
		// the controls of a table column are the table manager's, created for each row
		if (!(parentWidget instanceof View) || parentWidget instanceof TableControl)
			return;
		View parent = (View) parentWidget;
		View control;
		// Group boxes are containers too: they get TagData and their own manager, so the controls
		// they paint can be hit-tested in them.
		if (cmd.commandType == GuiEnums.CommandType.CREATE_GROUP) {
			control = new MgGroupBox(parent.getContext());
			// the title shows its text; the default rounded border frames the group
			((MgGroupBox) control).AddTitle();
			control.setBackgroundDrawable(((MgGroupBox) control).OriginalBackground());
			GuiUtils.CreateTagData(control);
			new BasicControlsManager(control);
			GroupHandler.getInstance().addHandler((MgGroupBox) control);
		} else if (cmd.commandType == GuiEnums.CommandType.CREATE_SUB_FORM)
			control = GuiUtils.createSubFormControl(parent, false);
		else if (cmd.commandType == GuiEnums.CommandType.CREATE_LINE) {
			// a line has no view: the container paints it and hit-tests it
			ControlsMap.getInstance().add(cmd.obj, cmd.line, new Line((GuiMgControl) cmd.obj, parent));
			// The method returns before the view steps below because a Line is not a view, so
			// ControlsMap keeps only its forward entry.
			return;
		} else
			control = GuiUtils.createControl((GuiMgControl) cmd.obj, cmd.value, parent.getContext());
		// A null from the factory leaves the control unmapped, so setProperty ignores its later
		// commands.
		if (control == null)
			return;

		// A view that already has a parent is not added again, because Android rejects adding such
		// a child with IllegalStateException.
		if (control.getParent() == null)
			GuiUtils.addToContainer(parent, control);
		// The view is registered under cmd.line, so setProperty and disposeObject find it by the
		// same object and row.
		ControlsMap.getInstance().add(cmd.obj, cmd.line, control);
	}

	/**
	 * Creates a table (with its table manager) in its parent and adds it to the form's tables
	 */
	@SuppressWarnings("unchecked")
	private void createTable(GuiCommand cmd) {
		// The parent's widget must already be a mapped View.
		View parent = (View) ControlsMap.getInstance().object2Widget(cmd.parentObject);
		// cmd.value carries the table's child controls and is passed with cmd.number and
		// cmd.style; every table uses UnlimitedItems behaviour, which the SET_TABLE_INCLUDES
		// commands later rely on.
		TableControl table = (TableControl) GuiUtils.createTableControl((GuiMgControl) cmd.obj, (ArrayList<GuiMgControl>) cmd.value, cmd.number,
				cmd.style, Enums.TableBehaviour.UnlimitedItems);
		GuiUtils.addToContainer(parent, table);
		ControlsMap.getInstance().add(cmd.obj, 0, table);
		// cmd.form must already be mapped to its form view, whose TagData keeps the list of that
		// form's tables.
		View form = (View) ControlsMap.getInstance().object2Widget(cmd.form);
		((TagData) form.getTag()).TableControls().add(table);
	}

	/**
	 * Creates a column of the table that is its parent, at its (one-based) layer
	 */
	private void createColumn(GuiCommand cmd) {
		// The parent table must be created first, since the column's manager is taken from the
		// mapped table.
		TableControl table = (TableControl) ControlsMap.getInstance().object2Widget(cmd.parentObject);
		GuiMgControl columnControl = (GuiMgControl) cmd.obj;
		// getLayer is one-based, so layer 1 becomes column index 0.
		ColumnManager column = new ColumnManager(GuiUtils.getTableManager(table), columnControl, columnControl.getLayer() - 1);
		// The column is registered at row 0, so later commands for it find it there.
		ControlsMap.getInstance().add(columnControl, 0, column);
	}

	/**
	 * After its controls were created: gives the form and its containers their placement layouts
	 * and shows the form in its window
	 */
	private void initialFormLayout(GuiCommand cmd) {
		// The form must already be created and mapped; any other widget fails the cast.
		MyForm form = (MyForm) ControlsMap.getInstance().object2Widget(cmd.obj);
		createPlacementLayouts(form);
		// Only the window whose own form this is attaches it; a form on another window is laid out
		// but not attached here.
		if (form.getContext() instanceof EmptyWindow && ((EmptyWindow) form.getContext()).getForm() == form)
			((EmptyWindow) form.getContext()).attachForm();
	}

	private void createPlacementLayouts(ViewGroup container) {
		TagData tagData = (TagData) container.getTag();
		// A container that already has a placement layout keeps it, so a second pass replaces
		// nothing but still walks the children.
		if (tagData.PlacementLayout() == null) {
			// The layout gets a copy of the stored bounds, or an empty Rect when none were set, so
			// it cannot alter the Rect held in TagData.
			Rect bounds = (tagData.Bounds() != null) ? new Rect(tagData.Bounds()) : new Rect();
			tagData.PlacementLayout(new PlacementLayout(container, bounds, true));
		}
		// A form's children live in its inner container view, not directly in the form.
		ViewGroup children = (container instanceof MyForm) ? ((MyForm) container).getContainerView() : container;
		for (int i = 0; i < children.getChildCount(); i++) {
			View child = children.getChildAt(i);
			// The recursion reaches nested group boxes and subforms at any depth, e.g. a group
			// inside a subform inside the form.
			if ((child instanceof MgGroupBox || child instanceof Subform) && child.getTag() instanceof TagData)
				createPlacementLayouts((ViewGroup) child);
		}
	}

	/**
	 * A form has no status bar here: its message is shown for a moment over the form's window (the
	 * active window when no form is given)
	 */
	private void showStatusText(GuiCommand cmd) {
		// A null or unmapped cmd.obj gives no view, and the toast then uses the active window.
		Object form = ControlsMap.getInstance().object2Widget(cmd.obj);
		// Null, empty or whitespace-only text shows nothing.
		if (cmd.str != null && cmd.str.trim().length() > 0)
			Toast.makeText(form instanceof View ? ((View) form).getContext() : GlobalClass.GetApp().ActiveWindow, cmd.str, Toast.LENGTH_SHORT).show();
	}

	private void closeForm(GuiCommand cmd) {
		Object form = ControlsMap.getInstance().object2Widget(cmd.obj);
		// Only a form hosted by an EmptyWindow closes, by finishing that activity; other forms and
		// unmapped objects are ignored, and no mapping is removed here.
		if (form instanceof MyForm && ((MyForm) form).getContext() instanceof EmptyWindow)
			((EmptyWindow) ((MyForm) form).getContext()).finish();
	}

	private void disposeObject(GuiCommand cmd) {
		// The widget is looked up for the command's row, so disposing a row removes only that
		// row's widget.
		Object widget = ControlsMap.getInstance().object2Widget(cmd.obj, cmd.line);
		if (widget instanceof View) {
			View control = (View) widget;
			// The DISPOSED event is raised before unmapping, so a handler that reads the view's
			// MapData still finds it.
			HandlerBase.handleEventByControlHandler(HandlerBase.EventType.DISPOSED, control, null);
			// This clears both directions, but removes the forward entry only while it still
			// points at this view.
			ControlsMap.getInstance().removeMapData(control);
			if (control.getParent() instanceof ViewGroup)
				((ViewGroup) control.getParent()).removeView(control);
		} else if (widget instanceof LogicalControl) {
			((LogicalControl) widget).Dispose();
			// ControlsMap holds only a forward entry for a non-view, so nothing else needs
			// removing.
			ControlsMap.getInstance().remove((GuiMgControl) cmd.obj, cmd.line);
		}
	}

	/**
	 * Applies a property command to a logical control (a table cell, a column, a line)
	 */
	private void setLogicalControlProperty(LogicalControl logicalControl, GuiCommand cmd) throws Exception {
		// Commands a logical control cannot take are ignored: type-specific cases check the
		// subclass first, and unknown types reach the default branch.
		switch (cmd.commandType) {
		case SET_TEXT:
			logicalControl.Text(cmd.str);
			break;
		case SET_VISIBLE:
			logicalControl.Visible(cmd.boolVal);
			break;
		case SET_BOUNDS:
			// The runtime sends x, y, width and height, but Rect wants right and bottom, e.g. x 10
			// with width 50 gives left 10 and right 60.
			logicalControl.setBounds(new Rect(cmd.x, cmd.y, cmd.x + cmd.width, cmd.y + cmd.height));
			break;
		case SET_PLACEMENT:
			// Placement is stored as x, y, width and height, unlike SET_BOUNDS, which converts to
			// right and bottom.
			logicalControl.placementData = new PlacementData(new Rectangle(cmd.x, cmd.y, cmd.width, cmd.height));
			break;
		case SET_ENABLE:
			logicalControl.Enabled(cmd.boolVal);
			break;
		case SET_FOREGROUND_COLOR:
			logicalControl.ForegroundColor((MgColor) cmd.value);
			break;
		case SET_BACKGROUND_COLOR:
			logicalControl.BackgroundColor((MgColor) cmd.value);
			break;
		case SET_FONT:
			// The runtime MgFont is resolved through FontsCache rather than built for each
			// command.
			logicalControl.Font(FontsCache.getInstance().get((MgFont) cmd.value));
			break;
		case SET_HORIZONTAL_ALIGNMENT:
			// cmd.number is the runtime's one-based alignment, e.g. 2 for CENTER; 0 throws in
			// forValue, and executeQueue logs it.
			GuiUtils.setContentAlignment(logicalControl,
					GuiUtils.getContentAligmentForSetHorAligment(logicalControl, GuiEnums.AlignmentTypeHori.forValue(cmd.number)));
			break;
		case SET_VERTICAL_ALIGNMENT:
			GuiUtils.setContentAlignment(logicalControl,
					GuiUtils.getContentAligmentForSetVerAligment(logicalControl, GuiEnums.AlignmentTypeVert.forValue(cmd.number)));
			break;
		case SET_MULTILINE:
			logicalControl.MultiLine(cmd.boolVal);
			break;
		case SET_PASSWORD_EDIT:
			logicalControl.PasswordEdit(cmd.boolVal);
			break;
		case SET_READ_ONLY:
			if (logicalControl instanceof LgText)
				((LgText) logicalControl).ReadOnly(cmd.boolVal);
			break;
		case SET_EDIT_DIALOG:
			if (logicalControl instanceof LgText)
				((LgText) logicalControl).setEditDialogEnabled(cmd.boolVal);
			break;
		case SET_ITEMS_LIST:
			if (logicalControl instanceof LgCombo)
				((LgCombo) logicalControl).setItemList((String[]) cmd.value);
			break;
		case SET_SELECTION_INDEX:
			if (logicalControl instanceof LgCombo)
				((LgCombo) logicalControl).setSelectionIdx(cmd.number);
			break;
		case SET_CHECKBOX_CHECKSTATE:
			if (logicalControl instanceof LgButtonBase)
				((LgButtonBase) logicalControl).setChecked(cmd.boolVal);
			break;
		case SET_IMAGE_FILE_NAME:
			// cmd.value carries the image style; the same call serves the non-button views in
			// setProperty.
			GuiUtils.SetImageToControl(GuiUtils.getImageFromFile(cmd.str), cmd.str, false, logicalControl, (GuiEnums.ImageStyle) cmd.value);
			break;
		case SET_FOCUS:
			logicalControl.setFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies a property command to the widget of the form or control
	 */
	private void setProperty(GuiCommand cmd) throws Exception {
		// A logical control takes priority; any other non-view widget, or none, ignores the
		// command.
		Object widget = ControlsMap.getInstance().object2Widget(cmd.obj, cmd.line);
		if (widget instanceof LogicalControl) {
			setLogicalControlProperty((LogicalControl) widget, cmd);
			return;
		}
		if (!(widget instanceof View))
			return;
		View control = (View) widget;

		switch (cmd.commandType) {
		case SET_TEXT:
			GuiUtils.setText(control, cmd.str);
			break;
		case SET_BOUNDS:
			// Converts width and height to right and bottom the same way as for logical controls.
			GuiUtils.setBounds(control, new Rect(cmd.x, cmd.y, cmd.x + cmd.width, cmd.y + cmd.height), false);
			break;
		case SET_PLACEMENT:
			((TagData) control.getTag()).PlacementData = new PlacementData(new Rectangle(cmd.x, cmd.y, cmd.width, cmd.height));
			break;
		case SET_VISIBLE:
			GuiUtils.setVisible(control, cmd.boolVal);
			break;
		case SET_ENABLE:
			GuiUtils.setEnabled(control, cmd.boolVal);
			break;
		case SET_READ_ONLY:
			// A view of another type throws ClassCastException here, which executeQueue logs
			// before moving to the next command.
			GuiUtils.setReadOnly((MgTextBox) control, cmd.boolVal);
			break;
		case SET_PASSWORD_EDIT:
			GuiUtils.setPasswordEdit((MgTextBox) control, cmd.boolVal);
			break;
		case SET_MULTILINE:
			GuiUtils.setMultiLine(control, cmd.boolVal);
			break;
		case SET_MULTILINE_ALLOW_CR:
			GuiUtils.setMultilineAllowCR((MgTextBox) control, cmd.boolVal);
			break;
		case SET_EDIT_DIALOG:
			((MgTextBox) control).setEditDialogEnabled(cmd.boolVal);
			break;
		case SET_FOREGROUND_COLOR:
			// Colors reach only views that implement the color interfaces; other views ignore
			// them.
			if (control instanceof IForeground)
				((IForeground) control).ForegroundColor((MgColor) cmd.value);
			break;
		case SET_BACKGROUND_COLOR:
			if (control instanceof IBackground)
				((IBackground) control).BackgroundColor((MgColor) cmd.value);
			break;
		case SET_FONT:
			GuiUtils.setFont(control, FontsCache.getInstance().get((MgFont) cmd.value));
			break;
		case SET_HORIZONTAL_ALIGNMENT:
			GuiUtils.setContentAlignment(control,
					GuiUtils.getContentAligmentForSetHorAligment(control, GuiEnums.AlignmentTypeHori.forValue(cmd.number)));
			break;
		case SET_VERTICAL_ALIGNMENT:
			GuiUtils.setContentAlignment(control,
					GuiUtils.getContentAligmentForSetVerAligment(control, GuiEnums.AlignmentTypeVert.forValue(cmd.number)));
			break;
		case SET_FOCUS:
			GuiUtils.setFocus(control);
			break;
		case SET_ITEMS_LIST:
			GuiUtils.setItemsList(control, (String[]) cmd.value);
			break;
		case SET_SELECTION_INDEX:
			GuiUtils.setSelect((MgComboBox) control, cmd.number);
			break;
		case SET_CHECKBOX_CHECKSTATE:
			GuiUtils.setCheckBoxCheckState((MgCheckBox) control, cmd.boolVal);
			break;
		case SET_IMAGE_FILE_NAME:
			// A button takes the file name as an image list; other views get the image loaded from
			// the file, with its style from cmd.value.
			if (control instanceof MgButton)
				GuiUtils.setImageList((Object) control, cmd.str);
			else
				GuiUtils.SetImageToControl(GuiUtils.getImageFromFile(cmd.str), cmd.str, false, control, (GuiEnums.ImageStyle) cmd.value);
			break;
		case SET_MIN_WIDTH:
			// The last argument picks the dimension: true for the width, false for the height.
			setMinSize(control, cmd.number, true, true);
			break;
		case SET_MIN_HEIGHT:
			setMinSize(control, cmd.number, true, false);
			break;
		case SET_ORIENTATION:
			GuiUtils.setOrientation((MyForm) control, (GuiEnums.ScreenOrientation) cmd.value);
			break;
		// Table commands reach the manager through the table view; a widget that is not a table
		// throws ClassCastException, which executeQueue logs.
		case SET_TABLE_ITEMS_COUNT:
			GuiUtils.getTableManager((TableControl) control).SetTableItemsCount(cmd.number);
			break;
		case REFRESH_TABLE:
			GuiUtils.getTableManager((TableControl) control).refreshPage();
			break;
		// The cast relies on the table having been created with UnlimitedItems behaviour, as
		// createTable does.
		case SET_TABLE_INCLUDES_FIRST:
			((TableManagerUnlimitedItems) GuiUtils.getTableManager((TableControl) control)).setIncludesFirst(cmd.boolVal);
			break;
		case SET_TABLE_INCLUDES_LAST:
			((TableManagerUnlimitedItems) GuiUtils.getTableManager((TableControl) control)).setIncludesLast(cmd.boolVal);
			break;
		case SET_SELECTED_ROW:
			GuiUtils.getTableManager((TableControl) control).setSelectedRow(cmd.number);
			break;
		case SET_ALTERNATE_COLOR:
			GuiUtils.getTableManager((TableControl) control).setAlternateColor((MgColor) cmd.value);
			break;
		// The row height goes to the table view itself, not to its manager.
		case SET_ROW_HEIGHT:
			((TableControl) control).setRowHeight(cmd.number);
			break;
		case OPEN_CONTEXT_MENU:
			// the long click is not raised as a press this time, so the view opens its context menu
			((IEventHandler) control).IgnoreMagicLongClick(true);
			// The ignore flag must be set first, because performLongClick runs the long-click
			// listener at once on this thread.
			control.performLongClick();
			break;
		default:
			break;
		}
	}

	// commands that the subclass implements for this platform
	public abstract void createMenu(GuiCommand cmd);
	public abstract void resetMenu(GuiCommand cmd);
	public abstract void createToolbar(GuiCommand cmd);
	/**
	 * Only setMenu may throw; execute passes the exception on to executeQueue, which logs it.
	 */
	public abstract void setMenu(GuiCommand cmd) throws Exception;
	public abstract void updateMenuVisibility(GuiCommand cmd);
	public abstract void setMenuEnable(GuiCommand cmd);
	public abstract void deleteToolbar(GuiCommand cmd);
	public abstract void deleteMenu(GuiCommand cmd);
	public abstract void deleteMenuItem(GuiCommand cmd);
	public abstract void createToolbarItem(GuiCommand cmd);
	public abstract void deleteToolbarItem(GuiCommand cmd);
	public abstract void createSBPane(GuiCommand cmd);
	public abstract void setSBPaneWidth(GuiCommand cmd);
	public abstract void setDefaultButton(GuiCommand cmd);
	public abstract void setTooltip(GuiCommand cmd);
	public abstract void setIconFileName(GuiCommand cmd);
	public abstract void executeLayout(GuiCommand cmd);
	public abstract void setLinesVisible(GuiCommand cmd);
	public abstract void setStartupPosition(GuiCommand cmd);
	public abstract void createTreeNode(GuiCommand cmd);
	public abstract void moveTreeNode(GuiCommand cmd);
	public abstract void setExpanded(GuiCommand cmd);
	public abstract void setChildrenRetrieved(GuiCommand cmd);
	public abstract void deleteTreeNode(GuiCommand cmd);
	public abstract void showFullRow(GuiCommand cmd);
	public abstract void showButtons(GuiCommand cmd);
	public abstract void hotTrack(GuiCommand cmd);
	/**
	 * setProperty passes cmd.number as sentSize and always passes updateMinSizeInfo as true.
	 */
	public abstract void setMinSize(View control, int sentSize, boolean updateMinSizeInfo, boolean setWidth);
}
