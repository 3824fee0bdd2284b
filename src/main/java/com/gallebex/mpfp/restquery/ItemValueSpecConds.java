package com.gallebex.mpfp.restquery;

import com.gallebex.mpfp.restspeccond.Options;

/**
 * Item value that a specific-condition selection carries (the question and the chosen option).
 */
public class ItemValueSpecConds extends ItemValue {

	public ItemValueSpecConds() {
	}

	public ItemValueSpecConds(String value, Options options) {
		setValue(value);
		setOptions(options);
	}
}
