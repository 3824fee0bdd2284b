package com.gallebex.mpfp.interchange.fragments;

import android.app.Fragment;

import com.gallebex.mpfp.common.FilterObject;
import com.gallebex.mpfp.restquery.IndexInputItem;

import java.util.List;

/**
 * Base of the part-list fragments that offer the filter and sort panel (FilterSorting). The panel
 * hands the chosen filter and sort items back through getParts.
 */
public abstract class PartList extends Fragment {

	/**
	 * Reloads the part list from the first page.
	 * 
	 * @param fList filter items for the query
	 * @param sortList sort items for the query
	 * @param sList the panel selection the items were made from, to pre-fill the panel next time
	 * @param isCleared true when the filters are cleared: the list is loaded unfiltered
	 */
	public abstract void getParts(List<IndexInputItem> fList, List<IndexInputItem> sortList,
			List<FilterObject> sList, boolean isCleared);
}
