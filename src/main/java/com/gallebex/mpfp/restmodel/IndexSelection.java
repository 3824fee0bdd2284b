/*
 * Bean for one group of a navigation reply, listed by NavigationResponse.IndexSelections and
 * reached by CODNavigationResponse through that same list. It extends BaseModel, which adds no
 * fields, and nests NavigationItems for the entries of the group.
 */
package com.gallebex.mpfp.restmodel;

/**
 * One group of a navigation reply: its level id, server id and header text, and its items.
 */
public class IndexSelection extends BaseModel {

	/**
	 * Primitive int level id that reads 0 when unset; the server item id beside it is text.
	 */
	private int indexLevelSelectionId;
	private String indexLevelServerItemId;
	private String indexLevelValue;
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
}
