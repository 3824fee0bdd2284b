package com.gallebex.mpfp.resthistory;

/**
 * Reply of the "My Place" group calls (list, detail and save).
 */
public class GroupsResponse {

	private HistoryNavigationItems navigationItems;

	public GroupsResponse() {
	}

	public HistoryNavigationItems getNavigationItems() {
		return navigationItems;
	}

	public void setNavigationItems(HistoryNavigationItems navigationItems) {
		this.navigationItems = navigationItems;
	}
}
