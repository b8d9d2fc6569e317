/*
 * Do-nothing implementation of AppModule. Every callback is empty, and the key and touch handlers
 * return false, so Screen treats those events as unconsumed and, for touch, falls back to the
 * view's own handling. A subclass overrides only the callbacks it needs.
 */
package alriren.gfx;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class DefaultAppModule implements AppModule {

    public void onAccelerometer(float x, float y, float z) {}

    public void onPause(Screen screen, boolean isPaused) {}

    public void onProcess(Screen screen) {}

    public boolean onKeyDown(Screen screen, int keyCode, KeyEvent msg) { return false; }

    public boolean onKeyUp(Screen screen, int keyCode, KeyEvent msg) { return false; }

    public void onPaint(Screen screen, Canvas canvas) {}

    public void onWindowFocusChanged(Screen screen, boolean hasWindowFocus) {}

    public boolean onTouchEvent(MotionEvent event) { return false; }

	@Override
	public void onDisplaySizeChanged(int newWidth, int newHeight) {}
}
