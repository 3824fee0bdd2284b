/*
 * Immutable holder of one vehicle of a server "My Place" group, set once through the constructor
 * and then only read. ServerDbWrapper.getAllVehciles builds one per server_vehicles row, and
 * getAllCGS uses getVehicleId to look up that vehicle's saved part histories.
 */
package com.gallebex.mpfp.datacache;

/**
 * A vehicle of a server "My Place" group (the vehicleHistory of a codgrpvehicle detail reply).
 */
public class ServerVehicle {

	/**
	 * Key that ServerDbWrapper.getAllCGS matches against server_cgs.vehicle_id, so it must equal
	 * the id the histories were stored under.
	 */
	private int vehicleId;
	private String year;
	/**
	 * Each display text (year, make, model, subModel, engine) is paired with the numeric code read
	 * from the column beside it.
	 */
	private int yearCode;
	private String make;
	private int makeCode;
	private String model;
	private int modelCode;
	private String subModel;
	private int subModelCode;
	private String engine;
	private int engineCode;
	private String description;
	private String vin;
	private int groupId;

	/**
	 * The parameter order matches the column order getAllVehciles reads, so a change here must be
	 * mirrored in its getInt and getString indexes.
	 */
	public ServerVehicle(int vehicleId, String year, int yearCode, String make, int makeCode,
			String model, int modelCode, String subModel, int subModelCode, String engine,
			int engineCode, String description, String vin, int groupId) {
		this.vehicleId = vehicleId;
		this.year = year;
		this.yearCode = yearCode;
		this.make = make;
		this.makeCode = makeCode;
		this.model = model;
		this.modelCode = modelCode;
		this.subModel = subModel;
		this.subModelCode = subModelCode;
		this.engine = engine;
		this.engineCode = engineCode;
		this.description = description;
		this.vin = vin;
		this.groupId = groupId;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public String getYear() {
		return year;
	}

	public int getYearCode() {
		return yearCode;
	}

	public String getMake() {
		return make;
	}

	public int getMakeCode() {
		return makeCode;
	}

	public String getModel() {
		return model;
	}

	public int getModelCode() {
		return modelCode;
	}

	public String getSubModel() {
		return subModel;
	}

	public int getSubModelCode() {
		return subModelCode;
	}

	public String getEngine() {
		return engine;
	}

	public int getEngineCode() {
		return engineCode;
	}

	public String getDescription() {
		return description;
	}
}
