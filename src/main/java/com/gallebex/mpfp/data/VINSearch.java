/*
 * Looks up navigation data for a vehicle by its VIN. getNavigationResponse posts the session
 * token, the version taken from the stored token response, the caller's catalog and index ids, and
 * level 0. getIndexSelectionItem supplies a URL-encoded JSON VINRestQuery holding the VIN as its
 * single input item. The reply is cast to NavigationResponse, stored in MPFPGlobals.VINResponse
 * and returned.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.VINIndexSelection;
import com.gallebex.mpfp.restquery.VINRestQuery;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class VINSearch {

	public static NavigationResponse getNavigationResponse(
		String catId, String VINNumber, String name, int catIndexId, Context context ) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "VIN Search: " + VINNumber);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken",
		Globals.token));
		// The version comes from MPFPGlobals.tokenObject, so a successful TokenRequest.getToken
		// must run first; a null token object or application area throws NullPointerException
		// here.
		pairs.add(new BasicNameValuePair("version",
		MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		pairs.add(new BasicNameValuePair("catalogIndexId",
					String.valueOf(catIndexId)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel",
		String.valueOf(0)));
		pairs.add(new BasicNameValuePair("indexSelectionItems",	
										 getIndexSelectionItem(VINNumber, name)));
		MPFPGlobals.VINResponse = (NavigationResponse) RESTApi.makeHttpPost(Globals.codUrl
				+ MPFPConstants.Navigation,pairs, NavigationResponse.class, context);
		
		return MPFPGlobals.VINResponse;
		}
		
		
		private static String getIndexSelectionItem(String VINValue, String name) {
			// The VIN is passed as both of the first two constructor arguments, with name as the
			// third; the item gets index id 0 inside a selection with index id 1.
			IndexInputItem inputVIN = new IndexInputItem(VINValue, VINValue, name);
		inputVIN.setIndexId(0);
		
		VINIndexSelection idxSelection = new VINIndexSelection();
		idxSelection.setIndexId(1);
		
		List<IndexInputItem> idxIPItem = new ArrayList<IndexInputItem>();
		idxIPItem.add(inputVIN);
		
		idxSelection.setIndexInputItem(idxIPItem);
		
		// The query holds exactly one selection with one input item, and the JSON is URL-encoded
		// with the platform default charset before being returned.
		VINRestQuery query = new VINRestQuery();
		List<VINIndexSelection> indexSelection = new ArrayList<VINIndexSelection>();
		indexSelection.add(idxSelection);
		query.setIndexSelection(indexSelection);
		
		ObjectMapper objectMapper = new ObjectMapper();
		String output = null;
		try {
		output = objectMapper.writeValueAsString(query);
		} catch (JsonGenerationException e) {
		e.printStackTrace();
		} catch (JsonMappingException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		}
		return URLEncoder.encode(output);
		}
}
