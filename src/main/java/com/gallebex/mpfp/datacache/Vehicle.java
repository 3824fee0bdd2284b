package com.gallebex.mpfp.datacache;

/**
 * A vehicle of the local navigation history (a row of the vehicles table). breadCrumbs reads
 * "Year : Make : Model(Engine)"; serverQuery is the category query of that vehicle.
 */
public class Vehicle {

	private int vehicleId;
	private String breadCrumbs;
	private String serverQuery;
	private String vin;
	private String name;

	public Vehicle(int vehicleId, String breadCrumbs, String serverQuery, String vin, String name) {
		this.vehicleId = vehicleId;
		this.breadCrumbs = breadCrumbs;
		this.serverQuery = serverQuery;
		this.vin = vin;
		this.name = name;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public String getBreadCrumbs() {
		return breadCrumbs;
	}

	public String getServerQuery() {
		return serverQuery;
	}

	public String getVin() {
		return vin;
	}

	public String getName() {
		return name;
	}
}
