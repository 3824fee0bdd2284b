package com.gallebex.mpfp.restquery;

import java.util.List;

/**
 * Holder of the selection list of one index level.
 */
public class SelectItems {

	private List<SelectedItem> selection;

	public SelectItems() {
	}

	public List<SelectedItem> getSelection() {
		return selection;
	}

	public void setSelection(List<SelectedItem> selection) {
		this.selection = selection;
	}
}
