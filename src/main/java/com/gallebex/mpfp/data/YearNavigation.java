/*
 * Fetches the first navigation level of a catalog, which needs no prior selection. It posts
 * catalog index 0 at level 0 with an empty JSON object as the selection, stores the
 * NavigationResponse in MPFPGlobals.yearResponse and returns it. Globals.token must already be
 * set.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class YearNavigation {	
	public static NavigationResponse getNavigationResponse(String catId, Context context) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "Year Navigation");
		// Blocks the calling thread for one second before the request is built.
		Thread.sleep(1000);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken",
		Globals.token));
		pairs.add(new BasicNameValuePair("version",
		"1.0"));
		pairs.add(new BasicNameValuePair("catalogId",
		catId));
		pairs.add(new BasicNameValuePair("catalogIndexId",
		String.valueOf(0)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel",
		String.valueOf(0)));
		// The empty object "{}" URL-encodes to %7B%7D, so no vehicle selection is sent.
		pairs.add(new BasicNameValuePair("indexSelectionItems",
		URLEncoder.encode("{}")));
		MPFPGlobals.yearResponse = (NavigationResponse) RESTApi.makeHttpPost(
					Globals.codUrl + MPFPConstants.Navigation,pairs, NavigationResponse.class,context);
		return MPFPGlobals.yearResponse;
	}
	
}
