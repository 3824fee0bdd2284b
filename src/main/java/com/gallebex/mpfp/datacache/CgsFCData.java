/*
 * Immutable holder of one category and one of its groups, each as an id and a name;
 * DbWrapper.fullCacheCGS writes each record as one cgs_cache row.
 */
package com.gallebex.mpfp.datacache;

/**
 * One record of the downloaded full category/group cache file.
 */
public class CgsFCData {

	private String categoryId;
	private String category;
	private String groupId;
	private String group;

	public CgsFCData(String categoryId, String category, String groupId, String group) {
		this.categoryId = categoryId;
		this.category = category;
		this.groupId = groupId;
		this.group = group;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategory() {
		return category;
	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * Stored in the cgs_cache column group_name.
	 */
	public String getGroup() {
		return group;
	}
}
