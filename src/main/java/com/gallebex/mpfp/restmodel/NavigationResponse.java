package com.gallebex.mpfp.restmodel;

import java.util.List;

/**
 * Reply of the navigation call: indexSelections.indexSelection holds one entry per group of items.
 */
public class NavigationResponse extends BaseModel {

	private IndexSelections indexSelections;

	public NavigationResponse() {
	}

	public IndexSelections getIndexSelections() {
		return indexSelections;
	}

	public void setIndexSelections(IndexSelections indexSelections) {
		this.indexSelections = indexSelections;
	}

	/**
	 * The indexSelection list of a navigation reply. Also used by CODNavigationResponse.
	 */
	public static class IndexSelections {

		private List<IndexSelection> indexSelection;

		public IndexSelections() {
		}

		public List<IndexSelection> getIndexSelection() {
			return indexSelection;
		}

		public void setIndexSelection(List<IndexSelection> indexSelection) {
			this.indexSelection = indexSelection;
		}
	}
}
