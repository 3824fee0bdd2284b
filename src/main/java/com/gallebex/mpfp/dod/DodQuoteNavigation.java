/*
 * Fetches navigation data for one document, given its type, id and sequence number, from the REST
 * service at Globals.dodUrl plus the Navigation path. getQuoteNavigation builds the query with
 * getRESTQueryString and passes the URL to RESTApi.getDataObject, which maps the answer onto
 * PODProductNavigationResponse. As with document lists, MPFPGlobals.tokenObject and Globals.token
 * must already be set, since the query reads both.
 */
package com.gallebex.mpfp.dod;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.QueryParam;
import com.gallebex.mpfp.data.QueryStringParams;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.restpartlist.PODProductNavigationResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

public class DodQuoteNavigation {
	public static PODProductNavigationResponse getQuoteNavigation(String documentType, String documentId, String sequenceNumber, Context c) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "DOD Navigation: " + documentType + ", " + documentId);

		String params = getRESTQueryString(documentType, documentId, sequenceNumber);
		// The cast matches the class passed in as the mapping target, and the result is returned
		// as is without further checks.
		PODProductNavigationResponse productList = (PODProductNavigationResponse) RESTApi.getDataObject(Globals.dodUrl + MPFPConstants.Navigation + "?" +  params, PODProductNavigationResponse.class, c);
		return productList;
	}
	
	private static String getRESTQueryString(String documentType, String documentId, String sequenceNumber) {
		String queryString;
		QueryStringParams params = new QueryStringParams();
		
		// version and userToken pass false as the third argument, while the three document fields
		// pass true. QueryStringParams receives the parameters in the order they are added here.
		QueryParam qp = new QueryParam("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion(), false);
		params.add(qp);

		qp = new QueryParam("userToken", Globals.token, false);
		params.add(qp);
		
		qp = new QueryParam("documentType", documentType, true);
		params.add(qp);
		
		qp = new QueryParam("documentId", documentId, true);
		params.add(qp);

		qp = new QueryParam("sequenceNumber", sequenceNumber, true);
		params.add(qp);
		
		queryString = params.getQueryString();
		
		return queryString;
	}
}
