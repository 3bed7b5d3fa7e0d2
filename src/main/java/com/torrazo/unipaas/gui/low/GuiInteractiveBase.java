/*
 * Runs GUI queries and actions on the GUI thread for callers on another thread, and hands their
 * results back through instance fields. Each public command method stores a CommandType and its
 * inputs, then passes the shared GuiInteractiveBaseRun runnable to GUIMain's invoke and reads the
 * results once invoke returns. The runnable first drains the GuiCommandQueue so pending GUI
 * changes are applied, then dispatches to an on* handler and finally sets GUIMain.Finished and
 * notifies GuiMutex. Message box, camera, gallery, location and activity creation also wait on a
 * mutex held by the application object; for location, a timeout task can release that wait.
 * Subclasses supply the browser text, browser script and message box handlers.
 */
package com.torrazo.unipaas.gui.low;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.richclient.util.HandleFiles;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.env.MgFont;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.MgPoint;
import com.torrazo.unipaas.gui.MgRectangle;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.management.gui.MgFormBase;
import com.torrazo.unipaas.util.DeviceConfiguration;
import com.torrazo.unipaas.util.ProcessLauncher;
import com.torrazo.util.Misc;
import com.quavatia.custom.views.Control;
import com.quavatia.custom.views.MgTextBox;
import com.quavatia.custom.views.MgWebBrowser;
import com.quavatia.custom.views.TransparentProgressDialog;
import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

// Base class for all interactive commands, provides the common mechanism for invoking interactive GUI actions in a separate UI thread.
public abstract class GuiInteractiveBase {

  // define all types of gui interactive commands
  private enum CommandType {
    /**
     * A constant with no case in GuiInteractiveBaseRun goes to the default branch there, so it
     * runs no handler but still signals completion to the waiting caller.
     */
    GET_FONT_METRICS, 
    GET_RESOLUTION, 
    GET_BOUNDS, 
    GET_DESKTOP_BOUNDS, 
    GET_VALUE, 
    SET_BROWSER_TEXT, 
    GET_BROWSER_TEXT, 
    BROWSER_EXECUTE, 
    GET_TOP_INDEX, 
    MESSAGE_BOX, 
    DIRECTORY_DIALOG_BOX, 
    GET_CLIENT_BOUNDS, 
    GET_BOUNDS_RELATIVE_TO, 
    SET_EDIT_TEXT, 
    SET_SELECTION, 
    GET_SELECTION, 
    GET_CARET_POS, 
    CLIPBOARD_GET_CONTENT, 
    CLIPBOARD_SET_CONTENT, 
    CLIPBOARD_PASTE, 
    POST_KEY_EVENT, 
    SET_CURSOR, 
    SET_CURRENT_CURSOR, 
    GET_CURRENT_CURSOR, 
    CHECK_AUTO_WIDE, 
    DISPOSE_ALL_FORMS, 
    GET_ROWS_IN_PAGE, 
    IS_LAST_ROW_PARTIALLY_VISIBLE, 
    FILE_OPEN_DIALOG_BOX, 
    FILE_SAVE_DIALOG_BOX, 
    CREATE_DIALOG, 
    OPEN_DIALOG, 
    CLOSE_DIALOG, 
    ENABLE_FORMS, 
    SET_GET_SUGGESTED_VALUE_FOR_CHOICE_CONTROL_ON_TAGDATA, 
    REFLECTION_INVOKE, 
    REFLECTION_SET, 
    GET_LAST_WINDOW_STATE, 
    GET_FRAMES_BOUNDS, 
    GET_LINKED_PARENT_IDX, 
    GET_FORM_BOUNDS, 
    GET_COL_LAYER, 
    GET_COL_WIDTH, 
    GET_FORM_HANDLE, 
    GET_CTRL_HANDLE, 
    POINT_TO_CLIENT, 
    GET_DROPPED_DATA, 
    GET_DROPPED_POINT, 
    GET_DROPPED_SELECTION, 
    DROP_FORMAT_SUPPORTED, 
    GET_IS_BEGIN_DRAG, 
    SET_MARKED_TEXT_ON_RICH_EDIT, 
    SEND_IME_MSG, 
    CAN_FOCUS, 
    INVOKE_OSCOMMAND, 
    GET_SELECTED_INDICE, 
    SET_SUGGESTED_VALUE, 
    OPEN_CAMERA, 
    OPEN_GALLERY, 
    GET_LOCATION, 
    CREATE_ACTIVITY, 
    CREATE_FORM, 
    GET_DEVICE_CONFIG;

    /**
     * The value is the ordinal, so it depends on declaration order: inserting a constant shifts
     * the value of every constant after it.
     */
    public int getValue() {
      return this.ordinal();
    }

    /**
     * Indexes values() directly, so only 0 to 62 are valid for the 63 constants; 63 or a negative
     * value throws ArrayIndexOutOfBoundsException.
     */
    public static CommandType forValue(int value) {
      return values()[value];
    }
  }

