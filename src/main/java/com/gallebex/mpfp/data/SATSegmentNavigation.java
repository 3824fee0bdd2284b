package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Requests the supplies (SAT) segments of the chosen groups, for a brand or all brands (null
 * brand).
 */
public class SATSegmentNavigation {

	/**
	 * Sends catalog index 1 with requested level 2; the query holds the brand, the category at
	 * level 0 and the groups at level 1. The response replaces MPFPGlobals.SATSegmentResponse.
	 */
	public static NavigationResponse getNavigationResponse(String catId, NavigationItem brand,
			NavigationItem category, List<NavigationItem> groups, Context context) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "SAT Segment Navigation: " + ((brand == null) ? "all brands" : brand.getValue())
				+ ", " + category.getValue() + ", " + groups);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken", Globals.token));
		pairs.add(new BasicNameValuePair("version", "1.0"));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		pairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(MPFPConstants.catIndexIdSATLevel1)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(MPFPConstants.reqIndexLevelSATSegment)));
		pairs.add(new BasicNameValuePair("indexSelectionItems",
				SATPartSearchNavigation.getIndexSelectionItem(brand, category, groups, null, null)));
		MPFPGlobals.SATSegmentResponse = (NavigationResponse) RESTApi.makeHttpPost(
				Globals.codUrl + MPFPConstants.Navigation, pairs, NavigationResponse.class, context);
		return MPFPGlobals.SATSegmentResponse;
	}
}
