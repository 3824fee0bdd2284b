/*
 * Bean for one saved vehicle, filled by setters after the no-argument constructor and read through
 * getters. Year, make, model, sub-model and engine are each kept twice, as display text and as an
 * int code. HistoryNavigationItem pairs it with the part histories saved for it.
 */
package com.gallebex.mpfp.resthistory;

/**
 * A saved vehicle: year, make, model, sub-model and engine with their server codes, a description
 * and the VIN.
 */
public class VehicleHistory {

	private int id;
	/**
	 * The year is text here, while yearCode is the int the server uses; the two are set separately
	 * and nothing ties them together.
	 */
	private String year;
	/**
	 * Like the other code fields, a primitive int that reads 0 when unset.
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
	/**
	 * Vehicle identification number as text, null when none was set.
	 */
	private String vin;

	public VehicleHistory() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public int getYearCode() {
		return yearCode;
	}

	public void setYearCode(int yearCode) {
		this.yearCode = yearCode;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public int getMakeCode() {
		return makeCode;
	}

	public void setMakeCode(int makeCode) {
		this.makeCode = makeCode;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getModelCode() {
		return modelCode;
	}

	public void setModelCode(int modelCode) {
		this.modelCode = modelCode;
	}

	public String getSubModel() {
		return subModel;
	}

	public void setSubModel(String subModel) {
		this.subModel = subModel;
	}

	public int getSubModelCode() {
		return subModelCode;
	}

	public void setSubModelCode(int subModelCode) {
		this.subModelCode = subModelCode;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public int getEngineCode() {
		return engineCode;
	}

	public void setEngineCode(int engineCode) {
		this.engineCode = engineCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}
}
