/*
 * Small static helpers: MD5 hex strings, package version lookups that return null on failure,
 * stack-trace logging, and drawing a bitmap with rotation, scale and alpha around a pivot.
 */
package alriren.tools;

import android.content.pm.PackageInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Fast {


	/**
	 * A null input is hashed as the empty string, with bytes taken in the platform default
	 * charset. Each byte becomes two lowercase hex digits, e.g. 0x0a is padded to "0a", giving 32
	 * characters. If MD5 is unavailable, the result is the empty string.
	 */
	public static final String md5(String in) {
		MessageDigest digest;
		if (in == null)
			in = "";
		byte[] datain = in.getBytes();
		String sret = "";
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(datain);
			byte[] hash = digest.digest();
			int len = hash.length;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; ++i) {
				String hexString = Integer.toHexString(0xFF & hash[i]);
				while (hexString.length() < 2)
					hexString = "0" + hexString;
				sb.append(hexString);
			}
			sret = sb.toString();
		} catch (NoSuchAlgorithmException ex) {
		}
		return sret;
	}


	public static final String getVersionName(android.content.Context c) {
		String s = null;
		try {
			PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			s = pinfo.versionName;
		} catch (Exception ex) {
		}
		return s;
	}


	/**
	 * Returns the version code as a decimal string, or null if the lookup throws.
	 */
	public static final String getVersionCode(android.content.Context c) {
		String s = null;
		try {
			PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			s = "" + pinfo.versionCode;
		} catch (Exception ex) {
		}
		return s;
	}


	/**
	 * Logs each frame at debug level as class.method and line number, without the exception
	 * message.
	 */
	public static final void LogStackTrace(String logFacility, Exception ex) {
		for (StackTraceElement ste : ex.getStackTrace())
			android.util.Log.d(logFacility, ste.getClassName() + "." + ste.getMethodName() + " on Line " + ste.getLineNumber());
	}


	/**
	 * Rotates by angle degrees and then scales, both about the pivot (rx, ry), and finally shifts
	 * so the pivot lands on (x, y); e.g. pivot 10,10 drawn at 100,50 shifts by 90,40. Exceptions
	 * while drawing are swallowed.
	 */
	public static final void drawBitmap(android.graphics.Canvas canvas, android.graphics.Bitmap bmp, int x, int y, int rx, int ry, float angle, float sx, float sy, int alpha) {
		try {
			android.graphics.Matrix mx = new android.graphics.Matrix();
			android.graphics.Paint pnt = new android.graphics.Paint();
			pnt.setColor(0xFFFFFFFF);
			pnt.setAlpha(alpha);
			mx.setTranslate(0, 0);
			if (angle != 0f)
				mx.postRotate(angle, rx, ry);
			if (sx != 1f || sy != 1f)
				mx.postScale(sx, sy, rx, ry);
			mx.postTranslate(x - rx, y - ry);
			canvas.drawBitmap(bmp, mx, pnt);
		} catch (Exception ex) {
		}
	}


	/**
	 * Draws unrotated and unscaled, with the top-left corner at (x, y).
	 */
	public static final void drawBitmap(android.graphics.Canvas canvas, android.graphics.Bitmap bmp, int x, int y, int alpha) {
		drawBitmap(canvas, bmp, x, y, 0, 0, 0, 1.0f, 1.0f, alpha);
	}

}
