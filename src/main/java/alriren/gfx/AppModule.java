/*
 * Callbacks a game module receives from Screen: processing and painting each frame on the render
 * thread, plus key, touch, focus, accelerometer and display-size events forwarded from the view.
 * Key and touch handlers return whether the event was consumed.
 */
package alriren.gfx;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface AppModule {

    public void onAccelerometer(float x, float y, float z);

    public void onPause(Screen screen, boolean isPaused);

    public void onProcess(Screen screen);

    public boolean onKeyDown(Screen screen, int keyCode, KeyEvent msg);

    public boolean onKeyUp(Screen screen, int keyCode, KeyEvent msg);

    public void onPaint(Screen screen, Canvas canvas);

    public void onWindowFocusChanged(Screen screen, boolean hasWindowFocus);

    public boolean onTouchEvent(MotionEvent event);

    void onDisplaySizeChanged(int newWidth, int newHeight);
}
