package com.gallebex.mpfp.datacache;

/**
 * One record of the downloaded full YMME cache file. make has the vehicle type suffix (" TRUCK",
 * " MEDIUM DUTY") removed; vehicleType holds it ("CAR" when there was none). makeId is the id of
 * the make of that vehicle type.
 */
public class YmmeFCData {

	private String yearId;
	private String year;
	private String make;
	private String makeId;
	private String vehicleType;
	private String modelId;
	private String model;
	private String subModelId;
	private String subModel;
	private String engineId;
	private String engine;

	public YmmeFCData(String yearId, String year, String make, String makeId, String vehicleType,
			String modelId, String model, String subModelId, String subModel, String engineId,
			String engine) {
		this.yearId = yearId;
		this.year = year;
		this.make = make;
		this.makeId = makeId;
		this.vehicleType = vehicleType;
		this.modelId = modelId;
		this.model = model;
		this.subModelId = subModelId;
		this.subModel = subModel;
		this.engineId = engineId;
		this.engine = engine;
	}

	public String getYearId() {
		return yearId;
	}

	public String getYear() {
		return year;
	}

	public String getMake() {
		return make;
	}

	public String getMakeId() {
		return makeId;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public String getModelId() {
		return modelId;
	}

	public String getModel() {
		return model;
	}

	public String getSubModelId() {
		return subModelId;
	}

	public String getSubModel() {
		return subModel;
	}

	public String getEngineId() {
		return engineId;
	}

	public String getEngine() {
		return engine;
	}
}
