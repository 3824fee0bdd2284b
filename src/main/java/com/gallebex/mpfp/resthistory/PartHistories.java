package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the partHistory list of a saved vehicle.
 */
public class PartHistories {

	private List<PartHistory> partHistory;

	public PartHistories() {
	}

	public List<PartHistory> getPartHistory() {
		return partHistory;
	}

	public void setPartHistory(List<PartHistory> partHistory) {
		this.partHistory = partHistory;
	}
}
