package com.gallebex.mpfp.common;

import com.gallebex.mpfp.restmodel.NavigationItem;

import java.util.List;

/**
 * A header row of a grouped list (a model group, category or group) with the items under it.
 */
public class SegmentItem {

	private int indexLevelSelectionId;
	private String indexLevelServerItemId;
	private String indexLevelValue;
	private List<NavigationItem> segmentList;

	public SegmentItem() {
	}

	public SegmentItem(int indexLevelSelectionId, String indexLevelServerItemId,
			String indexLevelValue, List<NavigationItem> segmentList) {
		this.indexLevelSelectionId = indexLevelSelectionId;
		this.indexLevelServerItemId = indexLevelServerItemId;
		this.indexLevelValue = indexLevelValue;
		this.segmentList = segmentList;
	}

	public String getIndexLevelServerItemId() {
		return indexLevelServerItemId;
	}

	public String getIndexLevelValue() {
		return indexLevelValue;
	}

	public List<NavigationItem> getSegmentList() {
		return segmentList;
	}
}
