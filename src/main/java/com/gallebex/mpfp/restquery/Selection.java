/*
 * Holds four values fixed at construction. There are no setters, so the no-argument constructor
 * yields 0 and three nulls that can never change.
 */
package com.gallebex.mpfp.restquery;

/**
 * A plain selection (selection id, item value, server id and value).
 */
public class Selection {

	private int selectionId;
	/**
	 * Here itemValue is a plain String, unlike the ItemValue object that SelectedItem carries.
	 */
	private String itemValue;
	private String serverItemId;
	private String value;

	public Selection() {
	}

	public Selection(int selectionId, String itemValue, String serverItemId, String value) {
		this.selectionId = selectionId;
		this.itemValue = itemValue;
		this.serverItemId = serverItemId;
		this.value = value;
	}

	public int getSelectionId() {
		return selectionId;
	}

	public String getItemValue() {
		return itemValue;
	}

	public String getServerItemId() {
		return serverItemId;
	}

	public String getValue() {
		return value;
	}
}
