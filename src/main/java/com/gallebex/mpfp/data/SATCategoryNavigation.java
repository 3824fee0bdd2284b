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
 * Requests the supplies (SAT) categories of a brand, or of all brands when the brand is null.
 */
public class SATCategoryNavigation {

	/**
	 * Sends catalog index 1 with requested level 0; the query holds only the brand (see
	 * SATPartSearchNavigation.getIndexSelectionItem). The response replaces
	 * MPFPGlobals.SATCategoryResponse.
	 */
	public static NavigationResponse getNavigationResponse(String catId, NavigationItem brand, Context context) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "SAT Category Navigation: " + ((brand == null) ? "all brands" : brand.getValue()));
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken", Globals.token));
		pairs.add(new BasicNameValuePair("version", "1.0"));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		pairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(MPFPConstants.catIndexIdSATLevel1)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(MPFPConstants.reqIndexLevelSATCategory)));
		pairs.add(new BasicNameValuePair("indexSelectionItems",
				SATPartSearchNavigation.getIndexSelectionItem(brand, null, null, null, null)));
		MPFPGlobals.SATCategoryResponse = (NavigationResponse) RESTApi.makeHttpPost(
				Globals.codUrl + MPFPConstants.Navigation, pairs, NavigationResponse.class, context);
		return MPFPGlobals.SATCategoryResponse;
	}
}
