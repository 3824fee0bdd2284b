/*
 * Plain mutable bean with a no-argument constructor and a getter and setter for each field;
 * nothing is checked or defaulted, so unset fields stay 0 or null.
 */
package com.gallebex.mpfp.restspeccond;

import com.gallebex.mpfp.restquery.ItemValue;

/**
 * One specific condition: serverItemId identifies it, itemValue holds the question and its options.
 */
public class NavigationItem {

	private int navigationId;
	private String serverItemId;
	/**
	 * Holds an object, unlike the plain string kept in value; the two are set independently.
	 */
	private ItemValue itemValue;
	private String value;

	public NavigationItem() {
	}

	public int getNavigationId() {
		return navigationId;
	}

	public void setNavigationId(int navigationId) {
		this.navigationId = navigationId;
	}

	public String getServerItemId() {
		return serverItemId;
	}

	public void setServerItemId(String serverItemId) {
		this.serverItemId = serverItemId;
	}

	public ItemValue getItemValue() {
		return itemValue;
	}

	public void setItemValue(ItemValue itemValue) {
		this.itemValue = itemValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
