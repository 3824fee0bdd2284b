package com.gallebex.mpfp.data;

/**
 * Make, model and software (build fingerprint) of the device, sent with the AES install call.
 */
public class DeviceInfo {

	private String make;
	private String model;
	private String software;

	public DeviceInfo() {
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSoftware() {
		return software;
	}

	public void setSoftware(String software) {
		this.software = software;
	}
}
