package com.gallebex.mpfp.restquery;

/**
 * The items chosen at one index level of a request query.
 */
public class IndexLevelSelection {

	private int indexLevelId;
	private SelectItems selectItems;

	public IndexLevelSelection() {
	}

	public int getIndexLevelId() {
		return indexLevelId;
	}

	public void setIndexLevelId(int indexLevelId) {
		this.indexLevelId = indexLevelId;
	}

	public SelectItems getSelectItems() {
		return selectItems;
	}

	public void setSelectItems(SelectItems selectItems) {
		this.selectItems = selectItems;
	}
}
