package com.gallebex.mpfp.restquery;

import java.util.List;

/**
 * Request query sent as indexSelectionItems (Jackson JSON, URL-encoded). Stored queries are read
 * back into it, so every property has a getter and a setter.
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
