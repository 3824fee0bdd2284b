package com.gallebex.mpfp.restquery;

import com.gallebex.mpfp.restmodel.NavigationItem;

/**
 * One chosen item of a request query. For a specific condition, serverItemId is the chosen optionId
 * and itemValue carries the question and its options.
 */
public class SelectedItem {

	private int selectionId;
	private String serverItemId;
	private String value;
	private ItemValue itemValue;

	public SelectedItem() {
	}

	public SelectedItem(int selectionId, String serverItemId, String value, ItemValue itemValue) {
		this.selectionId = selectionId;
		this.serverItemId = serverItemId;
		this.value = value;
		this.itemValue = itemValue;
	}

	/**
	 * Copies serverItemId and value of a navigation item; selectionId stays 0.
	 */
	public SelectedItem(NavigationItem item) {
		this.serverItemId = item.getServerItemId();
		this.value = item.getValue();
	}

	public int getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(int selectionId) {
		this.selectionId = selectionId;
	}

	public String getServerItemId() {
		return serverItemId;
	}

	public void setServerItemId(String serverItemId) {
		this.serverItemId = serverItemId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ItemValue getItemValue() {
		return itemValue;
	}

	public void setItemValue(ItemValue itemValue) {
		this.itemValue = itemValue;
	}
}
