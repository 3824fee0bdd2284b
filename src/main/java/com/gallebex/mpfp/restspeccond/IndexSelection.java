/*
 * Models one group of a specific-conditions reply: an int id, two strings and a nested holder
 * wrapping a NavigationItem list. Every field is null or 0 until set, and every list is kept by
 * reference. This class shares its simple name with the IndexSelection in the restquery package,
 * so imports must name the right package.
 */
package com.gallebex.mpfp.restspeccond;

import java.util.List;

/**
 * One group of a specific-conditions reply.
 */
public class IndexSelection {

	/**
	 * An int, so a missing id reads as 0.
	 */
	private int indexLevelSelectionId;
	private String indexLevelServerItemId;
	private String indexLevelValue;
	/**
	 * Reaching the items takes two null checks: one on this holder and one on its inner list.
	 */
	private NavigationItems navigationItems;

	public IndexSelection() {
	}

	public int getIndexLevelSelectionId() {
		return indexLevelSelectionId;
	}

	public void setIndexLevelSelectionId(int indexLevelSelectionId) {
		this.indexLevelSelectionId = indexLevelSelectionId;
	}

	public String getIndexLevelServerItemId() {
		return indexLevelServerItemId;
	}

	public void setIndexLevelServerItemId(String indexLevelServerItemId) {
		this.indexLevelServerItemId = indexLevelServerItemId;
	}

	public String getIndexLevelValue() {
		return indexLevelValue;
	}

	public void setIndexLevelValue(String indexLevelValue) {
		this.indexLevelValue = indexLevelValue;
	}

	public NavigationItems getNavigationItems() {
		return navigationItems;
	}

	public void setNavigationItems(NavigationItems navigationItems) {
		this.navigationItems = navigationItems;
	}

	/**
	 * Holder of the navigationItem list of one group.
	 */
	public static class NavigationItems {

		/**
		 * This is the NavigationItem type seen from this package, and it is kept as the caller's
		 * list.
		 */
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
}
