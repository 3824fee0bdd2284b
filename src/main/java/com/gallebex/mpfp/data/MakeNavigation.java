/*
 * Requests index level 1 of catalog index 0, given one item selected at level 0, the selectedYear
 * argument. getNavigationResponse builds the form parameters with the URL-encoded JSON query from
 * getIndexSelectionItem and posts them through RESTApi.makeHttpPost to Globals.codUrl plus
 * MPFPConstants.Navigation. The NavigationResponse is stored in MPFPGlobals.makeResponse,
 * replacing any earlier one, and returned.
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

public class MakeNavigation {
	
	
	public static com.gallebex.mpfp.restmodel.NavigationResponse getNavigationResponse(String catId,
						final NavigationItem selectedYear,Context context) throws Exception {
	    
			  // selectedYear is dereferenced here, so a null item fails with NullPointerException
			  // before any request is made.
			  Log.d("MYPLACE4PARTSTAB", "Make Navigation: " +selectedYear.getValue());
	    	  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	  nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
	    	  // The version here is the fixed string 1.0, not the token version used by the
	    	  // interchange requests.
	    	  nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
	    	  nameValuePairs.add(new BasicNameValuePair("catalogId", catId));
	          nameValuePairs.add(new BasicNameValuePair("catalogIndexId",
						String.valueOf(0))); 
			  // requestedIndexLevel is one past the deepest selected level. The year sits at level
			  // 0, so level 1 is requested.
			  nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel",
						String.valueOf(1)));
			  nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", getIndexSelectionItem(
					  selectedYear)));
			  MPFPGlobals.makeResponse = (com.gallebex.mpfp.restmodel.NavigationResponse) RESTApi.makeHttpPost(
					   Globals.codUrl + MPFPConstants.Navigation, nameValuePairs, com.gallebex.mpfp.restmodel.NavigationResponse.class, context);
	    	  
	    	  
	      return MPFPGlobals.makeResponse;
	  }
	
	 /**
	  * Wraps the year as the only selected item of level id 0, inside a single IndexSelection with
	  * index id 0.
	  */
	 private static String getIndexSelectionItem(NavigationItem year) {
	

			SelectedItem selectedYear = new SelectedItem(year);
			List<SelectedItem> selection = new ArrayList<SelectedItem>();
			selection.add(selectedYear);
			SelectItems selectItems = new SelectItems();
			selectItems.setSelection(selection);

			IndexLevelSelection item = new IndexLevelSelection();
			item.setIndexLevelId(0);
			item.setSelectItems(selectItems);

			IndexSelection idxSelection = new IndexSelection();
			idxSelection.setIndexId(0);
			List<IndexInputItem> idxipitem = new ArrayList<IndexInputItem>();
			// An empty input-item list is always attached here. The interchange part-list query,
			// by contrast, attaches input items only when a valid list is given.
			idxSelection.setIndexInputItem(idxipitem);
			List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
			indexLevelSelection.add(item);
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

			// If Jackson fails, the error is only printed and output remains null going into
			// URLEncoder.encode, which uses the platform default charset.
			return URLEncoder.encode(output);
		}
}
