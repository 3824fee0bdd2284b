/*
 * Plain mutable bean pairing an option id with its description; both start null and the setters
 * store whatever they get, null included.
 */
package com.gallebex.mpfp.restspeccond;

/**
 * One answer option of a specific condition.
 */
public class Option {

	private String optionId;
	private String optionDescription;

	public Option() {
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getOptionDescription() {
		return optionDescription;
	}

	public void setOptionDescription(String optionDescription) {
		this.optionDescription = optionDescription;
	}
}
