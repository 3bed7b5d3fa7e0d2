/*
 * Routes form-level events from Android views to the runtime through one shared instance.
 * addHandler sends long clicks to the inherited onLongClick handling. handleEvent finds the
 * GuiMgForm registered for the sender in ControlsMap. It reports close, dispose and resize to
 * Events, and runs the placement layout stored in the view's tag. It then always forwards the
 * event, with the same map data, to DefaultHandler.
 */
package com.torrazo.unipaas.gui.low;

import android.os.Handler;
import android.view.View;

import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.Events;
import com.quavatia.custom.views.FormBase;
import com.quavatia.custom.views.MyForm;
import com.quavatia.custom.views.Subform;

public class FormHandler extends HandlerBase {

  private static FormHandler _instance;

  /**
   * Created lazily on the first call, then the same instance is returned.
   */
  public static FormHandler getInstance() {
    if (_instance == null)
      _instance = new FormHandler();

    return _instance;
  }

  private FormHandler() {
  }

  public void addHandler(View control) {
    control.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return FormHandler.this.onLongClick(v);
      }
    });
  }

  @Override
  public void handleEvent(EventType type, Object sender, Object e) {
    GuiMgForm guiMgForm = null;
    // A sender with no registered map data leaves guiMgForm null, and that null is what Events
    // receives.
    MapData mapData = ControlsMap.getInstance().getMapData(sender);

    if (mapData != null) {
      guiMgForm = mapData.getForm();
    }
    // Every sender must be a FormBase, or this cast throws before any case runs.
    FormBase form = (FormBase) sender;

    switch (type) {

      case CLOSING:
        Events.OnFormClose(guiMgForm);
        break;

      case DISPOSED:
        Events.OnDispose(guiMgForm);
        break;

      case PLACEMENT_LAYOUT: {
        // The view's tag must hold a TagData, which carries the layout for this form.
        PlacementLayout placementLayout = ((TagData) ((View) sender).getTag()).PlacementLayout();
        if (placementLayout != null) {
          placementLayout.layout(sender, e);
        } else {
          if (sender instanceof MyForm) {
            // no placement layout yet: retry the layout after a short delay
            final MyForm myform = (MyForm) sender;
            // The Handler posts to the calling thread's looper. The event re-enters handleEvent
            // every 100 ms with a null argument until a layout exists, and each attempt also
            // reaches DefaultHandler.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                getInstance().handleEvent(EventType.PLACEMENT_LAYOUT, myform, null);
              }
            }, 100);
          } else if (sender instanceof Subform) {
            ((Subform) sender).layoutSuspended = true;
          }
        }
      }
      break;

      case RESIZE_END:
        // This is a reference comparison, so resizes of inactive forms are not reported to the
        // runtime.
        if (GuiUtils.getActiveForm() == form) {
          Events.OnWindowResize(guiMgForm);
        }
        break;

      default:
        break;
    }

    // Runs after every case, including the default, so the common handling always follows the
    // form-specific step.
    DefaultHandler.getInstance().handleEvent(type, sender, e, mapData);
  }

}
