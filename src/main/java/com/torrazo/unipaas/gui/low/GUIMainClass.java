/*
 * Starts the GUI layer and runs work on the Android UI thread. GUIMain is a lazily created
 * singleton: init installs a Filter on the application, then marks the base class initialized.
 * After init, beginInvoke posts a Runnable without waiting, while invoke blocks the caller on
 * GuiMutex until the action signals completion. resetInstance drops the singleton and relaxes
 * beginInvoke's initialization check until init runs again. All of this must be called on the GUI
 * thread.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.unipaas.Manager;
import com.torrazo.util.Misc;
import com.quavatia.myact.GlobalClass;

import junit.framework.Assert;

public class GUIMainClass {
  
  public static class GUIMain extends GUIMainBase {
    
    private static GUIMain _instance;
    /**
     * Shared with invoke: a waiting caller resumes only when Finished is set and GuiMutex is
     * notified under this lock.
     */
    public static Object GuiMutex = new Object();
    public static boolean Finished = false;
    /**
     * While true, beginInvoke skips its initialization check. It is cleared by the next init().
     */
    private static boolean instanceWasReset = false;

    private GUIMain() {
    }

    public static void resetInstance() {
      if (_instance != null)
        _instance = null;
      
      instanceWasReset = true;
    }

    public static GUIMain getInstance() {
      // The second null check inside the class lock stops two threads that both saw null from each
      // creating an instance.
      if (_instance == null)
        synchronized (GUIMain.class) {
          if (_instance == null)
            _instance = new GUIMain();
        }

      return _instance;
    }

    public void init() {
      assert (Misc.isGuiThread());

      if (!Initialized())
        init(Manager.UseWindowsXPThemes());

      // Cleared even when init was already done, so a reset followed by init restores the strict
      // check in beginInvoke.
      instanceWasReset = false;
    }

    public void init(boolean useWindowsXPThemes) {
      Filter filter = new Filter();
      // The filter is installed before super.init() sets the Initialized flag.
      GlobalClass.GetApp().setFilter(filter);

      super.init();
    }

    public void messageLoop() {
      assert (Misc.isGuiThread());
      synchronized (this) {
      }
    }

    public void Exit() {
      GlobalClass.GetApp().ExitProgram();
    }

    public void disposeAllForms() {
      // Returns without action when there is no application or its g_FormNumber is null.
      if (GlobalClass.GetApp() == null || GlobalClass.GetApp().g_FormNumber == null)
        return;

      // Walks from the last window down to index 0, calling finish() on each.
      for (int WindowIndex = GlobalClass.GetApp().g_Windows.size() - 1; WindowIndex >= 0; WindowIndex--) {
        GlobalClass.GetApp().g_Windows.get(WindowIndex).finish();
      }
    }

  }

  public static abstract class GUIMainBase {
    private boolean Initialized = false;

    public boolean Initialized() {
      return Initialized;
    }

    public void init() {
      // init may succeed only once. With assertions enabled, a second call fails here.
      assert (!Initialized && Misc.isGuiThread());
      Initialized = true;
    }

    // Invokes an action method asynchronously.
    public void beginInvoke(final Runnable method) {
      if (!GUIMain.instanceWasReset)
        Assert.assertTrue(Initialized);
        
      // runOnUiThread runs the action at once when already on the UI thread, otherwise it queues
      // it.
      GlobalClass.GetApp().ActiveWindow.runOnUiThread(method);
    }

    /// Invokes an action method synchronously - the calling thread waits until the action was invoked.
    public void invoke(final Runnable method) {
      Assert.assertTrue(Initialized);
      synchronized (GUIMain.GuiMutex) {
        GUIMain.Finished = false;
        GlobalClass.GetApp().ActiveWindow.runOnUiThread(method);
        // If the action already set Finished, for example because it ran synchronously on the UI
        // thread, the wait is skipped. wait() releases GuiMutex so the UI thread can take it to
        // set the flag and notify.
        if (!GUIMain.Finished) {
          try {
            GUIMain.GuiMutex.wait();
          } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the method returns without knowing whether the
            // action ran.
            e.printStackTrace();
          }
        }
      }
    }
  }
}
