package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part of a SurfaceView, which Robolectric does not give: the surface is created
 * when the view is attached and destroyed when it is detached, and lockCanvas hands out a Canvas
 * over a display-sized Bitmap. The last frame posted is kept for a look at what the game showed.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {
	private static final ReentrantLock frameLock = new ReentrantLock();
	private static Bitmap lastFrame;

	@RealObject
	SurfaceView view;
	private final Holder holder = new Holder();
	private boolean created;

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** As on a device, the surface comes with the next layout pass, not within the attach. */
	@Implementation
	protected void onAttachedToWindow() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (created || !view.isAttachedToWindow())
				return;
			created = true;
			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			holder.bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			for (SurfaceHolder.Callback cb : new ArrayList<>(holder.callbacks)) {
				cb.surfaceCreated(holder);
				cb.surfaceChanged(holder, PixelFormat.RGBA_8888, dm.widthPixels, dm.heightPixels);
			}
		});
	}

	/** Only a surface that was created is destroyed. */
	@Implementation
	protected void onDetachedFromWindow() {
		if (!created)
			return;
		created = false;
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.callbacks))
			cb.surfaceDestroyed(holder);
	}

	/** A copy of the last frame any screen posted, or null before the first one. */
	public static Bitmap lastFrame() {
		frameLock.lock();
		try {
			return lastFrame == null ? null : lastFrame.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			frameLock.unlock();
		}
	}

	static void forgetFrames() {
		lastFrame = null;
	}

	class Holder implements SurfaceHolder {
		final ArrayList<Callback> callbacks = new ArrayList<>();
		Bitmap bitmap;

		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		public Canvas lockCanvas(Rect dirty) {
			if (bitmap == null)
				return null;
			frameLock.lock();
			return new Canvas(bitmap);
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = bitmap;
			frameLock.unlock();
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Rect getSurfaceFrame() {
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		public Surface getSurface() {
			return null;
		}
	}
}
