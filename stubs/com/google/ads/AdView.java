// A stand-in for the ad service's client library (not the real one): a banner that serves a plain
// shape with the word AD, with no network, and leaves the application when tapped.
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class AdView extends View implements Ad {
	final AdSize size;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	AdListener listener;

	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		this.size = size;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** reports a received ad later, on the UI thread */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onReceiveAd(AdView.this);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				Math.round(size.getHeight() * getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(40, 90, 160));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getHeight() / 2f);
		canvas.drawText("AD", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}

	/** a tap leaves the application, as a served ad's click does */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			listener.onLeaveApplication(this);
		return true;
	}
}
