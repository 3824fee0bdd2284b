/*
 * Fetches the next navigation level for a chosen year, make and model from the catalog service.
 * getNavigationResponse builds the form parameters and gets the JSON selection body from
 * getIndexSelectionItem. It then posts them to the navigation endpoint through RESTApi and caches
 * the parsed NavigationResponse in MPFPGlobals.engineResponse, where other code can read it after
 * the call. Globals.token and Globals.codUrl must already be set, because both are read here
 * without any check.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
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

public class EngineNavigation {

	/**
	 * All three items must be non-null, because the log line dereferences each one. The response
	 * is cached globally and also returned, so each call replaces the previous engine result.
	 */
	public static NavigationResponse getNavigationResponse(String catalogId, NavigationItem selectedYear,
			NavigationItem selectedMake, NavigationItem selectedModel, String navIds, Context context)throws Exception{
		NavigationResponse response = null;
		// This changes the caller's make item: navIds becomes its server id before the make is
		// wrapped for the query, and the change remains after the call returns.
		selectedMake.setServerItemId(navIds);
		Log.d(Globals.LOG_TAG, "Engine Navigation: " + selectedYear.getValue()+", " +selectedMake.getValue() +", " +selectedModel.getValue());

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
        nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
        
        nameValuePairs.add(new BasicNameValuePair("catalogId", catalogId));
        nameValuePairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(0)));
        // Levels 0, 1 and 2 are supplied in the selection body, so this asks for the level one
        // past the last supplied one.
        nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(3)));
        
        // The value is already URL-encoded JSON, built by getIndexSelectionItem.
        nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", 
        		getIndexSelectionItem(selectedYear, selectedMake, selectedModel)));
        
		response = (NavigationResponse) RESTApi
				.makeHttpPost(
						Globals.codUrl + MPFPConstants.Navigation,
						nameValuePairs, NavigationResponse.class, context);
		
		MPFPGlobals.engineResponse = response;
		
		return MPFPGlobals.engineResponse;
	}
	
	/**
	 * Builds a RestQuery holding one IndexSelection with index id 0 and three levels, each
	 * wrapping exactly one SelectedItem: year at level 0, make at level 1 and model at level 2.
	 * The levels are added to the list in the same order as their ids. The query is serialized
	 * with Jackson and then URL-encoded by the single-argument URLEncoder.encode, which uses the
	 * platform default charset.
	 */
	private static String getIndexSelectionItem(NavigationItem selectedYear, NavigationItem selectedMake, NavigationItem selectedModel)
	{
		SelectedItem singleYear = new SelectedItem(selectedYear);
		SelectedItem singleMake = new SelectedItem(selectedMake);
		SelectedItem singleModel = new SelectedItem(selectedModel);

		List<SelectedItem> selectedYearList = new ArrayList<SelectedItem>();
		selectedYearList.add(singleYear);

		List<SelectedItem> selectedMakeList = new ArrayList<SelectedItem>();
		selectedMakeList.add(singleMake);

		List<SelectedItem> selectedModelList = new ArrayList<SelectedItem>();
		selectedModelList.add(singleModel);

		SelectItems selectionYearList = new SelectItems();
		selectionYearList.setSelection(selectedYearList);
		SelectItems selectionMakeList = new SelectItems();
		selectionMakeList.setSelection(selectedMakeList);
		SelectItems selectionModelList = new SelectItems();
		selectionModelList.setSelection(selectedModelList);

		IndexLevelSelection itemYear = new IndexLevelSelection();
		itemYear.setIndexLevelId(0);
		itemYear.setSelectItems(selectionYearList);

		IndexLevelSelection itemMake = new IndexLevelSelection();
		itemMake.setIndexLevelId(1);
		itemMake.setSelectItems(selectionMakeList);
		
		IndexLevelSelection itemModel = new IndexLevelSelection();
		itemModel.setIndexLevelId(2);
		itemModel.setSelectItems(selectionModelList);
		
		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		indexLevelSelection.add(itemYear);
		indexLevelSelection.add(itemMake);
		indexLevelSelection.add(itemModel);
		
		IndexSelection idxSelection = new IndexSelection();	
		idxSelection.setIndexId(0);
		// An empty input item list is attached rather than leaving that field unset.
		List<IndexInputItem> idxIPItem = new ArrayList<IndexInputItem>();
		idxSelection.setIndexInputItem(idxIPItem);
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
