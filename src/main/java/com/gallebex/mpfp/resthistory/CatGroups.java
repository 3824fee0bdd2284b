package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the catGroup list of a part history.
 */
public class CatGroups {

	private List<CatGroup> catGroup;

	public CatGroups() {
	}

	public CatGroups(List<CatGroup> catGroup) {
		this.catGroup = catGroup;
	}

	public List<CatGroup> getCatGroup() {
		return catGroup;
	}

	public void setCatGroup(List<CatGroup> catGroup) {
		this.catGroup = catGroup;
	}
}
