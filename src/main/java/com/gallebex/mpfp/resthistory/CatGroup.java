/*
 * Pairs one category with the VehGroups chosen under it. It is built empty for the setters or in
 * one step by the two-argument constructor, and CatGroups lists these for a PartHistory.
 */
package com.gallebex.mpfp.resthistory;

/**
 * A category with the groups chosen in it.
 */
public class CatGroup {

	private VehCategory category;
	private VehGroups groups;

	public CatGroup() {
	}

	public CatGroup(VehCategory category, VehGroups groups) {
		this.category = category;
		this.groups = groups;
	}

	public VehCategory getCategory() {
		return category;
	}

	public void setCategory(VehCategory category) {
		this.category = category;
	}

	public VehGroups getGroups() {
		return groups;
	}

	public void setGroups(VehGroups groups) {
		this.groups = groups;
	}
}
