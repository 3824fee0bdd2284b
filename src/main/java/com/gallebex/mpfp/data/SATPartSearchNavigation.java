package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restpartlist.PartList;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds and sends the supplies (SAT) part list request for a brand (or all brands), a category,
 * its groups and segments. Its query builder is shared by the SAT navigation steps.
 */
public class SATPartSearchNavigation {

	/**
	 * Fetches one page of parts: items from start, page size MPFPGlobals.partListPageSize;
	 * indexInputItems are the filter and sort inputs. The result replaces
	 * MPFPGlobals.partsListMap and is also returned.
	 */
	public static Map getNavigationItems(String catId, NavigationItem brand, NavigationItem category,
			List<NavigationItem> groups, List<NavigationItem> segments, int start, String url,
			Context context, List<IndexInputItem> indexInputItems) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "SAT Part Search: " + ((brand == null) ? "all brands" : brand.getValue())
				+ ", " + category.getValue() + ", " + groups + ", " + segments + ", start " + start);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
		nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
		nameValuePairs.add(new BasicNameValuePair("catalogId", catId));
		nameValuePairs.add(new BasicNameValuePair("indexSelectionItems",
				getIndexSelectionItem(brand, category, groups, segments, indexInputItems)));
		nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
		nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(MPFPGlobals.partListPageSize)));

		MPFPGlobals.partsListMap = RESTApi.getPartList(url, nameValuePairs, PartList.class, "SATPARTLIST", context);

		return MPFPGlobals.partsListMap;
	}

	/**
	 * The SAT query, URL-encoded: one IndexSelection with index id 1 (catIndexIdSATLevel1). Its
	 * inputs are the brand (type "BRAND", index id 0, left out for all brands) followed by any
	 * filter inputs; its levels are the category (level 0), the groups (level 1) and the segments
	 * (level 2), each only when given.
	 */
	static String getIndexSelectionItem(NavigationItem brand, NavigationItem category,
			List<NavigationItem> groups, List<NavigationItem> segments, List<IndexInputItem> indexInputItems) {

		List<IndexInputItem> idxPItem = new ArrayList<IndexInputItem>();
		if (brand != null) {
			IndexInputItem selectedBrand = new IndexInputItem(brand, "BRAND");
			selectedBrand.setIndexId(MPFPConstants.inputItemIndexIdSAT0);
			idxPItem.add(selectedBrand);
		}
		if (indexInputItems != null) {
			idxPItem.addAll(indexInputItems);
		}

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		if (category != null) {
			List<SelectedItem> selectedCategory = new ArrayList<SelectedItem>();
			selectedCategory.add(new SelectedItem(category));
			indexLevelSelection.add(PartListNavigation.getLevel(0, selectedCategory));
		}
		if (groups != null && groups.size() > 0) {
			List<SelectedItem> selectedGroups = new ArrayList<SelectedItem>();
			for (NavigationItem item : groups) {
				selectedGroups.add(new SelectedItem(item));
			}
			indexLevelSelection.add(PartListNavigation.getLevel(1, selectedGroups));
		}
		if (segments != null && segments.size() > 0) {
			List<SelectedItem> selectedSegments = new ArrayList<SelectedItem>();
			for (NavigationItem item : segments) {
				selectedSegments.add(new SelectedItem(item));
			}
			indexLevelSelection.add(PartListNavigation.getLevel(2, selectedSegments));
		}

		IndexSelection idxSelection = new IndexSelection();
		idxSelection.setIndexId(MPFPConstants.catIndexIdSATLevel1);
		idxSelection.setIndexInputItem(idxPItem);
		idxSelection.setIndexLevelSelection(indexLevelSelection);

		return PartListNavigation.encodeQuery(idxSelection);
	}
}
