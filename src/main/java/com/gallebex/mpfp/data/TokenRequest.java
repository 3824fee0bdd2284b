/*
 * Obtains a user token for the session and stores it for later requests. getToken signs the
 * current UTC time with the partner password and builds the partner query string in
 * getRESTQueryString. It then fetches a TokenResponse and keeps it in MPFPGlobals.tokenObject. On
 * success, it stores the URL-encoded user token in Globals.token, which every navigation request
 * sends.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.TokenResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.kobjects.base64.Base64;

public class TokenRequest {

	public static String getToken(Context context) throws MyPartsException,
														  Exception {
		Log.d("MYPLACE4PARTSTAB", "Token Request");
		SimpleDateFormat ISO8601UTC = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Without UTC, local time would be formatted with a literal Z, giving a timestamp that
		// claims UTC but is not.
		ISO8601UTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		String now = ISO8601UTC.format(new Date());

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			Log.d("MYPLACE4PARTSTAB",
					"No Such Algorithm Exception in Get Token: "
							+ e.getMessage());
		}
		// Credential is Base64(SHA-256("password:timestamp"))
		String mdBase = Globals.password + ":" + now;
		md.update(mdBase.getBytes());
		byte[] mdDigest = md.digest();
		String partnerCredential = Base64.encode(mdDigest);

		// The same now string feeds both the hash and requestedTimestamp, so the two always match.
		String data = getRESTQueryString(partnerCredential, now);

		MPFPGlobals.tokenObject = (TokenResponse) RESTApi.getDataObject(
				    Globals.codUrl
				+ MPFPConstants.Token + "?" + data, TokenResponse.class, context);

		// When the response or its application area is null, the method returns null and leaves
		// Globals.token as it was.
		if(MPFPGlobals.tokenObject != null ) {

			if (MPFPGlobals.tokenObject.getApplicationArea() != null) {			

				Globals.token = URLEncoder.encode(MPFPGlobals.tokenObject
						.getApplicationArea().getUserToken());
				Log.d("MYPLACE4PARTSTAB", "Token Received");
				return Globals.token;
			}
		}
		return null;
	}

	private static String getRESTQueryString(String partnerCredential, String now) {
		String data = "partnerId=" + Globals.partnerId;
		data += "&buyerId=" + Globals.buyerId;
		data += "&sellerId=" + Globals.sellerId;
		data += "&requestedTimestamp=" + now;
		data += "&partnerCredential=" + partnerCredential;
		return RESTApi.encodeForTokenRequest(data);
	}

}
