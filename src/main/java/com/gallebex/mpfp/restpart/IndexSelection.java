/*
 * One index of a RestQuery: its int id and the list of per-level selections, each an
 * IndexLevelSelection that wraps SelectItems of Selection entries.
 */
package com.gallebex.mpfp.restpart;

import java.util.List;

/**
 * One index of an interchange option query.
 */
public class IndexSelection {

	private int indexId;
	private List<IndexLevelSelection> indexLevelSelection;

	public IndexSelection() {
	}

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public List<IndexLevelSelection> getIndexLevelSelection() {
		return indexLevelSelection;
	}

	public void setIndexLevelSelection(List<IndexLevelSelection> indexLevelSelection) {
		this.indexLevelSelection = indexLevelSelection;
	}
}
