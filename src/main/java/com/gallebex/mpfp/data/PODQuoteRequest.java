package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restpartlist.PartList;
import com.gallebex.mpfp.restpartlist.QuoteType;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Asks POD to price and stock a basket of parts (a quote).
 */
public class PODQuoteRequest {

	/**
	 * Posts the quote as URL-encoded JSON in the quote field. The reply is read like a part list:
	 * the map holds the PODQuoteResponseType and CODListDetailResponse parts, which
	 * Utils.getPartList(map, true) turns into parts. The map also replaces
	 * MPFPGlobals.partsListMap.
	 */
	public static Map makePODQuoteRequest(QuoteType quote, Context context) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "POD Quote Request");

		ObjectMapper mapper = new ObjectMapper();
		String jsonString = mapper.writeValueAsString(quote);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
		nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
		nameValuePairs.add(new BasicNameValuePair("quote", URLEncoder.encode(jsonString)));

		MPFPGlobals.partsListMap = RESTApi.getPartList(Globals.podUrl + MPFPConstants.Quote,
				nameValuePairs, PartList.class, "QUOTE", context);
		return MPFPGlobals.partsListMap;
	}
}
