package com.gallebex.mpfp.restpart;

import java.util.List;

/**
 * Request query of the interchange option search (indexSelectionItems, Jackson JSON).
 */
public class RestQuery {

	private List<IndexSelection> indexSelection;

	public RestQuery() {
	}

	public List<IndexSelection> getIndexSelection() {
		return indexSelection;
	}

	public void setIndexSelection(List<IndexSelection> indexSelection) {
		this.indexSelection = indexSelection;
	}
}
