/*
 * Bean for one saved part search, nesting CatGroups, GroupSegments and SpecConditions, each of
 * which wraps a list. A HistoryNavigationItem reaches these through PartHistories, and the nested
 * holders stay null until set.
 */
package com.gallebex.mpfp.resthistory;

/**
 * One saved part search of a vehicle: its categories and groups, group segments and specific
 * conditions.
 */
public class PartHistory {

	/**
	 * Primitive int id, so a history whose id was never set reads 0.
	 */
	private int id;
	private String description;
	private CatGroups catGroups;
	private GroupSegments groupSegments;
	private SpecConditions specificConditions;

	public PartHistory() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CatGroups getCatGroups() {
		return catGroups;
	}

	public void setCatGroups(CatGroups catGroups) {
		this.catGroups = catGroups;
	}

	public GroupSegments getGroupSegments() {
		return groupSegments;
	}

	public void setGroupSegments(GroupSegments groupSegments) {
		this.groupSegments = groupSegments;
	}

	public SpecConditions getSpecificConditions() {
		return specificConditions;
	}

	public void setSpecificConditions(SpecConditions specificConditions) {
		this.specificConditions = specificConditions;
	}
}
