/*
 * Requests index level 2 of catalog index 0, given two earlier selections: a year at level 0 and a
 * make at level 1. getNavigationResponse builds the form parameters, with getIndexSelectionItem
 * supplying the URL-encoded JSON query, and posts them through RESTApi.makeHttpPost to
 * Globals.codUrl plus MPFPConstants.Navigation. The NavigationResponse is stored in
 * MPFPGlobals.modelResponse, replacing any earlier one, and returned.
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

public class ModelNavigation {
	
	
	public static com.gallebex.mpfp.restmodel.NavigationResponse getNavigationResponse(String catId, final NavigationItem selectedYear,
	final NavigationItem make, Context context) throws Exception {
	    
			  // Both items are dereferenced for logging, so a null year or make throws before
			  // anything is sent.
			  Log.d("MYPLACE4PARTSTAB", "Model Navigation: " +selectedYear.getValue() + ", " +make.getValue());
	    	  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	  nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
	    	  nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
	    	  nameValuePairs.add(new BasicNameValuePair("catalogId", catId));
	          nameValuePairs.add(new BasicNameValuePair("catalogIndexId",
						String.valueOf(0))); 
			  // Level 2 follows from the two levels already chosen. MakeNavigation, in the same
			  // way, requests level 1 after only the year.
			  nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel",
						String.valueOf(2)));
			  nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", getIndexSelectionItem(
					  selectedYear, make)));
			  MPFPGlobals.modelResponse = (com.gallebex.mpfp.restmodel.NavigationResponse) RESTApi.makeHttpPost(
					   Globals.codUrl + MPFPConstants.Navigation, nameValuePairs, com.gallebex.mpfp.restmodel.NavigationResponse.class, context);
	    	  
	    	  
	      return MPFPGlobals.modelResponse;
	  }
	
	 private static String getIndexSelectionItem(NavigationItem year, NavigationItem make) {
	

			// Each NavigationItem is wrapped on its own and placed in its own single-item list, so
			// each level carries exactly one choice.
			SelectedItem selectedYear = new SelectedItem(year);
			SelectedItem selectedMake = new SelectedItem(make);

			List<SelectedItem> selectedYearList = new ArrayList<SelectedItem>();
			selectedYearList.add(selectedYear);

			List<SelectedItem> selectedMakeList = new ArrayList<SelectedItem>();
			selectedMakeList.add(selectedMake);

			SelectItems selectionYearList = new SelectItems();
			selectionYearList.setSelection(selectedYearList);

			SelectItems selectionMakeList = new SelectItems();
			selectionMakeList.setSelection(selectedMakeList);

			IndexLevelSelection itemYear = new IndexLevelSelection();
			itemYear.setIndexLevelId(0);
			itemYear.setSelectItems(selectionYearList);

			IndexLevelSelection itemMake = new IndexLevelSelection();
			itemMake.setIndexLevelId(1);
			itemMake.setSelectItems(selectionMakeList);

			// The year is added before the make, so the levels appear in the order 0 then 1 in the
			// serialized query.
			List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
			indexLevelSelection.add(itemYear);
			indexLevelSelection.add(itemMake);

			IndexSelection idxSelection = new IndexSelection();
			idxSelection.setIndexId(0);
			// An empty input-item list is set explicitly, as in MakeNavigation.
			List<IndexInputItem> idxIPItem = new ArrayList<IndexInputItem>();
			idxSelection.setIndexInputItem(idxIPItem);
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

			// The JSON is percent-encoded for the form field. If serialization failed, output is
			// still null at this point.
			return URLEncoder.encode(output);
		}
}
