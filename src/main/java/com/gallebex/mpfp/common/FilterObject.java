package com.gallebex.mpfp.common;

/**
 * A chosen filter or sort entry of the part-list filter panel (FilterSorting), kept by the part
 * lists to pre-fill the panel next time. A filter entry is a navigation item of a filter header:
 * typeName is the header's indexLevelServerItemId, id and value are the item's serverItemId and
 * value. A sort entry has typeName "SORT", id the sorted header's indexLevelServerItemId and value
 * "ASC" or "DESC". The fields match the IndexInputItem sent for the entry.
 */
public class FilterObject {

	private String typeName;
	private String id;
	private String value;

	public FilterObject() {
	}

	public FilterObject(String typeName, String id, String value) {
		this.typeName = typeName;
		this.id = id;
		this.value = value;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
