/*
 * A full-screen SurfaceView that drives one AppModule. An AppThread repeatedly calls the module's
 * onProcess and paints it onto a locked surface canvas at a target rate, while the view forwards
 * keys, touches, focus changes and accelerometer readings to the same module. The thread runs
 * between surfaceCreated and surfaceDestroyed; when it ends it unregisters the sensor listener,
 * and a later surfaceCreated builds a new thread that keeps the module and rate. The module is
 * held by the thread and is set through setCurrentModule, which also passes it the current display
 * size. The display size is also matched against a fixed table of portrait resolutions to choose a
 * stage.
 */
package alriren.gfx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import alriren.tools.Log;

public class Screen extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {
    
    /**
     * Current surface size in pixels. It starts as the default display size and is replaced in
     * surfaceChanged.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * These values are passed to setRequestedOrientation. The size lookups test only for
     * ORIENTATION_PORTRAIT, so any other value is handled as landscape.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    /**
     * Parallel tables of portrait resolutions: entry f is widths[f] by heights[f] with stage
     * stages[f]. All three must keep the same length, because the lookups run to stages.length.
     */
    int[] widths = {240, 240, 240, 320, 480, 480};
    int[] heights = {320, 400, 432, 480, 800, 854};
    int[] stages = {1, 1, 1, 2, 3, 3};
    
    private int screenOrientation;
    private SensorManager sensorMgr;
    
    /**
     * surfaceCreated replaces this once it has terminated, so callers should fetch it again
     * through getThread rather than keep an old reference.
     */
    private AppThread thread;
    
    /**
     * Render loop. It calls the module's onProcess every iteration, paints while the time budget
     * allows, and paces itself to frameDelay milliseconds per iteration.
     */
    public class AppThread extends Thread {
    	/** Текущее состояние "Running"*/
        private volatile boolean running = false;
        /** Текущее состояние "Pause"*/
        private boolean paused = false;
        private boolean paintFps = false;
        private boolean paintMem = false;
        /** Текущее состояние "Модуль"*/
        private AppModule fCurrentModule = null;
        /** Контекст отрисовки*/
        private SurfaceHolder fSurfaceHolder;
        private Screen fScreen;

        private Paint fpsPaint;
        private int fps;
        private String fpsTxt;
        private String memTxt;
        private long startTime;
        private int frameDelay;
        /**
         * Time budget in milliseconds. It grows by frameDelay each iteration and shrinks by the
         * time spent working and sleeping; painting happens only while it is positive.
         */
        private int framePossible;
        /**
         * Iterations counted in the current one-second window, turned into fpsTxt once the window
         * closes.
         */
        private float currentFps;
        private long lastFpsTime;
        private boolean iterationStarted;

        public AppThread(SurfaceHolder surfaceHolder, Screen screen) {
            fScreen = screen;
        	fSurfaceHolder = surfaceHolder;
            fpsPaint = new Paint();
            fpsPaint.setAntiAlias(true);
            fpsPaint.setStrokeWidth(6);
            fpsPaint.setTextSize(16);
            fpsPaint.setTextAlign(Paint.Align.LEFT);
            fpsPaint.setColor(0xffffffff); //white
            fpsTxt = "";
            setFps(25);
            setPriority(Thread.MAX_PRIORITY);
        }
        
        /**
         * Zero and negative rates are ignored. frameDelay is whole milliseconds per frame, e.g. 25
         * fps gives 40 ms and 30 fps gives 33 ms.
         */
        public void setFps(int value) {
        	if (value > 0) {
        		if (value != fps) {
	            	fps = value;
	            	frameDelay = 1000 / fps;
        		}
        	}
        }

        public int getFps() {
        	return fps;
        }
        
        public void setPaintFps(boolean paint) {
        	paintFps = paint;
        }
        
        public void setPaintMemoryState(boolean paint) {
        	paintMem = paint;
        }
        
        /**
         * The new module is told the current display size at once, because surfaceChanged may
         * already have run. If that call fails, the failure is logged and the module stays set.
         */
        public synchronized void setCurrentModule(AppModule module) {
        	if ((module instanceof AppModule) || (module == null)) {
	        	fCurrentModule = module;
	        	try {
	        		if (fCurrentModule != null) fCurrentModule.onDisplaySizeChanged(fScreen.displayWidth, fScreen.displayHeight);
	        	} catch (Exception e) {
					Log.it(e, true);
				}
        	}
        }

        public AppModule getCurrentModule() {
        	return fCurrentModule;
        }
        
        public void setRunning(boolean run) {
            running = run;
        }
        
        public void setPaused(boolean pause) {
            paused = pause;
        }
        
        public void quit() {
            setRunning(false);
        }

