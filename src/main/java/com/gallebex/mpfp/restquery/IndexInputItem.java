package com.gallebex.mpfp.restquery;

import com.gallebex.mpfp.restmodel.NavigationItem;

/**
 * One input of a request query, e.g. indexTermNodeTypeName "YEAR" with the chosen year as
 * indexTermNodeValue and its server id as indexTermNodeId.
 */
public class IndexInputItem {

	private int indexId;
	private String indexTermNodeId;
	private String indexTermNodeTypeName;
	private String indexTermNodeValue;

	public IndexInputItem() {
	}

	public IndexInputItem(String indexTermNodeId, String indexTermNodeValue,
			String indexTermNodeTypeName) {
		this.indexTermNodeId = indexTermNodeId;
		this.indexTermNodeValue = indexTermNodeValue;
		this.indexTermNodeTypeName = indexTermNodeTypeName;
	}

	/**
	 * Input of type typeName for a navigation item: its serverItemId and value.
	 */
	public IndexInputItem(NavigationItem item, String typeName) {
		this.indexTermNodeId = item.getServerItemId();
		this.indexTermNodeValue = item.getValue();
		this.indexTermNodeTypeName = typeName;
	}

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getIndexTermNodeId() {
		return indexTermNodeId;
	}

	public void setIndexTermNodeId(String indexTermNodeId) {
		this.indexTermNodeId = indexTermNodeId;
	}

	public String getIndexTermNodeTypeName() {
		return indexTermNodeTypeName;
	}

	public void setIndexTermNodeTypeName(String indexTermNodeTypeName) {
		this.indexTermNodeTypeName = indexTermNodeTypeName;
	}

	public String getIndexTermNodeValue() {
		return indexTermNodeValue;
	}

	public void setIndexTermNodeValue(String indexTermNodeValue) {
		this.indexTermNodeValue = indexTermNodeValue;
	}
}
