/*
 * Holds one navigation entry: a numeric navigation id, a server item id and two strings. It has a
 * no-argument constructor with setters and a full constructor. The brand and category lists show
 * the value field as each row's text.
 */
package com.gallebex.mpfp.restmodel;

public class NavigationItem extends BaseModel {

	int navigationId;
	String serverItemId;
	String itemValue;
	String value;

	public NavigationItem() {
		super();
	}

	public NavigationItem(int navigationId, String serverItemId,
			String itemValue, String value) {
		super();
		this.navigationId = navigationId;
		this.serverItemId = serverItemId;
		this.itemValue = itemValue;
		this.value = value;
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

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// The label text in this string is fixed as written and does not follow the class name.
		return "indexSelection [navigationId=" + navigationId
				+ ", serverItemId=" + serverItemId + ", itemValue=" + itemValue + ", value="
				+ value + "]";
	}
}
