/*
 * Fetches the top-level list of groups. A level-0 request for catalog index 8 is posted to the
 * group endpoint with an empty selection, and the parsed GroupsResponse is cached in
 * MPFPGlobals.groupsResponse and returned. MPFPGlobals.tokenObject and Globals.token must be set
 * first.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.resthistory.GroupsResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupsListNavigation {
	public static GroupsResponse getGroupsResponse(String catalogId,Context context )throws Exception{
		GroupsResponse response = null;
		Log.d(Globals.LOG_TAG, "Group List Navigation");
		
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
        nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
        
        nameValuePairs.add(new BasicNameValuePair("catalogId", catalogId));
        nameValuePairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(8)));
        nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(0)));
        // Level 0 needs no selection, so an empty JSON object is sent; URL encoding turns {} into
        // %7B%7D.
        nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", URLEncoder.encode("{}")));        

		response = (GroupsResponse) RESTApi.makeHttpPost(
						Globals.codUrl + MPFPConstants.CodGrpVehicle, 
						nameValuePairs, GroupsResponse.class, context);	
		
		MPFPGlobals.groupsResponse = response;
		return MPFPGlobals.groupsResponse;
	}
}
