package com.gallebex.mpfp.datacache;

/**
 * A saved part history of a server "My Place" vehicle. catGroups, groupSegments and specs are the
 * JSON of the resthistory CatGroups, GroupSegments and SpecConditions ("" when absent).
 */
public class ServerCGS {

	private int vehicleId;
	private int cgsListId;
	private String catGroups;
	private String groupSegments;
	private String description;
	private String specs;

	public ServerCGS(int vehicleId, int cgsListId, String catGroups, String groupSegments,
			String description, String specs) {
		this.vehicleId = vehicleId;
		this.cgsListId = cgsListId;
		this.catGroups = catGroups;
		this.groupSegments = groupSegments;
		this.description = description;
		this.specs = specs;
	}

	public int getCgsListId() {
		return cgsListId;
	}

	public String getCatGroups() {
		return catGroups;
	}

	public String getGroupSegments() {
		return groupSegments;
	}

	public String getDescription() {
		return description;
	}

	public String getSpecs() {
		return specs;
	}
}
