package com.gallebex.mpfp.restspeccond;

import java.util.List;

/**
 * Holder of the answer options of a specific condition.
 */
public class Options {

	private List<Option> option;

	public Options() {
	}

	public List<Option> getOption() {
		return option;
	}

	public void setOption(List<Option> option) {
		this.option = option;
	}
}