  /**
   * Every public command method writes its inputs into these single-slot fields, runs
   * GuiInteractiveBaseRun on the GUI thread, and reads its results back from the same fields.
   * Calls on one instance therefore must not overlap, and each caller must finish reading before
   * the next command starts. Only browserExecute without sync runs its own handler, which keeps
   * the inputs it was given.
   */
  private CommandType _commandType; // Set command type to specify the command to be executed
  /**
   * Carries the font for GET_FONT_METRICS and the queried object for GET_RESOLUTION; other
   * commands pass their control in _obj2.
   */
  private Object _obj1;
  protected Object _obj2;
  /**
   * _x and _y carry float coordinates or selection start and end in both directions; callers cast
   * them to int, which truncates, so 12.9 becomes 12.
   */
  private float _x;
  private float _y;
  private int _intVal1;
  /**
   * Row number passed with the control to ControlsMap.object2Widget, so that a control repeated in
   * table rows resolves to one row's widget.
   */
  private int _line;
  protected boolean _boolVal1;
  protected boolean _boolVal2;
  protected boolean _setValue;
  private String _str;
  private Object[] _parameters;
  private DeviceConfiguration _deviceConfiguration;
  protected MgValue _mgValue;
  protected Rect _rect;
  private boolean _executeCommandsQueue = true; // by default execute the commands queue

  /**
   * The handler looks up the widget for _obj2 and measures mgFont on it; if no widget is mapped,
   * fontSize receives whatever _x and _y held from an earlier command.
   */
  public void getFontMetrics(MgFont mgFont, Object obj, MgPoint fontSize) {
    _commandType = CommandType.GET_FONT_METRICS;

    _obj1 = mgFont;
    _obj2 = obj;

    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    fontSize.x = (int) _x;
    fontSize.y = (int) _y;
  }

  /**
   * Unlike most commands, the queried object goes in _obj1, because onGetResolution looks up the
   * widget through _obj1.
   */
  public MgPoint getResolution(Object obj) {
    _commandType = CommandType.GET_RESOLUTION;

    _obj1 = obj;

    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return new MgPoint((int) _x, (int) _y);
  }

  /**
   * onBounds leaves a rectangle in _rect, which is converted to position and size; Rect(10, 20,
   * 110, 70) gives x 10, y 20, width 100, height 50.
   */
  public void getBounds(Object obj, MgRectangle rect) {
    _commandType = CommandType.GET_BOUNDS;
    _obj2 = obj;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    rect.x = _rect.left;
    rect.y = _rect.top;
    rect.width = _rect.width();
    rect.height = _rect.height();
  }

  public int getFormHandle(GuiMgForm guiMgForm) {
    _commandType = CommandType.GET_FORM_HANDLE;
    _obj2 = guiMgForm;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _intVal1;
  }

  public int getCtrlHandle(GuiMgControl guiMgControl, int line) {
    _commandType = CommandType.GET_CTRL_HANDLE;
    _obj2 = guiMgControl;
    _line = line;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _intVal1;
  }

  /**
   * The cursor is passed as its int value and turned back into an MgCursors by onSetCursor, which
   * sets boolVal to true once the filter has applied it.
   */
  public boolean setCursor(GuiEnums.MgCursors shape) {

    _commandType = CommandType.SET_CURSOR;
    _intVal1 = shape.getValue();
    _mgValue = new MgValue();
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);

