/*
 * Fetches specific-conditions data for a vehicle and its chosen groups, optionally narrowed by
 * segments. Both getNavigationResponse overloads send the same form pairs: session token, version
 * 1.0, catalog index 2 and requested level 0. They differ only in whether segments reach
 * getIndexSelectionItem: the three-list overload passes its segments and the other passes null.
 * getIndexSelectionItem builds a RestQuery whose level 0 holds the groups and whose level 1 holds
 * any segments, then serializes it with Jackson and URL-encodes it. The reply is cast to
 * SpecCondsResponse, stored in MPFPGlobals.specCndtnsResponse and returned, and Globals.token must
 * already be set by TokenRequest.getToken.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.RestQuery;
import com.gallebex.mpfp.restquery.SelectItems;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.restspeccond.SpecCondsResponse;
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

public class SpecificConditionsNavigation {

	public static SpecCondsResponse getNavigationResponse(String catId, NavigationItem selectedYear, NavigationItem make, NavigationItem model, 
			NavigationItem engine, List<NavigationItem> categories, List<NavigationItem> groups,List<NavigationItem> segments,Context context) throws Exception {
		
		// The log string dereferences every vehicle item and calls toString on categories, groups
		// and segments. If any of them is null, a NullPointerException is thrown before the
		// request, so callers without segments use the other overload.
		Log.d("MYPLACE4PARTSTAB",
				"Specific Conditions Navigation: " + selectedYear.getValue() + ", "
						+ make.getValue() + ", " + model.getValue() + ", "
						+ engine.getValue() + ", " + categories.toString() + ", "
						+ groups.toString() + ", " + segments.toString());

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken",
				Globals.token));
		pairs.add(new BasicNameValuePair("version", "1.0"));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		// Catalog index 2 at level 0 differs from segment navigation, which uses index 1 and level
		// 2; the selected groups sit at level 0 here rather than level 1.
		pairs.add(new BasicNameValuePair("catalogIndexId", String
				.valueOf(2)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String
				.valueOf(0)));
		pairs.add(new BasicNameValuePair("indexSelectionItems",
				getIndexSelectionItem(selectedYear, make, model, engine, 
                          groups,segments)));
		
		// Each call replaces the shared response, so the last request made, with or without
		// segments, is the one kept.
		MPFPGlobals.specCndtnsResponse = (SpecCondsResponse) RESTApi
				.makeHttpPost(Globals.codUrl + MPFPConstants.Navigation, pairs, SpecCondsResponse.class,context);

		return MPFPGlobals.specCndtnsResponse;
	}

	public static SpecCondsResponse getNavigationResponse(String catId, NavigationItem selectedYear, NavigationItem make, NavigationItem model, 
			NavigationItem engine, List<NavigationItem> categories, List<NavigationItem> groups,Context context) throws Exception {
		
		// Same request without a segment selection
		Log.d("MYPLACE4PARTSTAB",
				"Specific Conditions Navigation: " + selectedYear.getValue() + ", "
						+ make.getValue() + ", " + model.getValue() + ", "
						+ engine.getValue() + ", " + categories.toString() + ", "
						+ groups.toString());

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken",
				Globals.token));
		pairs.add(new BasicNameValuePair("version", "1.0"));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		pairs.add(new BasicNameValuePair("catalogIndexId", String
				.valueOf(2)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String
				.valueOf(0)));
		// Passing null makes getIndexSelectionItem skip the level-1 block entirely, so only the
		// level-0 group selection is sent.
		pairs.add(new BasicNameValuePair("indexSelectionItems",
				getIndexSelectionItem(selectedYear, make, model, engine, 
                          groups,null)));
		
		MPFPGlobals.specCndtnsResponse = (SpecCondsResponse) RESTApi
				.makeHttpPost(Globals.codUrl + MPFPConstants.Navigation, pairs, SpecCondsResponse.class,context);

		return MPFPGlobals.specCndtnsResponse;
	}

	
	/**
	 * Returns the URL-encoded JSON for one IndexSelection with index id 0. It lists year, make,
	 * model and engine in that order as input items, then a level-0 selection of groups and, when
	 * segments is non-null and non-empty, a level-1 selection of segments. For example, two groups
	 * and no segments give one level entry holding two items. Two groups and three segments give
	 * two entries: level 0 with two items and level 1 with three.
	 */
	private static String getIndexSelectionItem(NavigationItem year, NavigationItem make,
			NavigationItem model, NavigationItem engine, 
			List<NavigationItem> groups, List<NavigationItem> segments) {

		IndexInputItem selectedYear = new IndexInputItem(year,"YEAR");
		IndexInputItem selectedMake = new IndexInputItem(make,"MAKE");
		IndexInputItem selectedModel = new IndexInputItem(model,"MODEL");
		IndexInputItem selectedEngine = new IndexInputItem(engine,"ENGINE");

		// Unlike segment navigation, each vehicle input item gets an explicit index id of 0,
		// matching the index id set on the enclosing selection below.
		selectedYear.setIndexId(0);
		selectedMake.setIndexId(0);
		selectedModel.setIndexId(0);
		selectedEngine.setIndexId(0);

		//Add selection items to Level 0 Selection
		List<SelectedItem> selectedList = new ArrayList<SelectedItem>();
		SelectedItem list;
		for(NavigationItem item : groups){
			list = new SelectedItem(item);
			selectedList.add(list);
		}

		SelectItems selectionList = new SelectItems();
		selectionList.setSelection(selectedList);

		// Level 0 is added even when groups is empty, in which case it carries an empty selection
		// list.
		IndexLevelSelection itemGroup = new IndexLevelSelection();
		itemGroup.setIndexLevelId(0);
		itemGroup.setSelectItems(selectionList);

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		indexLevelSelection.add(itemGroup);

		//Add selection items to Level 1 Selection	
		if (segments != null && segments.size() > 0) {

			List<SelectedItem> selectedSegments = new ArrayList<SelectedItem>();
			SelectedItem segment;
			for(NavigationItem item : segments){
				segment = new SelectedItem(item);
				selectedSegments.add(segment);
			}

			SelectItems selectionSegmentsList = new SelectItems();
			selectionSegmentsList.setSelection(selectedSegments);

			IndexLevelSelection itemSegment = new IndexLevelSelection();
			itemSegment.setIndexLevelId(1);
			itemSegment.setSelectItems(selectionSegmentsList);

			indexLevelSelection.add(itemSegment);
		}

		IndexSelection idxSelection = new IndexSelection();
		idxSelection.setIndexId(0);

		List<IndexInputItem> idxPItem = new ArrayList<IndexInputItem>();
		idxPItem.add(selectedYear);
		idxPItem.add(selectedMake);
		idxPItem.add(selectedModel);
		idxPItem.add(selectedEngine);

		idxSelection.setIndexInputItem(idxPItem);
		idxSelection.setIndexLevelSelection(indexLevelSelection);

		RestQuery query = new RestQuery();
		List<IndexSelection> indexSelection = new ArrayList<IndexSelection>();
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
		// The single-argument encode uses the platform default charset.
		return URLEncoder.encode(output);
	}

}
