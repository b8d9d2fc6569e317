/*
 * Base thread whose loadFile downloads a URL in 16 KiB chunks and can be stopped from another
 * thread through doAbort.
 */
package alriren.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskThread extends Thread {


	/**
	 * Volatile so the reading thread sees doAbort without locking; nothing here ever clears it.
	 */
	protected volatile boolean isAborted = false;


	synchronized public void doAbort() {
		isAborted = true;
	}


	/**
	 * Reads like Tools.getUrl, but uses the default request method, logs the response code, and
	 * checks isAborted after every chunk, throwing a plain Exception so the download stops.
	 */
	public byte[] loadFile(String surl, int connectTimeout, int readTimeout) throws Exception {
		URL url = new URL(surl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(readTimeout);
		conn.setConnectTimeout(connectTimeout);
		conn.connect();
		android.util.Log.d("app", "responce = " + conn.getResponseCode());
		DataInputStream dis = new DataInputStream(conn.getInputStream());
		int clen = conn.getContentLength();
		byte[] ret;
		try {
			if (clen > -1) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(clen, 16 * 1024));
				byte[] buf = new byte[16 * 1024];
				int remaining = clen;
				while (remaining > 0) {
					int bytesRead = dis.read(buf, 0, Math.min(buf.length, remaining));
					if (bytesRead < 0)
						throw new EOFException();
					baos.write(buf, 0, bytesRead);
					remaining -= bytesRead;
					if (isAborted)
						throw new Exception();
				}
				ret = baos.toByteArray();
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[16 * 1024];
				int bytesRead;
				do {
					bytesRead = dis.read(buf, 0, buf.length);
					if (bytesRead > 0)
						baos.write(buf, 0, bytesRead);
					if (isAborted)
						throw new Exception();
				} while (bytesRead > 0);
				ret = baos.toByteArray();
				if ((ret == null) || (ret.length < 1))
					ret = null;
			}
		} finally {
			// The stream and the connection go in every case: read, aborted or failed.
			dis.close();
			conn.disconnect();
		}
		System.gc();
		return ret;
	}


}
