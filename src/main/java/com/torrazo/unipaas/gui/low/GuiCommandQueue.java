/*
 * Supplies this platform's handlers for queued GuiCommand operations through a single instance,
 * which runs init() when it is first created. The menu and toolbar operations assert false, and
 * the status-bar, tree and layout operations have empty bodies. Only setMinSize changes a view,
 * and it does so only for MyForm. Clone always throws, so the instance is never copied through it.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.util.Misc;
import com.quavatia.custom.views.MyForm;

public class GuiCommandQueue extends GuiCommandQueueBase {
  private static GuiCommandQueue _instance;

  private GuiCommandQueue() {
    // init() runs before getInstance first returns, so callers always receive an initialized
    // queue.
    init();
  }

  public static GuiCommandQueue getInstance() {
    if (_instance == null)
      _instance = new GuiCommandQueue();

    return _instance;
  }

  public Object Clone() throws Exception {
    // Always throws, whatever the state of the queue.
    throw new Exception("CloneNotSupportedException");
  }

  /**************************************************************************************/
  /*******************************
   * Methods for handling menu
   ******************************/
  /**************************************************************************************/

  public void createMenu(GuiCommand cmd) {
    // With assertions enabled, this and the other menu and toolbar handlers throw an
    // AssertionError carrying the method's name. With assertions off they return without effect.
    assert (false) : "createMenu";
  }

  @Override
  public void resetMenu(GuiCommand cmd) {
    assert (false) : "resetMenu";
  }

  @Override
  public void createToolbar(GuiCommand cmd) {
    assert (false) : "createToolbar";
  }

  @Override
  public void setMenu(GuiCommand cmd) throws Exception {
    // cmd.obj must be a GuiMgForm, or the cast throws before the assertion is reached.
    GuiMgForm form = (GuiMgForm) cmd.obj;
    try {
      assert (false) : "setMenu";
    } catch (Exception ex) {
      Misc.WriteStackTrace(ex, System.err);
      throw ex;
    }
  }

  @Override
  public void updateMenuVisibility(GuiCommand cmd) {
    assert (false) : "updateMenuVisibility";
  }

  public void setMenuEnable(GuiCommand cmd) {
    MenuReference menuRef = (MenuReference) cmd.obj;

  }

  @Override
  public void deleteToolbar(GuiCommand cmd) {
    assert (false) : "deleteToolbar";
  }

  @Override
  public void deleteMenu(GuiCommand cmd) {
    assert (false) : "deleteMenu";
  }

  @Override
  public void deleteMenuItem(GuiCommand cmd) {
    assert (false) : "deleteMenuItem";
  }

  /**
   * add Tool Bar Item Currently not supported in Mobile.
   */
  @Override
  public void createToolbarItem(GuiCommand cmd) {
    assert (false) : "createToolbarItem";
  }

  /**
   * Currently not supported in Mobile.
   */
  @Override
  public void deleteToolbarItem(GuiCommand cmd) {
    assert (false) : "deleteToolbarItem";
  }

  /**************************************************************************************/
  /*******************************
   * Methods for handling Status-bar
   ******************************/
  /**************************************************************************************/

  public void createSBPane(GuiCommand cmd) {
  }

  /**
   * This and the following setters have empty bodies, so their commands are accepted and have no
   * visible effect.
   */
  @Override
  public void setDefaultButton(GuiCommand cmd) {
  }

  @Override
  public void setTooltip(GuiCommand cmd) {
  }

  @Override
  public void setMinSize(android.view.View control, int sentSize, boolean updateMinSizeInfo, boolean setWidth) {

    // Only MyForm controls take a minimum size. For example, sentSize 320 with setWidth true calls
    // setMinimumWidth(320), and with setWidth false it calls setMinimumHeight(320).
    if (control instanceof MyForm) {
      if (setWidth)
        control.setMinimumWidth(sentSize);
      else
        control.setMinimumHeight(sentSize);
    }
  }

  @Override
  public void setIconFileName(GuiCommand cmd) {
  }

  @Override
  public void executeLayout(GuiCommand cmd) {
  }

  @Override
  public void setLinesVisible(GuiCommand cmd) {
  }

  @Override
  public void setStartupPosition(GuiCommand cmd) {
  }

  @Override
  public void setSBPaneWidth(GuiCommand cmd) {
  }

  /**
   * The tree-node commands from here on also do nothing on this platform.
   */
  @Override
  public void createTreeNode(GuiCommand cmd) {
  }

  @Override
  public void moveTreeNode(GuiCommand cmd) {
  }

  @Override
  public void setExpanded(GuiCommand cmd) {
  }

  @Override
  public void setChildrenRetrieved(GuiCommand cmd) {
  }

  @Override
  public void deleteTreeNode(GuiCommand cmd) {
  }

  @Override
  public void showFullRow(GuiCommand cmd) {
  }

  @Override
  public void showButtons(GuiCommand cmd) {
  }
  
  @Override
  public void hotTrack(GuiCommand cmd) {
  }

}
