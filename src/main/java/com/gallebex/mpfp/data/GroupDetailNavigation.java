/*
 * Fetches the entries under one selected group from the group endpoint. getGroupsResponse posts a
 * level-1 request for catalog index 8, with a JSON body from getIndexSelectionItem that selects
 * the group at level 0. GroupsListNavigation queries the same endpoint and catalog index at level
 * 0 with no selection. The result is cached in MPFPGlobals.groupDetailResponse and also returned.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.resthistory.GroupsResponse;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.RestQuery;
import com.gallebex.mpfp.restquery.SelectItems;
import com.gallebex.mpfp.restquery.SelectedItem;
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

public class GroupDetailNavigation {
	public static GroupsResponse getGroupsResponse(String catalogId, NavigationItem selectedGroup,Context context)throws Exception{
		GroupsResponse response = null;
		if (selectedGroup==null ){
			Log.d(Globals.LOG_TAG, "Group details Navigation: ");
		}
		if(selectedGroup!=null ){
			Log.d(Globals.LOG_TAG, "Group details Navigation: ");
		}
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
        // Requires MPFPGlobals.tokenObject to be set, because the version is read from it.
        nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
        
        nameValuePairs.add(new BasicNameValuePair("catalogId", catalogId));
        nameValuePairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(8)));
        nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(1)));
        
        nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", 
        		getIndexSelectionItem(selectedGroup)));

		response = (GroupsResponse) RESTApi.makeHttpPost(
						Globals.codUrl + MPFPConstants.CodGrpVehicle, 
						nameValuePairs, GroupsResponse.class, context);	
	
		MPFPGlobals.groupDetailResponse = response;		
		return MPFPGlobals.groupDetailResponse;
	}
	
	/**
	 * Wraps the single group in one SelectedItem at level 0, inside an IndexSelection with index
	 * id 1 and an empty input item list. The query is then serialized with Jackson and URL-encoded
	 * with the platform default charset.
	 */
	private static String getIndexSelectionItem(NavigationItem selectedGroup)
	{
		SelectedItem group = new SelectedItem(selectedGroup);

		List<SelectedItem> selectedGroupList = new ArrayList<SelectedItem>();
		selectedGroupList.add(group);

		SelectItems selectionGroupList = new SelectItems();
		selectionGroupList.setSelection(selectedGroupList);

		IndexLevelSelection itemCategory = new IndexLevelSelection();
		itemCategory.setIndexLevelId(0);
		itemCategory.setSelectItems(selectionGroupList);

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		indexLevelSelection.add(itemCategory);

		IndexSelection idxSelection = new IndexSelection();
		// Index id 1 in the JSON body is separate from the catalogIndexId form parameter, which is
		// 8 for this request.
		idxSelection.setIndexId(1);
		List<IndexInputItem> idxPItem = new ArrayList<IndexInputItem>();
		idxSelection.setIndexInputItem(idxPItem);
		idxSelection.setIndexLevelSelection(indexLevelSelection);

		RestQuery model = new RestQuery();

		List<IndexSelection> indexSelection = new ArrayList<IndexSelection>();
		indexSelection.add(idxSelection);
		model.setIndexSelection(indexSelection);
 
		ObjectMapper mapper = new ObjectMapper();
		String jsonString = null;
		try {

			jsonString = mapper.writeValueAsString(model);
 
		} catch (JsonGenerationException e) {
 
			e.printStackTrace();
 
		} catch (JsonMappingException e) {
 
			e.printStackTrace();
 
		} catch (IOException e) {
 
			e.printStackTrace();
 
		}		
		
		return URLEncoder.encode(jsonString);
	}

}
