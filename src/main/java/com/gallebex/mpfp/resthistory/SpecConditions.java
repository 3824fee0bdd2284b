package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the specific conditions (Specs) of a part history.
 */
public class SpecConditions {

	private List<Specs> specificCondition;

	public SpecConditions() {
	}

	public SpecConditions(List<Specs> specificCondition) {
		this.specificCondition = specificCondition;
	}

	public List<Specs> getSpecificCondition() {
		return specificCondition;
	}

	public void setSpecificCondition(List<Specs> specificCondition) {
		this.specificCondition = specificCondition;
	}
}
