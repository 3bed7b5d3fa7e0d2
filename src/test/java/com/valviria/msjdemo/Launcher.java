package com.valviria.msjdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its launcher activity under Robolectric and does the device's part: it creates each
 * activity the app starts, keeps the main looper running while the worker thread works, applies the user's
 * actions read from a file (system property launcher.script), and after each action writes a PNG of the top
 * window and its view tree to a folder (launcher.out). Actions, one a line:
 * tap TARGET | longpress TARGET | type TARGET TEXT | key NAME | menu TITLE | back | rotate | dialog BUTTON | wait SECONDS.
 * TARGET is a view's text or its id name (#name). Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {
	final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	File out;
	int step;
	Dialog shownDialog;

	@Test
	public void run() throws Exception {
		out = new File(System.getProperty("launcher.out", "target/launcher"));
		out.mkdirs();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName("com.valviria.msjdemo", DevActivity.class.getName()));
		controllers.add(Robolectric.buildActivity(DevActivity.class, launch).setup());
		settle(30);
		snapshot("start");
		String script = System.getProperty("launcher.script");
		if (script != null && new File(script).exists()) {
			try (BufferedReader in = new BufferedReader(new FileReader(script))) {
				String line;
				while ((line = in.readLine()) != null && top() != null) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) continue;
					System.out.println("launcher> " + line);
					act(line);
					settle(30);
					snapshot(line);
				}
			}
		}
		System.out.println("launcher: " + (top() == null ? "the app exited" : "end of script"));
	}

	Activity top() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) return a;
		}
		return null;
	}

	/** Runs the main looper and starts requested activities until nothing happens for a while. */
	void settle(int maxSeconds) throws InterruptedException {
		long end = System.currentTimeMillis() + maxSeconds * 1000L, quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				busy = true;
				startActivity(next);
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
				Activity a = c.get();
				if (a.isFinishing() && !a.isDestroyed()) {
					c.pause().stop().destroy();
					busy = true;
				}
			}
			if (busy) quietSince = System.currentTimeMillis();
			else Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	void startActivity(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			System.out.println("launcher: no activity on this device for " + intent);
			return;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			controllers.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			System.out.println("launcher: unknown activity " + cn);
		}
	}

	void act(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		Activity a = top();
		switch (w[0]) {
		case "tap": click(find(w[1]), false); break;
		case "longpress": click(find(w[1]), true); break;
		case "type": {
			View v = find(w[1]);
			v.requestFocus();
			for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(w[2].toCharArray()))
				v.dispatchKeyEvent(e);
			break;
		}
		case "key": key(a, KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase())); break;
		case "back": key(a, KeyEvent.KEYCODE_BACK); break;
		case "rotate": {
			Configuration c = new Configuration(a.getResources().getConfiguration());
			c.orientation = c.orientation == Configuration.ORIENTATION_LANDSCAPE
					? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
			int wd = c.screenWidthDp;
			c.screenWidthDp = c.screenHeightDp;
			c.screenHeightDp = wd;
			controllerOf(a).configurationChange(c);
			break;
		}
		case "menu": {
			Menu m = new RoboMenu(a);
			a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
			a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
			a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(m, line.substring(5).trim()));
			break;
		}
		case "dialog": {
			Dialog d = ShadowDialog.getLatestDialog();
			if (!(d instanceof AlertDialog)) throw new IllegalStateException("no dialog is showing");
			String name = line.substring(7).trim();
			for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				View bv = ((AlertDialog) d).getButton(b);
				if (bv instanceof TextView && ((TextView) bv).getText().toString().equalsIgnoreCase(name)) {
					bv.performClick();
					return;
				}
			}
			click(findIn(d.getWindow().getDecorView(), name), false);
			break;
		}
		case "wait": Thread.sleep((long) (Double.parseDouble(w[1]) * 1000)); break;
		default: throw new IllegalArgumentException("unknown action: " + line);
		}
	}

	ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : controllers)
			if (c.get() == a) return c;
		throw new IllegalStateException();
	}

	static MenuItem item(Menu m, String title) {
		for (int i = 0; i < m.size(); i++) {
			MenuItem it = m.getItem(i);
			if (title.equalsIgnoreCase(String.valueOf(it.getTitle()))) return it;
			if (it.hasSubMenu()) {
				MenuItem s = item(it.getSubMenu(), title);
				if (s != null) return s;
			}
		}
		throw new IllegalArgumentException("no menu entry " + title);
	}

	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void click(View v, boolean longPress) {
		if (v.getParent() instanceof AdapterView && !longPress) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else if (longPress) v.performLongClick();
		else v.performClick();
	}

	View find(String target) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View v = search(d.getWindow().getDecorView(), target);
			if (v != null) return v;
		}
		return findIn(top().getWindow().getDecorView(), target);
	}

	static View findIn(View root, String target) {
		View v = search(root, target);
		if (v == null) throw new IllegalArgumentException("no view " + target);
		return v;
	}

	static View search(View v, String target) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (target.startsWith("#") ? target.substring(1).equals(idName(v))
				: v instanceof TextView && target.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = search(((ViewGroup) v).getChildAt(i), target);
				if (f != null) return f;
			}
		return null;
	}

	static String idName(View v) {
		if (v.getId() == View.NO_ID) return "";
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return String.valueOf(v.getId());
		}
	}

	void snapshot(String what) throws Exception {
		Activity a = top();
		step++;
		String base = String.format("%03d", step);
		try (PrintWriter tree = new PrintWriter(new File(out, base + ".txt"))) {
			tree.println("after: " + what);
			if (a == null) {
				tree.println("(the app exited)");
				return;
			}
			tree.println("activity: " + a.getClass().getName() + " title: " + a.getTitle());
			dump(tree, a.getWindow().getDecorView(), "");
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				tree.println("dialog:");
				dump(tree, d.getWindow().getDecorView(), "  ");
			}
		}
		if (a == null) return;
		View root = a.getWindow().getDecorView();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) root = d.getWindow().getDecorView();
		int wd = Math.max(1, root.getWidth()), ht = Math.max(1, root.getHeight());
		Bitmap b = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		root.draw(c);
		try (FileOutputStream o = new FileOutputStream(new File(out, base + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	static void dump(PrintWriter p, View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		p.println(indent + v.getClass().getSimpleName() + (idName(v).isEmpty() ? "" : " #" + idName(v))
				+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
				+ " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(p, ((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
