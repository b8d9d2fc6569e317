package ru.telbemex.hunt;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import alriren.gfx.AppModule;
import alriren.telbemex.zone.Presence;
import ru.telbemex.crazyhunterlite.R;

/**
 * The host's part of a start in Robolectric, as a device does it: the raw sounds get their media
 * info, the proxy setting points the game's web addresses at the stand-in server, the activity is
 * created and shown (DeviceSurface then creates the Screen's surface, so its AppThread runs), and
 * the main looper is idled while the game runs, as the device's UI thread would. Touches and keys
 * go to the Screen on this (the UI) thread.
 */
public class Device {
	/** Sound length given to every raw sound: the placeholders are short tones. */
	static final int SOUND_MS = 500;
	/** Length of the looping tracks, which no run reaches: a short loop floods the looper. */
	static final int LOOP_MS = 3600000;

	/** Host configuration; proxyPort is the port of the stand-in server on this machine. */
	public static void host(int proxyPort) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + proxyPort);
		for (Field f : R.raw.class.getFields()) {
			try {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
						+ "ru.telbemex.crazyhunterlite/" + f.getInt(null)),
						new ShadowMediaPlayer.MediaInfo(f.getInt(null) == R.raw.menu
								|| f.getInt(null) == R.raw.back ? LOOP_MS : SOUND_MS, 0));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity as a launcher would, and waits for the main menu. */
	public static <T extends Main> T start(Class<T> activity) {
		T main = Robolectric.buildActivity(activity).setup().get();
		if (!waitFor(() -> module() instanceof GameMenu && ((GameMenu) module()).MENU_INIT, 60000))
			throw new AssertionError("the menu did not show; the screen shows " + module());
		return main;
	}

	/** Idles the main looper until the condition holds, or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			SystemClock.sleep(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}

	/** Lets the game run for about that many frames at 25 fps. */
	public static void frames(int count) {
		waitFor(() -> false, count * 40L);
	}

	public static AppModule module() {
		return Main.screen == null ? null : Main.screen.getThread().getCurrentModule();
	}

	public static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		Main.screen.onTouchEvent(e);
		e.recycle();
	}

	public static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public static void key(int keyCode) {
		Main.screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Main.screen.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Writes the last frame the screen drew to target/NAME.png. */
	public static File png(String name) throws Exception {
		return png(name, DeviceSurface.lastFrame());
	}

	/** Writes the picture to target/NAME.png. */
	public static File png(String name, Bitmap picture) throws Exception {
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Ends the activity as Back in the menu does; the process and the game's static state stay, as
	 * on a device. The error handler goes: it writes through its activity, whose data directory
	 * Robolectric drops after each test.
	 */
	public static void close(Main main) throws InterruptedException {
		Thread loop = Main.screen.getThread();
		if (!main.isFinishing())
			main.finish();
		loop.join(2000);
		shadowOf(Looper.getMainLooper()).idle();
		Presence.doneErrorHandling();
		DeviceSurface.forgetFrames();
	}
}
