package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the navigationItem list of a groups reply.
 */
public class HistoryNavigationItems {

	private List<HistoryNavigationItem> navigationItem;

	public HistoryNavigationItems() {
	}

	public List<HistoryNavigationItem> getNavigationItem() {
		return navigationItem;
	}

	public void setNavigationItem(List<HistoryNavigationItem> navigationItem) {
		this.navigationItem = navigationItem;
	}
}
