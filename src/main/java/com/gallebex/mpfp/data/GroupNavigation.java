/*
 * Requests the level below one or more selected categories from the navigation endpoint.
 * getNavigationResponse sends catalog index 1 and asks for level 1. Its JSON body, from
 * getIndexSelectionItem, places every category in a single level-0 selection. The parsed
 * NavigationResponse is cached in MPFPGlobals.groupResponse and returned.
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

public class GroupNavigation {

	/**
	 * categories must be non-null, because it is logged through toString before anything else.
	 */
	public static NavigationResponse getNavigationResponse(String catalogId, List<NavigationItem> categories, Context context)throws Exception{
		NavigationResponse response = null;
		Log.d(Globals.LOG_TAG, "Group Navigation: " + categories.toString());
		
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
        // The version is fixed at "1.0" here, while the group list and group detail requests read
        // it from MPFPGlobals.tokenObject.
        nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
        
        nameValuePairs.add(new BasicNameValuePair("catalogId", catalogId));
        nameValuePairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(1)));
        nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(1)));
        
        nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", 
        		getIndexSelectionItem(categories)));

		response = (NavigationResponse) RESTApi
				.makeHttpPost(
						Globals.codUrl + MPFPConstants.Navigation, 
						nameValuePairs, NavigationResponse.class, context);
		
		MPFPGlobals.groupResponse = response;
		return MPFPGlobals.groupResponse;
	}
	
	/**
	 * All categories share one SelectItems at level 0, in the list's iteration order, so three
	 * categories give one level with three selections, not three levels. An empty list still
	 * produces that level, but with no selected items.
	 */
	private static String getIndexSelectionItem(List<NavigationItem> categories)
	{
		List<SelectedItem> selectedCategories = new ArrayList<SelectedItem>();
		for(NavigationItem item : categories){
			SelectedItem cat = new SelectedItem(item);
			selectedCategories.add(cat);
		}

		SelectItems selectionCategoriesList = new SelectItems();
		selectionCategoriesList.setSelection(selectedCategories);

		IndexLevelSelection itemCategory = new IndexLevelSelection();
		itemCategory.setIndexLevelId(0);
		itemCategory.setSelectItems(selectionCategoriesList);

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		indexLevelSelection.add(itemCategory);

		IndexSelection idxSelection = new IndexSelection();
		idxSelection.setIndexId(1);
		// An empty input item list is attached instead of leaving the field unset, as in the other
		// index selections.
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
