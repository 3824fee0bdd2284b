package com.gallebex.mpfp.restmodel;

import java.util.List;

/**
 * Holder of the navigationItem list of one index selection.
 */
public class NavigationItems extends BaseModel {

	private List<NavigationItem> navigationItem;

	public NavigationItems() {
	}

	public List<NavigationItem> getNavigationItem() {
		return navigationItem;
	}

	public void setNavigationItem(List<NavigationItem> navigationItem) {
		this.navigationItem = navigationItem;
	}
}
