package com.gallebex.mpfp.common;

import com.gallebex.mpfp.data.PartListItem;

/**
 * A row of a DOD list: the part and whether it is checked.
 */
public class ListsObject {

	private PartListItem item;
	private boolean state;

	public ListsObject() {
	}

	public ListsObject(PartListItem item, boolean state) {
		this.item = item;
		this.state = state;
	}

	public PartListItem getItem() {
		return item;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
