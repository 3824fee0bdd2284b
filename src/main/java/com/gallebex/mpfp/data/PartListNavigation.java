package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restpartlist.PartList;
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
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Builds and sends the hard-part part list request for a vehicle and its chosen groups, segments
 * and specific conditions (catalog index 2, level 3). The query is also stored in the recent
 * navigations and replayed from there.
 */
public class PartListNavigation {

	/**
	 * Fetches one page of parts: items from start, page size MPFPGlobals.partListPageSize. A
	 * replayed navigation (isFromRecentNavs) sends the stored serverQuery, plain JSON that already
	 * holds any filters, and ignores the other selection arguments; otherwise the query is built
	 * from them and indexInputItems (filters). The category is only logged: the groups imply it.
	 * The result replaces MPFPGlobals.partsListMap and is also returned.
	 */
	public static Map getNavigationItems(String catId, NavigationItem selectedYear, NavigationItem make,
			NavigationItem model, NavigationItem engine, NavigationItem category,
			ArrayList<NavigationItem> groups, ArrayList<NavigationItem> segments,
			ArrayList<SelectedItem> specConds, int start, boolean isFromRecentNavs, String serverQuery,
			String url, Context context, List<IndexInputItem> indexInputItems) throws Exception {
		String query;
		if (isFromRecentNavs) {
			Log.d("MYPLACE4PARTSTAB", "Part List Navigation (stored query), start " + start);
			query = URLEncoder.encode(serverQuery);
		} else {
			Log.d("MYPLACE4PARTSTAB", "Part List Navigation: " + selectedYear.getValue() + ", " + make.getValue()
					+ ", " + model.getValue() + ", " + engine.getValue() + ", " + category + ", " + groups
					+ ", start " + start);
			query = getIndexSelectionItem(selectedYear, make, model, engine, groups, segments, specConds,
					indexInputItems);
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
		nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
		nameValuePairs.add(new BasicNameValuePair("catalogId", catId));
		nameValuePairs.add(new BasicNameValuePair("catalogIndexId", String.valueOf(MPFPConstants.catIndexIdHPLevel2)));
		nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel", String.valueOf(MPFPConstants.reqIndexLevelHPSpecCondPart)));
		nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", query));
		nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
		nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(MPFPGlobals.partListPageSize)));

		MPFPGlobals.partsListMap = RESTApi.getPartList(url, nameValuePairs, PartList.class, "HARDPART_PARTLIST", context);

		return MPFPGlobals.partsListMap;
	}

	/**
	 * The part list query, URL-encoded: one IndexSelection with index id 0 whose inputs are YEAR,
	 * MAKE, MODEL and ENGINE (each index id 0) followed by the filter inputs, and whose levels are
	 * the groups (level 1), segments (level 2) and specific conditions (level 3). A level with no
	 * items is left out. indexInputItems holds IndexInputItems (callers also pass an empty list of
	 * another type).
	 */
	public static String getIndexSelectionItem(NavigationItem year, NavigationItem make, NavigationItem model,
			NavigationItem engine, ArrayList<NavigationItem> groups, ArrayList<NavigationItem> segments,
			ArrayList<SelectedItem> specConds, List<?> indexInputItems) {

		IndexInputItem selectedYear = new IndexInputItem(year, "YEAR");
		IndexInputItem selectedMake = new IndexInputItem(make, "MAKE");
		IndexInputItem selectedModel = new IndexInputItem(model, "MODEL");
		IndexInputItem selectedEngine = new IndexInputItem(engine, "ENGINE");
		selectedYear.setIndexId(0);
		selectedMake.setIndexId(0);
		selectedModel.setIndexId(0);
		selectedEngine.setIndexId(0);

		// Inputs keep the order YEAR, MAKE, MODEL, ENGINE, then the filters.
		List<IndexInputItem> idxPItem = new ArrayList<IndexInputItem>();
		idxPItem.add(selectedYear);
		idxPItem.add(selectedMake);
		idxPItem.add(selectedModel);
		idxPItem.add(selectedEngine);
		if (indexInputItems != null) {
			for (Object item : indexInputItems) {
				idxPItem.add((IndexInputItem) item);
			}
		}

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();

		//Level 1: groups
		if (groups != null && groups.size() > 0) {
			List<SelectedItem> selectedGroups = new ArrayList<SelectedItem>();
			for (NavigationItem item : groups) {
				selectedGroups.add(new SelectedItem(item));
			}
			indexLevelSelection.add(getLevel(1, selectedGroups));
		}

		//Level 2: segments
		if (segments != null && segments.size() > 0) {
			List<SelectedItem> selectedSegments = new ArrayList<SelectedItem>();
			for (NavigationItem item : segments) {
				selectedSegments.add(new SelectedItem(item));
			}
			indexLevelSelection.add(getLevel(2, selectedSegments));
		}

		//Level 3: specific conditions, already as selected items with their question and answer
		if (specConds != null && specConds.size() > 0) {
			indexLevelSelection.add(getLevel(3, new ArrayList<SelectedItem>(specConds)));
		}

		IndexSelection idxSelection = new IndexSelection();
		idxSelection.setIndexId(0);
		idxSelection.setIndexInputItem(idxPItem);
		idxSelection.setIndexLevelSelection(indexLevelSelection);

		return encodeQuery(idxSelection);
	}

	/**
	 * The query holding this one IndexSelection, as Jackson JSON, URL-encoded.
	 */
	static String encodeQuery(IndexSelection idxSelection) {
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
		return URLEncoder.encode(output);
	}

	/**
	 * One level of a query: its id and the items selected on it.
	 */
	static IndexLevelSelection getLevel(int levelId, List<SelectedItem> selection) {
		SelectItems selectItems = new SelectItems();
		selectItems.setSelection(selection);

		IndexLevelSelection level = new IndexLevelSelection();
		level.setIndexLevelId(levelId);
		level.setSelectItems(selectItems);
		return level;
	}
}
