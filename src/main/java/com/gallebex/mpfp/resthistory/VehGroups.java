package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the group list of a category.
 */
public class VehGroups {

	private List<VehCategory> group;

	public VehGroups() {
	}

	public List<VehCategory> getGroup() {
		return group;
	}

	public void setGroup(List<VehCategory> group) {
		this.group = group;
	}
}
