package com.gallebex.mpfp.datacache;

import com.gallebex.mpfp.resthistory.HistoryNavigationItem;

/**
 * Request body of the "save to My Place" call (SaveGroups), sent as Jackson JSON with the
 * properties navigationItem, saveGroupId and saveGroupName.
 */
public class SaveHistorySelection {

	private HistoryNavigationItem navigationItem;
	private int saveGroupId;
	private String saveGroupName;

	public SaveHistorySelection() {
	}

	public HistoryNavigationItem getNavigationItem() {
		return navigationItem;
	}

	public void setNavigationItem(HistoryNavigationItem navigationItem) {
		this.navigationItem = navigationItem;
	}

	public int getSaveGroupId() {
		return saveGroupId;
	}

	public void setSaveGroupId(int saveGroupId) {
		this.saveGroupId = saveGroupId;
	}

	public String getSaveGroupName() {
		return saveGroupName;
	}

	public void setSaveGroupName(String saveGroupName) {
		this.saveGroupName = saveGroupName;
	}
}
