/*
 * Handles touch on MgGroupBox views through one shared instance. It reports a finger lift as a
 * MOUSE_DOWN event and passes every event on to DefaultContainerHandler.
 */
package com.torrazo.unipaas.gui.low;

import android.view.MotionEvent;
import android.view.View;

import com.quavatia.custom.views.MgGroupBox;

public class GroupHandler extends HandlerBase {

  private static GroupHandler _instance;

  public static GroupHandler getInstance() {
    if (_instance == null)
      _instance = new GroupHandler();

    return _instance;
  }

  private GroupHandler() {
  }

  public void addHandler(MgGroupBox group) {
    group.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is reported, and it is reported as MOUSE_DOWN.
        if (event.getAction() == MotionEvent.ACTION_UP)
          handleEvent(EventType.MOUSE_DOWN, v, event);
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
      }
    });
  }

  @Override
  public void handleEvent(EventType type, Object sender, Object e) {
    DefaultContainerHandler.getInstance().handleEvent(type, sender, e);
  }

}
