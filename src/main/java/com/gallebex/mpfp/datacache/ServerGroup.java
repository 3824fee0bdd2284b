package com.gallebex.mpfp.datacache;

/**
 * A "My Place" group of the server (codgrpvehicle list), with its vehicle and CGS counts as the
 * server sent them.
 */
public class ServerGroup {

	private String groupName;
	private int groupId;
	private String ymmeCount;
	private String cgsCount;

	public ServerGroup(String groupName, int groupId, String ymmeCount, String cgsCount) {
		this.groupName = groupName;
		this.groupId = groupId;
		this.ymmeCount = ymmeCount;
		this.cgsCount = cgsCount;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getYmmeCount() {
		return ymmeCount;
	}

	public String getCgsCount() {
		return cgsCount;
	}
}
