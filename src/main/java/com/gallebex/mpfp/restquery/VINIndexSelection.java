/*
 * Holds an index id and its input items, with no level selections. The list is kept by reference.
 */
package com.gallebex.mpfp.restquery;

import java.util.List;

/**
 * Index selection of a VIN query: only inputs, no levels.
 */
public class VINIndexSelection {

	/**
	 * An int, so it reads 0 until set.
	 */
	private int indexId;
	private List<IndexInputItem> indexInputItem;

	public VINIndexSelection() {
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
}