        @Override
        public void run() {
            currentFps = fps;
            startTime = System.currentTimeMillis();
            framePossible = 0;
            iterationStarted = false;
            long workEnd;
            Canvas canvas;
            lastFpsTime = startTime;
            while (running) {
                startTime = System.currentTimeMillis();
                framePossible += frameDelay;
        		iterationStarted = true;
                // Exceptions from processing are swallowed so that one failing frame does not end
                // the loop.
                if (!paused && running && (fCurrentModule != null)) {
                	try {
	                	fCurrentModule.onProcess(fScreen);
                	} catch (Exception e) {}
                }
                // Painting is skipped when the previous iteration overslept by more than a whole
                // frameDelay, which leaves that iteration to processing alone.
                if ((framePossible > 0) && !paused && running) {
	                canvas = null;
	                try {
	                    // The finally block below posts only a canvas that was actually locked.
	                    // Errors while painting are logged rather than stopping the loop.
	                    canvas = fSurfaceHolder.lockCanvas(null);
	                    if (fCurrentModule != null) {
		                    fCurrentModule.onPaint(fScreen, canvas);
	                    }
	                    if (paintFps) {
		                    canvas.save();
		                    canvas.translate(0, 0);
		                    canvas.drawText(fpsTxt, 2, 18, fpsPaint);
		                    canvas.restore();
	                    }
	                    if (paintMem) {
		                    canvas.save();
		                    canvas.translate(0, 0);
		                    // The memory line moves below the FPS line when both are shown.
		                    canvas.drawText(memTxt, 2, (paintFps)?36:18, fpsPaint);
		                    canvas.restore();
	                    }
	                } catch (Exception e) {
	                	Log.it(e, true);
	                } finally {
	                    if (canvas != null) {
	                    	try {
		                        fSurfaceHolder.unlockCanvasAndPost(canvas);
	                    	} catch (Exception e) {
	                    		Log.it(e, true);
	                    	}
	                    }
	                }
                }
                if (iterationStarted) {
                	iterationStarted = false;
	                // Work time comes off the budget, e.g. with a 40 ms delay and 15 ms of work,
	                // 25 ms remain.
	                framePossible -= System.currentTimeMillis() - startTime;
                    try {
                    	workEnd = System.currentTimeMillis();
                    	// Once at least a second has passed, the iteration count becomes the FPS
                    	// text and a new window starts.
                    	if ((workEnd - lastFpsTime) >= 1000) {
	                    	float roundedFps = Math.round((currentFps) * 10)/10;
	                    	fpsTxt = "FPS: " + roundedFps;
	                    	currentFps = 0;
                    		lastFpsTime = workEnd;
                    	}
                    	currentFps++;
                    	
                    	if (paintMem) {
                    		// Heap in use is total minus free memory, with both shown in
                    		// kilobytes.
                    		long used = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024;
                    		long total = Runtime.getRuntime().totalMemory()/1024;
                    		memTxt = "Memory: used " + String.valueOf(used)+" kb from " + String.valueOf(total)+" kb."; 
                    	}
                        // Sleeps off what is left of the budget and subtracts the real sleep time,
                        // so oversleeping carries into the next frame as a deficit. For example,
                        // sleeping 27 ms for 25 leaves -2, and the next frame gets 38. With no
                        // budget left, the thread only yields and drops the deficit.
                        if (framePossible > 0) {
                        	Thread.sleep(framePossible);
                        	framePossible -= System.currentTimeMillis() - workEnd;
                        } else {
                        	Thread.yield();
                        	framePossible = 0;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Runs after the loop ends, so accelerometer readings stop while no surface exists;
            // surfaceCreated registers the listener again.
            if (fScreen.sensorMgr != null) {
            	try {
            		fScreen.sensorMgr.unregisterListener(fScreen);
            	} catch (Exception e) {}
            }
        }
    }
    
    // конструктор
    public Screen(Activity context, int orientation) {
    	// сообщаем конструктору базового класса о контексте
        super(context);
        // Fills the parent in both directions so that the surface covers the whole window.
        super.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // задаем параметры окна
        context.setRequestedOrientation(orientation);
        screenOrientation = orientation;
        
        // Initial size from the default display; the actual surface size arrives later in
        // surfaceChanged.
        Display display = context.getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The render thread is created here, and again for a surface made again.
        thread = new AppThread(holder, this);
        setFocusable(true);
        // If there is no sensor service or no accelerometer (get(0) on an empty list throws),
        // sensorMgr is set to null, and later code checks for that before using it.
        try {
        	sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        	Sensor accSensor = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sensorMgr.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception e) {
        	sensorMgr = null;
        }
    }
    
    public void setCurrentModule(AppModule module) {
    	thread.setCurrentModule(module);
    }
    
    /**
     * Draws txt with the FPS paint (white, 16 px, left aligned), with x, y as the start of the
     * text baseline.
     */
    public void debugStr(Canvas canvas, int x, int y, String txt) {
        canvas.save();
        canvas.translate(0, 0);
        canvas.drawText(txt,x,y, thread.fpsPaint);
        canvas.restore();
    }
   
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	displayWidth = width; 
    	displayHeight = height;
	    try {
			thread.fCurrentModule.onDisplaySizeChanged(width, height);
		} catch (Throwable e) {}
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// A finished thread cannot start again, so a surface made again after surfaceDestroyed gets
    	// a new one that goes on with the module and rate of the last, and the listener that its
    	// end removed is registered again.
    	if (thread.getState() == Thread.State.TERMINATED) {
    		AppThread ended = thread;
    		thread = new AppThread(holder, this);
    		thread.setFps(ended.fps);
    		thread.fCurrentModule = ended.fCurrentModule;
    		if (sensorMgr != null) {
    			sensorMgr.registerListener(this, sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_GAME);
    		}
    	}
    	// start throws if this thread was already started; that exception is swallowed.
    	thread.setRunning(true);
        try {
        	thread.start();
        } catch (Exception e) {}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Stops the loop and blocks until the thread exits, retrying after interrupts, so nothing
    	// draws to the surface after this returns.
    	boolean retry = true;
            thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {}
        }
    }
    
    public int getDisplayWidth() {
    	return displayWidth;
    }
    
    public int getDisplayHeight() {
    	return displayHeight;
    }

    /**
     * Stage value of the table entry chosen by getDisplayIndex.
     */
    public int getDisplayStage() {
    	return stages[getDisplayIndex()];
    }
    
    /**
     * The size is first turned into portrait terms, so a landscape 800x480 display is looked up as
     * 480x800 and matches index 4 exactly. If no entry fits, the result is 0.
     */
    public int getDisplayIndex() {
    	int portraitWidth = (screenOrientation == ORIENTATION_PORTRAIT) ? displayWidth : displayHeight;
    	int portraitHeight = (screenOrientation == ORIENTATION_PORTRAIT) ? displayHeight : displayWidth;
    	int stageWidth = 0;
    	int stageHeight = 0;
    	int stageIndex = 0;
    	
    	for (int f = 0; f < stages.length; f++) {
        	if ((widths[f] == portraitWidth) && (heights[f] == portraitHeight)) {
        		stageIndex = f;
        		break;
        	} else {
        		// Without an exact match, the largest entry that fits is kept, and it must be
        		// strictly larger than the best so far in both width and height. For example,
        		// portrait 600x1024 picks 240x320, then 320x480, then 480x800 (index 4). It skips
        		// 240x400, 240x432 and 480x854 because they are not wider.
        		if ((widths[f] <= portraitWidth) && (widths[f] > stageWidth) && (heights[f] <= portraitHeight) && (heights[f] > stageHeight)) {
        			stageIndex = f;
        			stageWidth = widths[f];
        			stageHeight = heights[f];
        		}
        	}
    	}
    	return stageIndex;
    }
    
    /**
     * Table width of entry stageIndex in the current orientation: the table width in portrait, the
     * table height otherwise. An out-of-range index gives -1.
     */
    public int getDisplayIndexWidth(int stageIndex) {
    	try {
    		return (screenOrientation == ORIENTATION_PORTRAIT) ? widths[stageIndex] : heights[stageIndex];
    	} catch (Exception e) {
    		return -1;
    	}
    }
    
    public int getDisplayIndexHeight(int stageIndex) {
    	try {
    		return (screenOrientation == ORIENTATION_PORTRAIT) ? heights[stageIndex] : widths[stageIndex];
    	} catch (Exception e) {
    		return -1;
    	}
    }
    
    /**
     * True only when the display matches a table entry exactly in portrait terms.
     */
    public boolean isDisplayTrueAndroidSize() {
    	int portraitWidth = (screenOrientation == ORIENTATION_PORTRAIT) ? displayWidth : displayHeight;
    	int portraitHeight = (screenOrientation == ORIENTATION_PORTRAIT) ? displayHeight : displayWidth;
    	
    	for (int f = 0; f < stages.length; f++) {
        	if ((widths[f] == portraitWidth) && (heights[f] == portraitHeight)) {
        		return true;
        	}
    	}
    	return false;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Focus changes reach the module only when one is set; its exceptions are swallowed.
        if ((thread.fCurrentModule != null)) {
            try {
    	    	thread.fCurrentModule.onWindowFocusChanged(this, hasWindowFocus);
            } catch (Exception e) {}
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // If there is no module, or the module throws, false tells the framework the key was not
        // handled.
        if ((thread.fCurrentModule != null)) {
            try {
	    	    return thread.fCurrentModule.onKeyDown(this, keyCode, msg);
            } catch (Exception e) {}
    	}
		return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        if ((thread.fCurrentModule != null)) {
            try {
	    	    return thread.fCurrentModule.onKeyUp(this, keyCode, msg);
            } catch (Exception e) {}
    	}
		return false;
    }

	/**
	 * Returns the current thread, which surfaceCreated may have replaced.
	 */
	public AppThread getThread() {
		return thread;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (thread.fCurrentModule != null) {
			// Only accelerometer events are forwarded, as x, y and z from values[0] to values[2].
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		        try {
		        	thread.fCurrentModule.onAccelerometer(event.values[0], event.values[1], event.values[2]);
		        } catch (Exception e) {}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (thread.fCurrentModule != null) {
			try {
	        	ret = thread.fCurrentModule.onTouchEvent(event);
			} catch (Exception e) {}
		}
		// Touch falls through to SurfaceView's own handling when the module does not consume it or
		// throws.
		if ((!ret)) ret = super.onTouchEvent(event);
		return ret;
	}
}
