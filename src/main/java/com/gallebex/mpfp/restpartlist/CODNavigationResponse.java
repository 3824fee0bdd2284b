package com.gallebex.mpfp.restpartlist;

import com.gallebex.mpfp.restmodel.NavigationResponse;

/**
 * The CODNavigationResponse part of a part-list reply: the filter options, in the same layout as a
 * navigation reply.
 */
public class CODNavigationResponse {

	private NavigationResponse.IndexSelections indexSelections;

	public CODNavigationResponse() {
	}

	public NavigationResponse.IndexSelections getIndexSelections() {
		return indexSelections;
	}

	public void setIndexSelections(NavigationResponse.IndexSelections indexSelections) {
		this.indexSelections = indexSelections;
	}
}
