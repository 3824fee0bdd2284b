package com.gallebex.mpfp.restquery;

import com.gallebex.mpfp.restspeccond.Options;

/**
 * Item value of a specific condition: the question text and its answer options.
 */
public class ItemValue {

	private String value;
	private Options options;

	public ItemValue() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}
}
