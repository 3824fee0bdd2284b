package com.gallebex.mpfp.restspeccond;

import java.util.List;

/**
 * Reply of the specific-conditions navigation call (catalog index 2). Same envelope as
 * NavigationResponse, but each item's itemValue is an object.
 */
public class SpecCondsResponse {

	private IndexSelections indexSelections;

	public SpecCondsResponse() {
	}

	public IndexSelections getIndexSelections() {
		return indexSelections;
	}

	public void setIndexSelections(IndexSelections indexSelections) {
		this.indexSelections = indexSelections;
	}

	/**
	 * The indexSelection list of a specific-conditions reply.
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
