/*
 * Requests a list of documents of a given type and search option from the REST service at
 * Globals.dodUrl. getDocumentList builds a query string with getRESTQueryString, then passes the
 * full URL to RESTApi.getDataObject, which maps the answer onto DodResponse. The query reads
 * MPFPGlobals.tokenObject and Globals.token, so both must be set before getDocumentList is called.
 */
package com.gallebex.mpfp.dod;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.QueryParam;
import com.gallebex.mpfp.data.QueryStringParams;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.List;

public class DodDocumentNavigation {
	public static List<DocumentListItem> getDocumentList(String documentType, String searchOption, Context c) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "DOD Document Navigation: " + documentType + ", " + searchOption);

		String params = getRESTQueryString(documentType, searchOption);
		
		DodResponse docsList = (DodResponse) RESTApi.getDataObject(Globals.dodUrl + MPFPConstants.Document + "?" +  params, DodResponse.class, c);
		
		// The list is nested two levels down; a response without documentsList makes this line
		// throw a NullPointerException.
		return docsList.documentsList.getDocumentListItem();
	}
	
	private static String getRESTQueryString(String documentType, String searchOption) {
		String queryString;
		QueryStringParams params = new QueryStringParams();
		
		// Parameters are added in a fixed order: version, userToken, documentType, then
		// searchOption. Only the last two pass true as the third argument.
		QueryParam qp = new QueryParam("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion(), false);
		params.add(qp);

		String token = Globals.token;
		qp = new QueryParam("userToken", token, false);
		params.add(qp);
		
		qp = new QueryParam("documentType", documentType, true);
		params.add(qp);
		
		qp = new QueryParam("searchOption", searchOption, true);
		params.add(qp);
		
		queryString = params.getQueryString();
		
		return queryString;
	}
}
