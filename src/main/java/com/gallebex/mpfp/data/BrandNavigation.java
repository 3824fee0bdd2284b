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

/**
 * First step of the supplies (SAT) navigation: the list of brands. No earlier selection exists,
 * so the selection sent is an empty JSON object.
 */
public class BrandNavigation {

	/**
	 * Sends catalog index 0 with requested level 0. The response replaces
	 * MPFPGlobals.brandResponse.
	 */
	public static NavigationResponse getNavigationResponse(String catId, Context context) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "Brand Navigation");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken", Globals.token));
		pairs.add(new BasicNameValuePair("version", "1.0"));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		pairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(MPFPConstants.catIndexIdSATLevel0)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(MPFPConstants.reqIndexLevelSATBrand)));
		pairs.add(new BasicNameValuePair("indexSelectionItems", URLEncoder.encode("{}")));
		MPFPGlobals.brandResponse = (NavigationResponse) RESTApi.makeHttpPost(
				Globals.codUrl + MPFPConstants.Navigation, pairs, NavigationResponse.class, context);
		return MPFPGlobals.brandResponse;
	}
}
