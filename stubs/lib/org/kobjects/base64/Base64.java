/*
 * Stand-in for kObjects' org.kobjects.base64.Base64 (shipped inside ksoap2-android, which no
 * registry here serves). Only the member the app calls, handed on to java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