    return _mgValue.boolVal;
  }

  /**
   * true maps to the arrow cursor and false to the wait cursor; the filter disables or enables the
   * forms to match, as the comment in onEnableForms says.
   */
  public void enableForms(boolean enable) {
    _commandType = CommandType.ENABLE_FORMS;
    _boolVal1 = enable;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
  }

  public void setGetSuggestedValueOfChoiceControlOnTagData(GuiMgControl ctrl, int line, boolean retSuggestedValue) {
    _commandType = CommandType.SET_GET_SUGGESTED_VALUE_FOR_CHOICE_CONTROL_ON_TAGDATA;
    _obj2 = ctrl;
    _line = line;
    _boolVal1 = retSuggestedValue;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
  }

  /**
   * A fresh MgValue is created before invoke so that onValue writes into this call's object; the
   * returned string comes from GuiUtils.getValue on the widget found for control and row.
   */
  public String getValue(Object obj, int line) {
    _commandType = CommandType.GET_VALUE;
    _obj2 = obj;
    _line = line;
    _mgValue = new MgValue();
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _mgValue.str;
  }

  public boolean setBrowserText(GuiMgControl browserControl, String text) {
    _commandType = CommandType.SET_BROWSER_TEXT;
    _obj2 = browserControl;
    _mgValue = new MgValue();
    // Only one leading question mark is removed, so "?<b>x</b>" is loaded as "<b>x</b>" and "??a"
    // as "?a".
    _mgValue.str = text.startsWith("?") ? text.substring(1) : text;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _mgValue.boolVal;
  }

  public String getBrowserText(GuiMgControl browserControl) {
    _commandType = CommandType.GET_BROWSER_TEXT;
    _obj2 = browserControl;
    _mgValue = new MgValue();
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _mgValue.str;
  }

  /**
   * The handler reads the top index from the ItemsManager of the table's widget; if no widget is
   * mapped, _intVal1 keeps its earlier value.
   */
  public int getTopIndex(GuiMgControl tablecontrol) {
    _commandType = CommandType.GET_TOP_INDEX;
    _obj2 = tablecontrol;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _intVal1;
  }

  public void browserExecute(GuiMgControl browserControl, String text, boolean syncExec, String language) {
    _commandType = CommandType.BROWSER_EXECUTE;
    _obj2 = browserControl;
    _mgValue = new MgValue();
    _mgValue.str = text;
    _mgValue.obj = language;
    // With syncExec false the caller returns at once and may start another command before the
    // handler runs. The handler then runs with the inputs given here, puts back the fields as the
    // next command set them, and signals no completion, as nobody waits for it.
    if (syncExec)
      GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    else {
      // The MgValue of this call is captured in a local, because _mgValue can be replaced by the
      // next command before the deferred runnable runs.
      final MgValue mgValue = _mgValue;
      GUIMainClass.GUIMain.getInstance().beginInvoke(new Runnable() {
        @Override
        public void run() {
          // The queue is drained here as well because this runnable does not go through
          // GuiInteractiveBaseRun.
          GuiCommandQueue.getInstance().Method.run(); // empty the commands queue
          Object obj2 = _obj2;
          MgValue nextMgValue = _mgValue;
          _obj2 = browserControl;
          _mgValue = mgValue;
          onBrowserExecute();
          _obj2 = obj2;
          _mgValue = nextMgValue;
        }
      });
    }
  }

  /**
   * Shows a message box and blocks until it is answered; the button result is read from
   * _mgValue.number after the wait ends.
   */
  public int messageBox(GuiMgForm topMostForm, String title, String msg, int style) {
    GlobalClass.GetApp().getFilter();
    // The message mutex is held while the fields are set and the command is invoked; wait()
    // releases it, so the thread that notifies can take it once the answer is ready.
    synchronized (GlobalClass.GetApp().g_MessageMutex) {
      _commandType = CommandType.MESSAGE_BOX;
      _mgValue = new MgValue();

      _obj2 = topMostForm;

      _mgValue.title = title;
      // A null message becomes an empty string, so the dialog never receives null text.
      _mgValue.str = (msg == null ? "" : msg);
      _mgValue.style = style;

      // Tables are refreshed before the dialog is shown and the calling thread is blocked.
      Events.refreshTables();

      GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);

      try {
        // If the wait is interrupted, the stack trace is printed and _mgValue.number is still
        // returned as it stands.
        GlobalClass.GetApp().g_MessageMutex.wait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return _mgValue.number;
  }

  /**
   * Launches an OS command on the GUI thread; show travels in _mgValue.number and the handler
   * overwrites that slot with the launcher's result, while str is replaced by the error message.
   */
  public int invokeOS(String osCommand, boolean wait, int show, RefObject<String> errMsg) {

    _commandType = CommandType.INVOKE_OSCOMMAND;
    _mgValue = new MgValue();
    _mgValue.str = osCommand;
    _mgValue.bool1 = wait;
    _mgValue.number = show;

    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    errMsg.argvalue = _mgValue.str;
    return _mgValue.number;

  }

  /**
   * The text is written into the row's text box with magic text processing switched off; for a
   * logical control, the logical control's Text is also set.
   */
  public boolean setEditText(GuiMgControl control, int line, String text) {
    _commandType = CommandType.SET_EDIT_TEXT;
    _obj2 = control;
    _line = line;
    _mgValue = new MgValue();
    _mgValue.str = text;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _mgValue.boolVal;
  }

  /**
   * Start and end travel in _x and _y; onSetSelection treats an end of -1 as end of text and
   * clamps both values to the text length.
   */
  public void setSelection(GuiMgControl control, int line, int start, int end, int caretPos) {
    _commandType = CommandType.SET_SELECTION;
    _obj2 = control;
    _line = line;
    _x = start;
    _y = end;
    _mgValue = new MgValue();
    _mgValue.number = caretPos;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
  }

  /**
   * The handler casts the widget to Control and hands it to GuiUtils along with the suggested
   * value; a widget that is not a Control throws ClassCastException.
   */
  public void setSuggestedValue(GuiMgControl control, String suggestedValue) {
    _commandType = CommandType.SET_SUGGESTED_VALUE;
    _obj2 = control;
    _line = 0; // the control's widget, not the row of an earlier command
    _mgValue = new MgValue();
    _mgValue.str = suggestedValue;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
  }

  public int caretPosGet(GuiMgControl control, int line) {
    _commandType = CommandType.GET_CARET_POS;
    _obj2 = control;
    _line = line;
    _mgValue = new MgValue();
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _mgValue.number;
  }

  /**
   * Fills point.x and point.y with the selection start and end; if the widget has no text control,
   * point receives the previous _x and _y.
   */
  public void selectionGet(GuiMgControl control, int line, MgPoint point) {
    _commandType = CommandType.GET_SELECTION;
    _obj2 = control;
    _line = line;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    point.x = (int) _x;
    point.y = (int) _y;
  }

  /**
   * An exception from invoke is logged rather than thrown, and the method then returns whatever
   * _mgValue.str holds.
   */
  public String clipboardRead() {
    _commandType = CommandType.CLIPBOARD_GET_CONTENT;
    _mgValue = new MgValue();
    try {
      GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    } catch (Exception e) {
      Events.writeErrorToLog("clipboardRead: " + e.getMessage());
    }
    return _mgValue.str;
  }

  public void clipboardPaste(GuiMgControl control, int line) {
    _commandType = CommandType.CLIPBOARD_PASTE;
    _obj2 = control;
    _line = line;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
  }

  public void postKeyEvent(GuiMgControl control, int line, String keys, boolean PostChar) {
    _commandType = CommandType.POST_KEY_EVENT;
    _obj2 = control;
    _line = line;
    _mgValue = new MgValue();
    _mgValue.str = keys;
    _boolVal1 = PostChar;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
  }

  /**
   * The handler passes the widget's current value to GuiUtils.checkAutoWide, along with the text
   * control and the lenCheck flag carried in _boolVal1.
   */
  public void checkAutoWide(GuiMgControl guiMgControl, int line, boolean lenCheck) {
    _commandType = CommandType.CHECK_AUTO_WIDE;
    _obj2 = guiMgControl;
    _line = line;
    _boolVal1 = lenCheck;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
  }

  /**
   * Handled on the GUI thread by GUIMain.disposeAllForms.
   */
  public void disposeAllForms() {
    _commandType = CommandType.DISPOSE_ALL_FORMS;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
  }

  /**
   * Reads the page row count from the ItemsManager of the control's widget; if no widget is
   * mapped, _intVal1 keeps its earlier value.
   */
  public int getRowsInPage(GuiMgControl control) {
    _commandType = CommandType.GET_ROWS_IN_PAGE;
    _obj2 = control;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _intVal1;
  }

  public int getLinkedParentIdx(GuiMgControl frameset) {
    _commandType = CommandType.GET_LINKED_PARENT_IDX;
    _obj2 = frameset;

    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _intVal1;
  }

  /**
   * Shares onBounds with GET_BOUNDS and returns the _rect reference itself rather than position
   * and size fields.
   */
  public Rect getFormBounds(GuiMgForm guiMgForm) {
    _commandType = CommandType.GET_FORM_BOUNDS;
    _obj2 = guiMgForm;

    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _rect;
  }

  // get resource (content of picture)
  public String openCamera() {
    // onOpenCamera publishes _mgValue as the application's g_mg_value before it starts the capture
    // activity; after the camera mutex is notified, str is returned.
    synchronized (GlobalClass.GetApp().g_CameraMutex) {
      _commandType = CommandType.OPEN_CAMERA;
      _mgValue = new MgValue();
      GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
      try {
        GlobalClass.GetApp().g_CameraMutex.wait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return _mgValue.str;
  }

  // get resource (content of picture)
  public String openGallery() {
    // Same wait pattern as openCamera, on the gallery mutex, with request code 1 in place of 0.
    synchronized (GlobalClass.GetApp().g_GalleryMutex) {
      _commandType = CommandType.OPEN_GALLERY;
      _mgValue = new MgValue();
      GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
      try {
        GlobalClass.GetApp().g_GalleryMutex.wait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return _mgValue.str;
  }

  // stops the location updates and releases the waiting thread
  Runnable locationRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (GlobalClass.GetApp().g_LocationMutex) {
        GlobalClass.GetApp().g_locManager.removeUpdates(GlobalClass.GetApp().locationListener);
        GlobalClass.GetApp().g_LocationMutex.notify();
      }
    }
  };

  // get the current location, waiting up to 10 seconds for an update
  public Location getLocation(boolean forceNetwork) {
    // The flag stays true for the whole request, from before the listener is registered until the
    // result is read.
    GlobalClass.GetApp().getLocationInProgress = true;
    // One single-thread executor per call carries only the timeout task and is shut down before
    // returning.
    ScheduledThreadPoolExecutor locationExecutor = new ScheduledThreadPoolExecutor(1);
    ScheduledFuture<?> locationSchedule = null;
    synchronized (GlobalClass.GetApp().g_LocationMutex) {
      _commandType = CommandType.GET_LOCATION;
      _mgValue = new MgValue();
      _boolVal1 = forceNetwork;
      GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
      try {
        // The timeout is scheduled while the mutex is held, so its notify cannot run before wait()
        // releases the lock and is therefore not lost.
        locationSchedule = locationExecutor.schedule(locationRunnable, 10000, TimeUnit.MILLISECONDS);
        GlobalClass.GetApp().g_LocationMutex.wait();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // When an update arrived first, the pending timeout is cancelled so that it cannot remove the
    // listener after this call has returned.
    if (!locationSchedule.isDone())
      locationSchedule.cancel(true);
    locationExecutor.shutdown();

    GlobalClass.GetApp().getLocationInProgress = false;
    return _mgValue.location;
  }

  /**
   * The inputs are stored before the branch because both the CREATE_ACTIVITY and CREATE_FORM
   * handlers read _obj2, _boolVal1 and _boolVal2.
   */
  public void createForm(GuiMgForm guiMgForm, boolean isPopup, boolean showTitleBar) {
    _obj2 = guiMgForm;
    _boolVal2 = isPopup;
    _boolVal1 = showTitleBar;

    MgFormBase mgForm = (MgFormBase) guiMgForm;

    // Wait until create activity command finish
    if (!mgForm.getOpened() && (mgForm.getTask().isInteractive() || mgForm.getTask().isOpenWin())) {
      synchronized (GlobalClass.GetApp().g_CreateFormMutex) {
        _commandType = CommandType.CREATE_ACTIVITY;
        GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
        try {
          GlobalClass.GetApp().g_CreateFormMutex.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    // Runs after the activity wait, so the form is queued only once its activity creation has been
    // signalled.
    _commandType = CommandType.CREATE_FORM;
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);

  }

  /**
   * A fresh configuration object is created before invoke, and the handler fills its size, aspect
   * and density strings.
   */
  public DeviceConfiguration getDeviceConfiguration() {
    _commandType = CommandType.GET_DEVICE_CONFIG;
    _deviceConfiguration = new DeviceConfiguration();
    GUIMainClass.GUIMain.getInstance().invoke(GuiInteractiveBaseRun);
    return _deviceConfiguration;
  }

  // *************************************************************************************
  // event handlers
  // *************************************************************************************

  Runnable GuiInteractiveBaseRun = new Runnable() {
    @Override
    public void run() {

      // Draining the queue first applies pending GUI commands before this command reads or changes
      // widgets.
      if (_executeCommandsQueue)
        GuiCommandQueue.getInstance().Method.run(); // empty the commands queue

      switch (_commandType) {
      case GET_FONT_METRICS:
        onGetFontMetrics();
        break;
      case GET_RESOLUTION:
        onGetResolution();
        break;
      case GET_BOUNDS:
        onBounds();
        break;
      case GET_VALUE:
        onValue();
        break;
      case SET_BROWSER_TEXT:
        onSetBrowserText();
        break;
      case GET_BROWSER_TEXT:
        onGetBrowserText();
        break;
      case BROWSER_EXECUTE:
        onBrowserExecute();
        break;
      case GET_TOP_INDEX:
        onGetTopIndex();
        break;
      case MESSAGE_BOX:
        onMessageBox();
        break;
      case SET_EDIT_TEXT:
        onSetEditText();
        break;
      case SET_SELECTION:
        onSetSelection();
        break;
      case GET_SELECTION:
        onSelectionGet();
        break;
      case CLIPBOARD_GET_CONTENT:
        onClipboardRead();
        break;
      case CLIPBOARD_PASTE:
        onClipboardPaste();
        break;
      case POST_KEY_EVENT:
        onPostKeyEvent();
        break;
      case SET_CURSOR:
        onSetCursor();
        break;
      case ENABLE_FORMS:
        onEnableForms();
        break;
      case CHECK_AUTO_WIDE:
        onCheckAutoWide();
        break;
      case DISPOSE_ALL_FORMS:
        onDisposeAllForms();
        break;
      case GET_ROWS_IN_PAGE:
        onGetRowsInPage();
        break;
      case GET_CTRL_HANDLE:
        onGetCtrlHandle();
        break;
      case GET_FORM_BOUNDS:
        // Form bounds use the same handler as control bounds, because onBounds resolves any mapped
        // object.
        onBounds();
        break;
      case INVOKE_OSCOMMAND:
        onInvokeOS();
        break;
      case SET_SUGGESTED_VALUE:
        onSetSuggestedValue();
        break;
      case OPEN_CAMERA:
        onOpenCamera();
        break;
      case OPEN_GALLERY:
        onOpenGallery();
        break;
      case GET_LOCATION:
        onGetLocation();
        break;
      case CREATE_ACTIVITY:
        onCreateActivity();
        break;
      case CREATE_FORM:
        onCreateForm();
        break;
      case GET_DEVICE_CONFIG:
        onGetDeviceConfiguration();
        break;
      default:
        break;
      }

      // signal to main thread that the command finished
      synchronized (GUIMainClass.GUIMain.GuiMutex) {
        // Finished is set and GuiMutex notified only when Finished is still false, so a second
        // signal for the same wait is dropped.
        if (!GUIMainClass.GUIMain.Finished) {
          GUIMainClass.GUIMain.Finished = true;
          try {
            GUIMainClass.GUIMain.GuiMutex.notify();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  };

  /**
   * The wait flag is inverted before it reaches ProcessLauncher.InvokeOS, and the stored show int
   * is converted back into an OSCommandShow.
   */
  public void onInvokeOS() {
    String osCommand = _mgValue.str;
    boolean wait = _mgValue.bool1;
    int show = _mgValue.number;
    RefObject<String> errMsg = new RefObject<String>(null);
    _mgValue.number = ProcessLauncher.InvokeOS(osCommand, !wait, GuiEnums.OSCommandShow.forValue(show), errMsg);
    _mgValue.str = errMsg.argvalue;
  }

  /** Translate button show mode to android mode */
  public int Mode2MsgBoxButtons(int mode) {
    int Style = 0;
    int buttonMode = mode & 0x0F;

    if (buttonMode == 2)
      Style = 2;
    else if (buttonMode == 1)
      Style = 1;
    else if (buttonMode == 5)
      Style = 5;
    else if (buttonMode == 4)
      Style = 4;
    else if (buttonMode == 3)
      Style = 3;

    return Style;
  }

  /** Translate message box icon to android mode */
  public int Mode2MsgBoxIcon(int mode) {
    int Icon = 0;
    int iconMode = mode & 0xF0;

    if (iconMode == 0x10)
      Icon = android.R.drawable.ic_delete;
    else if (iconMode == 0x20)
      Icon = android.R.drawable.ic_menu_help;
    else if (iconMode == 0x30)
      Icon = android.R.drawable.ic_dialog_alert;
    else if (iconMode == 0x40)
      Icon = android.R.drawable.ic_dialog_info;

    return Icon;
  }

  private void onDisposeAllForms() {
    GUIMainClass.GUIMain.getInstance().disposeAllForms();
  }

  /**
   * On a mapped widget, the point from GuiUtils.GetFontMetrics is stored in _x and _y for
   * getFontMetrics to read.
   */
  private void onGetFontMetrics() {
    View control = (View) ControlsMap.getInstance().object2Widget(_obj2);

    if (control != null) {
      Point pt = GuiUtils.GetFontMetrics(control, (MgFont) _obj1);

      _x = pt.x;
      _y = pt.y;
    }
  }

  private void onGetResolution() {
    View control = (View) ControlsMap.getInstance().object2Widget(_obj1);
    if (control != null) {
      PointF pt = GuiUtils.GetResolution(control);

      _x = pt.x;
      _y = pt.y;
    }
  }

  /**
   * Reads the selection through the widget's text control, or leaves _x and _y unchanged when the
   * widget has none.
   */
  private void onSelectionGet() {
    GuiMgControl guiMgCtrl = (GuiMgControl) _obj2;

    Object obj = ControlsMap.getInstance().object2Widget(guiMgCtrl, _line);

    TextView textCtrl = GuiUtils.getTextCtrl(obj);
    if (textCtrl != null) {
      _x = textCtrl.getSelectionStart();
      _y = textCtrl.getSelectionEnd();
    }
  }

  private void onValue() {
    Object control = ControlsMap.getInstance().object2Widget(_obj2, _line);
    _mgValue.str = GuiUtils.getValue(control);
  }

  /** Set editText in input control, without auto correction and special filter chars. */
  private void onSetEditText() {
    GuiMgControl guiMgCtrl = (GuiMgControl) _obj2;
    MgTextBox textCtrl = null;
    Object obj = ControlsMap.getInstance().object2Widget(guiMgCtrl, _line);
    if (obj instanceof MgTextBox)
      textCtrl = (MgTextBox) obj;
    else if (obj instanceof LogicalControl) {
      LogicalControl logicalControl = (LogicalControl) obj;
      // The editor is cast to MgTextBox; if getEditorControl returns null, only the logical
      // control's text is changed.
      textCtrl = (MgTextBox) logicalControl.getEditorControl();
      logicalControl.Text(_mgValue.str);
    }
    if (textCtrl != null) {
      // set the text
      textCtrl.setIgnoreMagicTextProcessing(true);
      textCtrl.setText(_mgValue.str);
      textCtrl.setIgnoreMagicTextProcessing(false);

    }

  }

  /**
   * The HTML is loaded with no base URL as text/html in UTF-8; boolVal is set only when the widget
   * is an MgWebBrowser.
   */
  public void onSetBrowserText() {
    Object obj = ControlsMap.getInstance().object2Widget(_obj2);
    if (obj instanceof MgWebBrowser) {
      ((MgWebBrowser) obj).loadDataWithBaseURL(null, _mgValue.str, "text/html", "utf-8", null);
      _mgValue.boolVal = true; // return true - TODO return true when success only
    }

  }

  /**
   * Implemented by subclasses, whose callers leave their inputs in _obj2 and _mgValue: str and obj
   * carry the script and language, while title, str and style carry the message box;
   * getBrowserText and messageBox read str and number back.
   */
  public abstract void onGetBrowserText();

  public abstract void onBrowserExecute();

  public abstract void onMessageBox();

  public void onSetSelection() {
    GuiMgControl mgCtrl = (GuiMgControl) _obj2;
    MgTextBox textCtrl = null;

    Object obj = ControlsMap.getInstance().object2Widget(mgCtrl, _line);
    if (obj instanceof MgTextBox)
      textCtrl = (MgTextBox) obj;
    else if (obj instanceof LogicalControl) {
      LogicalControl logicalControl = (LogicalControl) obj;
      textCtrl = (MgTextBox) logicalControl.getEditorControl();
    }
    if (textCtrl != null) {
      // An end of -1 means the end of the text. Start and end are clamped to the text length; for
      // example, start 8 on "hello" puts the caret at 5.
      if (_y == -1)
        _y = textCtrl.getText().length();
      if (_x > textCtrl.length())
        _x = textCtrl.length();
      if (_y > textCtrl.length())
        _y = textCtrl.length();
      textCtrl.setSelection((int) _x, (int) _y);
      // Called after the selection is set, so that GuiUtils can adjust the widget's event handling
      // for this control.
      GuiUtils.enableDisableEvents(textCtrl, mgCtrl);
    }
  }

  public void onSetSuggestedValue() {
    GuiMgControl guiMgCtrl = (GuiMgControl) _obj2;

    Object obj = ControlsMap.getInstance().object2Widget(guiMgCtrl, _line);
    GuiUtils.setSuggestedValueOfChoiceControlOnTagData((Control) obj, _mgValue.str);
  }

  /**
   * Assumes GuiUtils.getItemsManager returns an ItemsManager for any mapped widget; if it returns
   * null, the call throws NullPointerException.
   */
  public void onGetRowsInPage() {
    View control = (View) ControlsMap.getInstance().object2Widget(_obj2);
    if (control != null) {
      ItemsManager itemsManager = GuiUtils.getItemsManager(control);
      _intVal1 = itemsManager.getRowsInPage();
    }
  }

  public void onGetTopIndex() {
    View control = (View) ControlsMap.getInstance().object2Widget(_obj2);
    if (control != null) {
      ItemsManager itemsManager = GuiUtils.getItemsManager(control);
      _intVal1 = itemsManager.getTopIndex();

    }
  }

  // Get bounds of client area - in case of form take form bounds without caption (title bar and borders)
  public void getClientBounds() {
    View control = (View) ControlsMap.getInstance().object2Widget(_obj2);
    // When the control sits inside a form view, the form's bounds are measured instead of the
    // control's own.
    View form = GuiUtils.getForm(control);
    if (form != null)
      control = form;
    if (control != null) {
      Rect clientRect = new Rect();
      _rect = GuiUtils.getBounds(control);
      // For a ViewGroup the left and top from getBounds are kept and the size comes from the
      // drawing rectangle; bounds of 0,0,480,800 with a 480x760 drawing area give right 480 and
      // bottom 760.
      if (control instanceof ViewGroup) {
        control.getDrawingRect(clientRect);
        _rect.right = _rect.left + clientRect.width();
        _rect.bottom = _rect.top + clientRect.height();
      }
    }
  }

  public void onCheckAutoWide() {
    GuiMgControl guiMgCtrl = (GuiMgControl) _obj2;

    Object obj = ControlsMap.getInstance().object2Widget(guiMgCtrl, _line);

    TextView textCtrl = GuiUtils.getTextCtrl(obj);
    if (textCtrl != null)
      GuiUtils.checkAutoWide(guiMgCtrl, textCtrl, GuiUtils.getValue(obj));

  }

  void onClipboardRead() {
    // Uses the text-only android.text.ClipboardManager; an empty clipboard yields an empty string
    // rather than null.
    ClipboardManager clipboard = (ClipboardManager) GlobalClass.GetApp().getSystemService(GlobalClass.GetApp().CLIPBOARD_SERVICE);
    CharSequence clip = clipboard.getText();
    if (clip != null)
      _mgValue.str = clip.toString();
    else
      _mgValue.str = "";
  }

  // pastes as the user's paste does: a text box hands the paste to the runtime
  void onClipboardPaste() {
    TextView textCtrl = GuiUtils.getTextCtrl(ControlsMap.getInstance().object2Widget(_obj2, _line));
    if (textCtrl != null)
      textCtrl.onTextContextMenuItem(android.R.id.paste);
  }

  // for send characters entered by the user
  public void onPostKeyEvent() {
    // Requires a widget with a text control whose tag is a TagData; otherwise the tag access
    // throws.
    GuiMgControl guiMgCtrl = (GuiMgControl) _obj2;
    TextView textBox;

    Object obj = ControlsMap.getInstance().object2Widget(guiMgCtrl, _line);

    textBox = GuiUtils.getTextCtrl(obj);

    boolean supressKeyPressForRichEdit = false;

    // workaround to allow keypress of special chars
    ((TagData) textBox.getTag()).IgnoreKeyDown = true;
    if (supressKeyPressForRichEdit)
      ((TagData) textBox.getTag()).IgnoreKeyPress = true;

    // Only the "{BACKSPACE}" string sends a key, while any other string only sets IgnoreKeyDown on
    // the tag.
    if (_mgValue.str.equals("{BACKSPACE}")) {

      if (textBox instanceof MgTextBox) {
        // The runtime's own selection is applied to the widget before DEL, then copied back from
        // it; with both at 3 in "hello", DEL gives "helo" and a selection of 2.
        int Start = ((MgTextBox) textBox).SelStart();
        int End = ((MgTextBox) textBox).SelEnd();
        ((MgTextBox) textBox).setSelection(Start, End);
        ((MgTextBox) textBox).setIgnoreMagicTextProcessing(true);
        textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        ((MgTextBox) textBox).setIgnoreMagicTextProcessing(false);
        ((MgTextBox) textBox).SelStart(((MgTextBox) textBox).getSelectionStart());
        ((MgTextBox) textBox).SelEnd(((MgTextBox) textBox).getSelectionEnd());
      } else
        textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
  }

  public void onBounds() {
    Object ctrlObject = ControlsMap.getInstance().object2Widget(_obj2); // retrieve the desired GUI object

    if (ctrlObject != null) {
      if (ctrlObject instanceof View) {

        Rect savedBounds = GuiUtils.getSavedBounds((View) ctrlObject);
        View view = (View) ctrlObject;
        // Saved bounds are used when a saved rectangle exists. Otherwise the bounds are measured
        // from the view. If no widget is mapped, _rect is left as it was.
        if (savedBounds != null)
          _rect = savedBounds;
        else
          _rect = GuiUtils.getBounds((View) ctrlObject);
      } else if (ctrlObject instanceof LogicalControl)
        _rect = ((LogicalControl) ctrlObject).getRectangle().Bounds();
       
    }
  }

  /**
   * The int from setCursor is turned back into an MgCursors and applied through the application's
   * UI-blocking filter.
   */
  void onSetCursor() {
    GuiEnums.MgCursors cursorType;
    cursorType = GuiEnums.MgCursors.forValue(_intVal1);
    Filter uiBlockingManager = GlobalClass.GetApp().getFilter();
    uiBlockingManager.setCursor(cursorType);
    _mgValue.boolVal = true;

  }

  void onEnableForms() {
    // The UI-blocking manager disables the forms for a wait cursor and enables them for the arrow.
    GlobalClass.GetApp().getFilter().setCursor(_boolVal1 ? GuiEnums.MgCursors.ARROW : GuiEnums.MgCursors.WAITCURSOR);
  }

  /**
   * Must run on the GUI thread, as the assertion checks. Turning it on always shows a new dialog
   * and returns true, while turning it off returns true only when a stored dialog was dismissed
   * and cleared.
   */
  public boolean onSetSpinner(boolean on, long delayTime) {
    Assert.assertTrue(Misc.isGuiThread());

    boolean boolVal = false;

    if (on) {
      TransparentProgressDialog dialog = TransparentProgressDialog.show(GlobalClass.GetApp().ActiveWindow, delayTime);
      GlobalClass.GetApp().setProgressDialog(dialog);
      boolVal = true;
    } else {
      if (!on) {
        TransparentProgressDialog dialog = GlobalClass.GetApp().getProgressDialog();
        if (dialog != null) {
          dialog.dismiss();
          dialog.dispose();
          GlobalClass.GetApp().setProgressDialog(null);
          boolVal = true;
        }
      }
    }
    return boolVal;
  }

  private void onGetCtrlHandle() {

    Object objCtrl = ControlsMap.getInstance().object2Widget(_obj2, _line);
    if (objCtrl instanceof View) {
      View view = (View) objCtrl;
    }

  }

  // get resourc (content of picture)
  private void onOpenCamera() {
    // The capture is written to cameraDir/appName/camera.jpg in the external cache, and the old
    // file is deleted first so that an earlier picture is not read back.
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    String cacheFolder = GlobalClass.GetApp().getBaseContext().getExternalCacheDir().toString();
    String ProgDir = ClientManager.getInstance().getAppName();
    String fileName = cacheFolder + "/" + ProgDir + "/camera.jpg";

    HandleFiles.deleteFile(fileName); // Remove the old camera file
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(HandleFiles.getFile(fileName)));

    // The current MgValue is published before the activity starts, under request code 0;
    // openGallery uses request code 1.
    GlobalClass.GetApp().g_mg_value = _mgValue;
    GlobalClass.GetApp().ActiveWindow.startActivityForResult(intent, 0);
  }

  // get resource (content of picture)
  private void onOpenGallery() {
    // Asks for any image type through a chooser that has an empty title.
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    GlobalClass.GetApp().g_mg_value = _mgValue;
    GlobalClass.GetApp().ActiveWindow.startActivityForResult(Intent.createChooser(intent, ""), 1);
  }

  // request location updates
  private void onGetLocation() {

    // GPS is used when it is enabled and network is not forced; otherwise the network provider is
    // used, with minimum time and distance 0 so that every update is delivered.
    GlobalClass.GetApp().g_mg_value = _mgValue;
    boolean forceNetwork = _boolVal1;

    // Register the listener with the Location Manager to receive location updates
    // from GPS or Network provider
    if ((GlobalClass.GetApp().g_locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) && (forceNetwork == false))
      GlobalClass.GetApp().g_locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GlobalClass.GetApp().locationListener);
    else
      GlobalClass.GetApp().g_locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, GlobalClass.GetApp().locationListener);

  }

  /**
   * The popup and title-bar flags are passed as extras to EmptyWindow, which starts with no
   * animation from the active window.
   */
  private void onCreateActivity() {
    // Create the intent for the new activity
    Intent openWindow = new Intent(GlobalClass.GetApp().ActiveWindow, EmptyWindow.class);
    openWindow.putExtra("isPopup", _boolVal2);
    openWindow.putExtra("showTitleBar", _boolVal1);
    openWindow.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    GlobalClass.GetApp().ActiveWindow.startActivity(openWindow);

  }

  /**
   * Hands the form and both flags to GuiCommandQueue.createForm on the GUI thread.
   */
  private void onCreateForm() {
    GuiCommandQueue.getInstance().createForm((GuiMgForm) _obj2, _boolVal2, _boolVal1);
  }

  /**
   * Maps the layout size and long bits to strings, using " " for unknown values. Density is
   * bucketed by upper bounds: 0.75 gives ldpi, 1.0 mdpi, 1.5 hdpi, 2.0 xhdpi and 3.0 xxhdpi.
   */
  private void onGetDeviceConfiguration() {
    Configuration config = GlobalClass.GetApp().MainAct.getWindow().getContext().getResources().getConfiguration();
    int screenLayout = config.screenLayout;

    switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
    case Configuration.SCREENLAYOUT_SIZE_SMALL:
      _deviceConfiguration.ScreenSize = "small";
      break;
    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
      _deviceConfiguration.ScreenSize = "normal";
      break;
    case Configuration.SCREENLAYOUT_SIZE_LARGE:
      _deviceConfiguration.ScreenSize = "large";
      break;
    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
      _deviceConfiguration.ScreenSize = "xlarge";
      break;
    default:
      _deviceConfiguration.ScreenSize = " ";
      break;
    }

    switch (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
    case Configuration.SCREENLAYOUT_LONG_NO:
      _deviceConfiguration.ScreenAspect = "notlong";
      break;
    case Configuration.SCREENLAYOUT_LONG_YES:
      _deviceConfiguration.ScreenAspect = "long";
      break;
    default:
      _deviceConfiguration.ScreenAspect = " ";
      break;
    }
    // density dpi
    DisplayMetrics displayMetrics = GlobalClass.GetApp().MainAct.getWindow().getContext().getResources().getDisplayMetrics();

    if (displayMetrics.density <= 0.85)
      _deviceConfiguration.ScreenDPI = "ldpi";
    else if (displayMetrics.density <= 1.1)
      _deviceConfiguration.ScreenDPI = "mdpi";
    else if (displayMetrics.density <= 1.6)
      _deviceConfiguration.ScreenDPI = "hdpi";
    else if (displayMetrics.density <= 2.1)
      _deviceConfiguration.ScreenDPI = "xhdpi";
    else
      _deviceConfiguration.ScreenDPI = "xxhdpi";
  }
}
