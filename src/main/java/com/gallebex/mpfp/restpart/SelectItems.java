package com.gallebex.mpfp.restpart;

import java.util.List;

/**
 * Holder of the selection list of one level.
 */
public class SelectItems {

	private List<Selection> selection;

	public SelectItems() {
	}

	public List<Selection> getSelection() {
		return selection;
	}

	public void setSelection(List<Selection> selection) {
		this.selection = selection;
	}
}
