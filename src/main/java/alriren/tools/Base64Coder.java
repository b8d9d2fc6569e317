/*
 * Encodes a string's UTF-8 bytes as Base64 on one line, with no line breaks.
 */
package alriren.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Coder {


	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}


}
