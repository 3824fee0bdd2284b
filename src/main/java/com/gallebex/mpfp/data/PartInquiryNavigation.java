package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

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
 * Builds and sends the part list request for one or more part numbers (part inquiry), in the same
 * shape as InterchangeNavigation but with the part inquiry index.
 */
public class PartInquiryNavigation {

	/**
	 * Fetches one page of the part list: items from start, page size MPFPGlobals.partListPageSize.
	 * The result replaces MPFPGlobals.partsListMap and is also returned.
	 */
	public static Map getNavigationItems(String catId, final List<String> partNumbers,
			final int start, String url, Context context, List<IndexInputItem> indexInputItems) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "Part Inquiry: " + partNumbers);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
		nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
		nameValuePairs.add(new BasicNameValuePair("catalogId", catId));
		nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", getIndexSelectionItem(
				partNumbers, indexInputItems)));
		nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
		nameValuePairs.add(new BasicNameValuePair("count", String
				.valueOf(MPFPGlobals.partListPageSize)));
		MPFPGlobals.partsListMap = RESTApi.getPartList(
				url, nameValuePairs, PartList.class, "PARTINQUIRY_PARTLIST", context);

		return MPFPGlobals.partsListMap;
	}

	/**
	 * One IndexSelection (index id 2, MPFPConstants.indexPartInquiry) holding one level (id 1,
	 * reqIndexLevelPartInquiry) that lists every part number as both server id and value. Filter
	 * inputs are set only when there are some.
	 */
	private static String getIndexSelectionItem(List<String> partNumbers,
			List<IndexInputItem> indexInputItems) {

		List<SelectedItem> selectedItems = new ArrayList<SelectedItem>();
		for (String partNumber : partNumbers) {
			SelectedItem item = new SelectedItem(0, partNumber, partNumber, null);
			selectedItems.add(item);
		}

		List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
		indexLevelSelection.add(PartListNavigation.getLevel(MPFPConstants.reqIndexLevelPartInquiry, selectedItems));

		IndexSelection idxSelection = new IndexSelection();
		if (Utils.isValidArrayList((ArrayList<?>) indexInputItems)) {
			idxSelection.setIndexInputItem(indexInputItems);
		}
		idxSelection.setIndexId(MPFPConstants.indexPartInquiry);
		idxSelection.setIndexLevelSelection(indexLevelSelection);

		return PartListNavigation.encodeQuery(idxSelection);
	}
}
