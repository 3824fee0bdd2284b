package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.datacache.SaveHistorySelection;
import com.gallebex.mpfp.resthistory.GroupsResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Saves a vehicle and its part navigations to a server group ("My Place").
 */
public class SaveGroups {

	/**
	 * Posts the selection as URL-encoded JSON in the saveHistorySelection field. The reply marks a
	 * saved entry with the value "save" = "saved". The response replaces
	 * MPFPGlobals.pushGroupResponse.
	 */
	public static GroupsResponse getGroupsResponse(String catalogId, SaveHistorySelection selection, Context context) throws Exception {
		Log.d(Globals.LOG_TAG, "Save Groups: group " + selection.getSaveGroupId() + ", " + selection.getSaveGroupName());

		ObjectMapper mapper = new ObjectMapper();
		String jsonString = mapper.writeValueAsString(selection);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
		nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
		nameValuePairs.add(new BasicNameValuePair("catalogId", catalogId));
		nameValuePairs.add(new BasicNameValuePair("saveHistorySelection", URLEncoder.encode(jsonString)));

		MPFPGlobals.pushGroupResponse = (GroupsResponse) RESTApi.makeHttpPost(
				Globals.codUrl + MPFPConstants.saveGrp,
				nameValuePairs, GroupsResponse.class, context);
		return MPFPGlobals.pushGroupResponse;
	}
}
