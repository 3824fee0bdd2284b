/*
 * Groups the query inputs and level selections of one index under a numeric indexId. Both lists
 * are stored by reference and are null until set.
 */
package com.gallebex.mpfp.restquery;

import java.util.List;

/**
 * One index of a request query: its inputs (year, make, ... or filters) and its level selections.
 */
public class IndexSelection {

	/**
	 * An int, so an unset id reads as 0 rather than null.
	 */
	private int indexId;
	/**
	 * When no inputs were set this list is null rather than empty, so loops over it need a null
	 * check.
	 */
	private List<IndexInputItem> indexInputItem;
	private List<IndexLevelSelection> indexLevelSelection;

	public IndexSelection() {
	}

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public List<IndexInputItem> getIndexInputItem() {
		return indexInputItem;
	}

	public void setIndexInputItem(List<IndexInputItem> indexInputItem) {
		this.indexInputItem = indexInputItem;
	}

	public List<IndexLevelSelection> getIndexLevelSelection() {
		return indexLevelSelection;
	}

	public void setIndexLevelSelection(List<IndexLevelSelection> indexLevelSelection) {
		this.indexLevelSelection = indexLevelSelection;
	}
}
