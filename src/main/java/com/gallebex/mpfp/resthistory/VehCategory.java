package com.gallebex.mpfp.resthistory;

/**
 * A category, group or segment: its id and name, and name/value pairs such as YMMECount.
 */
public class VehCategory {

	private int cgsId;
	private String cgsName;
	private Values values;

	public VehCategory() {
	}

	public VehCategory(int cgsId, String cgsName, Values values) {
		this.cgsId = cgsId;
		this.cgsName = cgsName;
		this.values = values;
	}

	public int getCgsId() {
		return cgsId;
	}

	public void setCgsId(int cgsId) {
		this.cgsId = cgsId;
	}

	public String getCgsName() {
		return cgsName;
	}

	public void setCgsName(String cgsName) {
		this.cgsName = cgsName;
	}

	public Values getValues() {
		return values;
	}

	public void setValues(Values values) {
		this.values = values;
	}
}
