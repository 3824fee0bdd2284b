package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the value list of a category.
 */
public class Values {

	private List<Value> value;

	public Values() {
	}

	public List<Value> getValue() {
		return value;
	}

	public void setValue(List<Value> value) {
		this.value = value;
	}
}
