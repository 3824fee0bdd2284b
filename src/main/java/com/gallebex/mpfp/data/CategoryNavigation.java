package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Requests the part categories of a vehicle (catalog index 1, level 0). The vehicle query built
 * here is also what the screens store as a vehicle's serverQuery and later parse back.
 */
public class CategoryNavigation {

	/**
	 * With isFromYMMENav the stored, already URL-encoded serverQuery is sent as it is and the four
	 * items are not read; otherwise the query is built from year, make, model and engine. The
	 * response replaces MPFPGlobals.categoryResponse.
	 */
	public static NavigationResponse getNavigationResponse(String catalogId, NavigationItem selectedYear,
			NavigationItem selectedMake, NavigationItem selectedModel, NavigationItem selectedEngine,
			String serverQuery, boolean isFromYMMENav, Context context) throws Exception {
		String query;
		if (isFromYMMENav) {
			Log.d(Globals.LOG_TAG, "Category Navigation: stored vehicle query");
			query = serverQuery;
		} else {
			Log.d(Globals.LOG_TAG, "Category Navigation: " + selectedYear.getValue() + ", " + selectedMake.getValue()
					+ ", " + selectedModel.getValue() + ", " + selectedEngine.getValue());
			query = getIndexSelectionItem(selectedYear, selectedMake, selectedModel, selectedEngine);
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
		nameValuePairs.add(new BasicNameValuePair("version", "1.0"));

		nameValuePairs.add(new BasicNameValuePair("catalogId", catalogId));
		nameValuePairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(MPFPConstants.catIndexIdHPLevel1)));
		nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(MPFPConstants.reqIndexLevelHPCategory)));

		nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", query));

		MPFPGlobals.categoryResponse = (NavigationResponse) RESTApi
				.makeHttpPost(
						Globals.codUrl + MPFPConstants.Navigation,
						nameValuePairs, NavigationResponse.class, context);

		return MPFPGlobals.categoryResponse;
	}

	/**
	 * The vehicle query, URL-encoded: one IndexSelection (index id 0, no inputs) whose levels 0, 1,
	 * 2 and 3 each hold one selected item: year, make, model and engine, in that order.
	 */
	public static String getIndexSelectionItem(NavigationItem selectedYear, NavigationItem selectedMake,
			NavigationItem selectedModel, NavigationItem selectedEngine) {
		NavigationItem[] vehicle = { selectedYear, selectedMake, selectedModel, selectedEngine };

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		for (int level = 0; level < vehicle.length; level++) {
			List<SelectedItem> selected = new ArrayList<SelectedItem>();
			selected.add(new SelectedItem(vehicle[level]));
			indexLevelSelection.add(PartListNavigation.getLevel(level, selected));
		}

		IndexSelection idxSelection = new IndexSelection();
		idxSelection.setIndexId(0);
		List<IndexInputItem> idxIPItem = new ArrayList<IndexInputItem>();
		idxSelection.setIndexInputItem(idxIPItem);
		idxSelection.setIndexLevelSelection(indexLevelSelection);

		return PartListNavigation.encodeQuery(idxSelection);
	}
}
