package com.gallebex.mpfp.restquery;

import java.util.List;

/**
 * Request query of a VIN decode or VIN details call.
 */
public class VINRestQuery {

	private List<VINIndexSelection> indexSelection;

	public VINRestQuery() {
	}

	public List<VINIndexSelection> getIndexSelection() {
		return indexSelection;
	}

	public void setIndexSelection(List<VINIndexSelection> indexSelection) {
		this.indexSelection = indexSelection;
	}
}
