package com.gallebex.mpfp.resthistory;

/**
 * One saved vehicle with the part histories (categories, groups, segments, conditions) kept for it.
 */
public class HistoryNavigationItem {

	private VehicleHistory vehicleHistory;
	private PartHistories partHistories;

	public HistoryNavigationItem() {
	}

	public VehicleHistory getVehicleHistory() {
		return vehicleHistory;
	}

	public void setVehicleHistory(VehicleHistory vehicleHistory) {
		this.vehicleHistory = vehicleHistory;
	}

	public PartHistories getPartHistories() {
		return partHistories;
	}

	public void setPartHistories(PartHistories partHistories) {
		this.partHistories = partHistories;
	}
}
