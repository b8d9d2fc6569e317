package alriren.gfx;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class Tools {

	/**
	 * No title bar and a full-screen window. Must run before the activity sets its content.
	 */
	public static final void fullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
