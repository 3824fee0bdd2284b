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
 * Requests the supplies (SAT) groups of a category, for a brand or all brands (null brand).
 */
public class SATGroupNavigation {

	/**
	 * Sends catalog index 1 with requested level 1; the query holds the brand and the category at
	 * level 0. The response replaces MPFPGlobals.SATGroupResponse.
	 */
	public static NavigationResponse getNavigationResponse(String catId, NavigationItem brand,
			NavigationItem category, Context context) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "SAT Group Navigation: " + ((brand == null) ? "all brands" : brand.getValue())
				+ ", " + category.getValue());
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken", Globals.token));
		pairs.add(new BasicNameValuePair("version", "1.0"));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		pairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(MPFPConstants.catIndexIdSATLevel1)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(MPFPConstants.reqIndexLevelSATGroup)));
		pairs.add(new BasicNameValuePair("indexSelectionItems",
				SATPartSearchNavigation.getIndexSelectionItem(brand, category, null, null, null)));
		MPFPGlobals.SATGroupResponse = (NavigationResponse) RESTApi.makeHttpPost(
				Globals.codUrl + MPFPConstants.Navigation, pairs, NavigationResponse.class, context);
		return MPFPGlobals.SATGroupResponse;
	}
}
