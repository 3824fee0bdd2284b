/*
 * Plain bean for one product of a part list, created with the no-argument constructor and filled
 * and read through setters and getters. It borrows LineCodes and Attributes from the restpartlist
 * package, so attribute entries come through getAttributes().getAttribute().
 */
package com.gallebex.mpfp.restcodpartlist;

import com.gallebex.mpfp.restpartlist.Attributes;
import com.gallebex.mpfp.restpartlist.LineCodes;

import java.math.BigInteger;

/**
 * A product of the GSA part lists: ids, number, brand id, description, line codes, attributes and
 * details URL.
 */
public class ProductType {

	private String partId;
	private String partNumber;
	/**
	 * BigInteger brand id that stays null until set, so a caller must check for null before
	 * calling its methods.
	 */
	private BigInteger brandId;
	private String description;
	private LineCodes lineCodes;
	private Attributes attributes;
	private String url;

	public ProductType() {
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public BigInteger getBrandId() {
		return brandId;
	}

	public void setBrandId(BigInteger brandId) {
		this.brandId = brandId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LineCodes getLineCodes() {
		return lineCodes;
	}

	public void setLineCodes(LineCodes lineCodes) {
		this.lineCodes = lineCodes;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
