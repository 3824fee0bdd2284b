/*
 * Leaf of the interchange query tree, which runs RestQuery, IndexSelection, IndexLevelSelection,
 * SelectItems, Selection. One is built through the three-argument constructor or through the
 * setters.
 */
package com.gallebex.mpfp.restpart;

/**
 * One selection of an interchange option query; value is the text searched for.
 */
public class Selection {

	private String serverItemId;
	/**
	 * Primitive int, so a Selection made by the no-argument constructor has selectionId 0 and null
	 * strings.
	 */
	private int selectionId;
	private String value;

	public Selection() {
	}

	public Selection(String serverItemId, int selectionId, String value) {
		this.serverItemId = serverItemId;
		this.selectionId = selectionId;
		this.value = value;
	}

	public String getServerItemId() {
		return serverItemId;
	}

	public void setServerItemId(String serverItemId) {
		this.serverItemId = serverItemId;
	}

	public int getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(int selectionId) {
		this.selectionId = selectionId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
