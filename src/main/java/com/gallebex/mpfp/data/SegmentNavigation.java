/*
 * Fetches the segment level of a catalog's navigation tree for a chosen vehicle and its product
 * groups. getNavigationResponse builds form pairs with the session token and fixed catalog index 1
 * and requested level 2. getIndexSelectionItem turns the vehicle choices and groups into a
 * Jackson-serialized, URL-encoded RestQuery, which goes into the indexSelectionItems pair. The
 * reply is cast to NavigationResponse, kept in MPFPGlobals.segmentResponse and returned.
 * Globals.token is read here, so TokenRequest.getToken must have stored a token first.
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

public class SegmentNavigation {

	public static NavigationResponse getNavigationResponse(String catId, NavigationItem selectedYear, NavigationItem make, NavigationItem model, 
			NavigationItem engine, List<NavigationItem> categories, List<NavigationItem> groups,Context context) throws Exception {
		
		// Each of the four vehicle items is dereferenced here, and groups has toString called on
		// it, so a null year, make, model, engine or group list throws NullPointerException before
		// any request is sent.
		Log.d("MYPLACE4PARTSTAB",
				"Segment Navigation: " + selectedYear.getValue() + ", "
						+ make.getValue() + ", " + model.getValue() + ", "
						+ engine.getValue() + ", " + ", " + groups.toString());

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userToken",
				Globals.token));
		pairs.add(new BasicNameValuePair("version", "1.0"));
		pairs.add(new BasicNameValuePair("catalogId", catId));
		// The request targets level 2 of catalog index 1, one level past the level-1 group
		// selection built in getIndexSelectionItem.
		pairs.add(new BasicNameValuePair("catalogIndexId", String
				.valueOf(1)));
		pairs.add(new BasicNameValuePair("requestedIndexLevel", String
				.valueOf(2)));
		pairs.add(new BasicNameValuePair("indexSelectionItems",
				getIndexSelectionItem(selectedYear, make, model, engine, 
						                   groups)));		
		// The cast relies on makeHttpPost returning an instance of the class passed in; the shared
		// field is overwritten on every call, so other readers see only the latest segment
		// response.
		MPFPGlobals.segmentResponse = (NavigationResponse) RESTApi
				.makeHttpPost(Globals.codUrl + MPFPConstants.Navigation, pairs, NavigationResponse.class,context);
		return MPFPGlobals.segmentResponse;
	}

	
	/**
	 * Builds one IndexSelection with index id 0. Its input items are year, make, model and engine
	 * in that order, tagged YEAR, MAKE, MODEL and ENGINE, and its single level selection has id 1
	 * with one SelectedItem per group. For example, three groups give one level-1 entry holding
	 * three selected items, while an empty list still sends that level with an empty selection.
	 * The JSON is then URL-encoded, so the returned string is already in form-value encoding.
	 */
	private static String getIndexSelectionItem(NavigationItem year, NavigationItem make,
			NavigationItem model, NavigationItem engine, 
			List<NavigationItem> groups) {

		IndexInputItem selectedYear = new IndexInputItem(year,"YEAR");
		IndexInputItem selectedMake = new IndexInputItem(make,"MAKE");
		IndexInputItem selectedModel = new IndexInputItem(model,"MODEL");
		IndexInputItem selectedEngine = new IndexInputItem(engine,"ENGINE");

		//Add selection items to Level 1 Selection
		List<SelectedItem> selectedGroups = new ArrayList<SelectedItem>();
		SelectedItem grp;
		// Group order is kept, so items are sent in the order the caller listed them.
		for(NavigationItem item : groups){
			grp = new SelectedItem(item);
			selectedGroups.add(grp);
		}

		SelectItems selectionGroupsList = new SelectItems();
		selectionGroupsList.setSelection(selectedGroups);

		IndexLevelSelection itemGroup = new IndexLevelSelection();
		itemGroup.setIndexLevelId(1);
		itemGroup.setSelectItems(selectionGroupsList);

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		indexLevelSelection.add(itemGroup);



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
