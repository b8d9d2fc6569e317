/*
 * Device and network helpers: a hashed device identifier, a map of phone, build and memory details
 * for crash reports, a blocking HTTP GET that returns the whole body, and a formatter for 14-digit
 * timestamps. Both device helpers log any failure and return null, while getUrl throws to its
 * caller.
 */
package alriren.telbemex.zone;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import alriren.tools.Fast;
import alriren.tools.Log;

public class Tools {


	/**
	 * Returns the MD5 hex of the telephony device ID, or null when the lookup or the read throws;
	 * a null ID is hashed as the empty string by Fast.md5.
	 */
	public static String getDevId(Context context) {
		String s;
		try {
			TelephonyManager tmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			s = Fast.md5(tmgr.getDeviceId());
		} catch (Exception ex) {
			Log.it(ex, true);
			s = null;			
		}
		return s;
	}



	/**
	 * Every value is stored as text. Any exception discards the whole map and returns null, which
	 * makes the crash handler in Presence skip saving that report.
	 */
	public static HashMap<String, String> getDeviceInfo(Context context) {
		HashMap<String, String> ret;
		try {
			ret = new HashMap<String, String>();
			TelephonyManager tmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			ret.put("device_id", Fast.md5(tmgr.getDeviceId()));
			String sSoftwareVersion = tmgr.getDeviceSoftwareVersion();
			ret.put("software_version", sSoftwareVersion == null ? "n/a" : sSoftwareVersion);
			int iPhoneType = tmgr.getPhoneType();
			String sPhoneType = "UNKNOWN";
			// Types 0, 1 and 2 map to the names in the array; any other value throws on indexing,
			// which leaves "UNKNOWN".
			try {
				String[] PHONE_TYPES = {
						"None", 
						"GSM", 
						"CDMA"
				};
				sPhoneType = PHONE_TYPES[iPhoneType];
			} catch (Exception ex) {
			}
			ret.put("phone_type", sPhoneType);
			ret.put("build_board", android.os.Build.BOARD);
			ret.put("build_brand", android.os.Build.BRAND);
			ret.put("build_cpu_abi", android.os.Build.CPU_ABI);
			ret.put("build_device", android.os.Build.DEVICE);
			ret.put("build_display", android.os.Build.DISPLAY);
			ret.put("build_fingerprint", android.os.Build.FINGERPRINT);
			ret.put("build_host", android.os.Build.HOST);
			ret.put("build_id", android.os.Build.ID);
			ret.put("build_manufacturer", android.os.Build.MANUFACTURER);
			ret.put("build_model", android.os.Build.MODEL);
			ret.put("build_product", android.os.Build.PRODUCT);
			ret.put("build_tags", android.os.Build.TAGS);
			ret.put("build_time", "" + android.os.Build.TIME);
			ret.put("build_type", android.os.Build.TYPE);
			ret.put("build_user", android.os.Build.USER);
			ret.put("build_version_codename", android.os.Build.VERSION.CODENAME);
			ret.put("build_version_incremental", android.os.Build.VERSION.INCREMENTAL);
			ret.put("build_version_release", android.os.Build.VERSION.RELEASE);
			ret.put("build_version_sdk", android.os.Build.VERSION.SDK);
			ret.put("build_version_sdk_int", "" + android.os.Build.VERSION.SDK_INT);
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			ret.put("memoryinfo_availmem", "" + memoryInfo.availMem);
			ret.put("memoryinfo_lowmemory", "" + memoryInfo.lowMemory);
			ret.put("memoryinfo_threshold", "" + memoryInfo.threshold);
		} catch (Exception ex) {
			Log.it(ex, true);
			ret = null;			
		}
		return ret;
	}


	/**
	 * Exceptions from opening or reading reach the caller. With a known length it reads exactly
	 * that many bytes and throws EOFException if the stream ends early, and a length of 0 yields
	 * an empty array. With an unknown length it reads to the end and returns null, not an empty
	 * array, for an empty body.
	 */
	public static byte[] getUrl(String surl, int connectTimeout, int readTimeout) throws Exception {
		URL url = new URL(surl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(readTimeout);
		conn.setConnectTimeout(connectTimeout);
		conn.connect();
		DataInputStream dis = new DataInputStream(conn.getInputStream());
		int clen = conn.getContentLength();
		byte[] ret;
		try {
			if (clen > -1) {
				// The initial capacity is capped at 16 KiB, so a large declared length is not
				// allocated up front.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(clen, 16 * 1024));
				byte[] buf = new byte[16 * 1024];
				int remaining = clen;
				while (remaining > 0) {
					int bytesRead = dis.read(buf, 0, Math.min(buf.length, remaining));
					if (bytesRead < 0)
						throw new EOFException();
					baos.write(buf, 0, bytesRead);
					remaining -= bytesRead;
				}
				ret = baos.toByteArray();
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[16 * 1024];
				int bytesRead;
				do {
					// The loop ends on -1 at end of stream and also on a read of 0.
					bytesRead = dis.read(buf, 0, buf.length);
					if (bytesRead > 0)
						baos.write(buf, 0, bytesRead);
				} while (bytesRead > 0);
				ret = baos.toByteArray();
				if ((ret == null) || (ret.length < 1))
					ret = null;
			}
		} finally {
			// The stream and the connection go whether the body was read or the read failed.
			dis.close();
			conn.disconnect();
		}
		System.gc();
		return ret;
	}

	
	/**
	 * Expects intime as yyyyMMddHHmmss digits and copies its slices for Y, M, D, h, i and s; other
	 * characters pass through, and a backslash makes the next one literal. E.g. intime
	 * "12345678901234" with "h:i" gives "90:12", and "\Y" gives "Y". A null or blank template
	 * returns intime unchanged, and an intime shorter than a needed slice throws.
	 */
	public static final String formatTime(String intime, String template) {
		String ret = intime;
		if ((template != null) && (template.trim().length() >= 1)) {
			ret = "";
			boolean missNext = false;
			for (int f=0; f<template.length(); f++) {
				if (!missNext) {
					String ct = template.substring(f, f+1);
					if (ct.equals("\\"))
						missNext = true;
					else if (ct.equals("Y"))
						ret += intime.substring(0, 4);
					else if (ct.equals("M"))
						ret += intime.substring(4, 6);
					else if (ct.equals("D"))
						ret += intime.substring(6, 8);
					else if (ct.equals("h"))
						ret += intime.substring(8, 10);
					else if (ct.equals("i"))
						ret += intime.substring(10, 12);
					else if (ct.equals("s"))
						ret += intime.substring(12, 14);
					else
						ret += ct;
				} else {
					ret += template.substring(f, f+1);
					missNext = false;
				}
			}
		}
		return ret;
	}
	
	
}
