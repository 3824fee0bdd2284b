/*
 * Requests one page of part list results for an interchange number from the catalog service.
 * getNavigationItems combines paging parameters with a URL-encoded JSON selection from
 * getIndexSelectionItem. It passes them to RESTApi.getPartList under the "GSA_PART_LIST" tag and
 * caches the returned map in MPFPGlobals.partsListMap. MPFPGlobals.tokenObject must be populated
 * before the call, because the version parameter is read from it.
 */
package com.gallebex.mpfp.data;

import android.content.Context;

import com.gallebex.mpfp.restpartlist.PartList;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.RestQuery;
import com.gallebex.mpfp.restquery.SelectItems;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.restquery.Selection;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GSAPartListNavigation {

	/**
	 * Paging works by offset: startIndex is the first item, and the page size always comes from
	 * MPFPGlobals.partListPageSize. With a page size of 25, for example, the second page is
	 * requested with startIndex 25. The url is passed through unchanged, so the caller chooses the
	 * endpoint.
	 */
	public static Map getNavigationItems(String catalogId, String interChangeNumber,
			int startIndex, String url, Context context, List<IndexInputItem> indexInputItems)throws Exception{
		Map partsListMap = null;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
		nameValuePairs.add(new BasicNameValuePair("version",MPFPGlobals.tokenObject.getApplicationArea().getVersion()));

        nameValuePairs.add(new BasicNameValuePair("catalogId", catalogId));

        nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", getIndexSelectionItem(interChangeNumber, indexInputItems)));
        nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(startIndex)));
        nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(MPFPGlobals.partListPageSize)));

		partsListMap = 
			(Map)RESTApi.getPartList(url, nameValuePairs, PartList.class, "GSA_PART_LIST", context);
		MPFPGlobals.partsListMap = partsListMap;
		
		return MPFPGlobals.partsListMap;
	}
	
	/**
	 * Builds one IndexSelection with index id 4 holding a single level, id 1. That level's only
	 * SelectedItem uses itemDesc for both of its text fields, and the result is serialized and
	 * URL-encoded in the same way as the other navigation queries.
	 */
	private static String getIndexSelectionItem(String itemDesc, List<IndexInputItem> indexInputItems )
	{
        List<Selection> yearSelection = new ArrayList<Selection>();
        Selection year = new Selection(0, null, itemDesc, itemDesc);
        yearSelection.add(year);

        //Level 1
		List<SelectedItem> selectedModelGroupList = new ArrayList<SelectedItem>();
		SelectedItem singleModelGroup = new SelectedItem(0, itemDesc, itemDesc, null);
		selectedModelGroupList.add(singleModelGroup);
		
		SelectItems selectionModelGroup = new SelectItems();
		selectionModelGroup.setSelection(selectedModelGroupList);

		IndexLevelSelection itemModelGroup = new IndexLevelSelection();
		itemModelGroup.setIndexLevelId(1);
		itemModelGroup.setSelectItems(selectionModelGroup);

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		indexLevelSelection.add(itemModelGroup);
		
		IndexSelection idxSelection = new IndexSelection();
		// Input items are attached only when Utils.isValidArrayList accepts the list; otherwise
		// the field is left unset. Because of the cast, the caller must pass an ArrayList or null.
		if (Utils.isValidArrayList((ArrayList<?>) indexInputItems)){
			idxSelection.setIndexInputItem(indexInputItems);		
		}
		idxSelection.setIndexId(4);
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
