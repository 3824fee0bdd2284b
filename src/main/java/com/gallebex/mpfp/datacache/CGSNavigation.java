package com.gallebex.mpfp.datacache;

/**
 * A saved part-list navigation of a history vehicle (a row of the navigations table).
 * breadCrumbs is the short category/group/segment text, serverQuery the part-list query; catGroups,
 * groupSegments and specs are the JSON of the resthistory CatGroups, GroupSegments and
 * SpecConditions ("" when there were none).
 */
public class CGSNavigation {

	private String breadCrumbs;
	private String serverQuery;
	private String catGroups;
	private String groupSegments;
	private String specs;

	public CGSNavigation(String breadCrumbs, String serverQuery, String catGroups,
			String groupSegments, String specs) {
		this.breadCrumbs = breadCrumbs;
		this.serverQuery = serverQuery;
		this.catGroups = catGroups;
		this.groupSegments = groupSegments;
		this.specs = specs;
	}

	public String getBreadCrumbs() {
		return breadCrumbs;
	}

	public String getServerQuery() {
		return serverQuery;
	}

	public String getCatGroups() {
		return catGroups;
	}

	public String getGroupSegments() {
		return groupSegments;
	}

	public String getSpecs() {
		return specs;
	}
}
