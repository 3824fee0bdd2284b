package com.gallebex.mpfp.restpart;

/**
 * The selections at one level of an interchange option query.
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
