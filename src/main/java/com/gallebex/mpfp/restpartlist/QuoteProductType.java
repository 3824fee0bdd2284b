/*
 * Describes the part on a line through nine independent properties, each null until set. No setter
 * derives or checks any other field.
 */
package com.gallebex.mpfp.restpartlist;

import java.math.BigInteger;

/**
 * The part of a line: ids, number, brand, description, line codes, attributes, images and the
 * details URL.
 */
public class QuoteProductType {

	/**
	 * partId and partNumber are separate strings, so setting one leaves the other unchanged.
	 */
	private String partId;
	private String partNumber;
	private String brand;
	/**
	 * brandId (BigInteger) and brand (String) are independent, so nothing keeps the id and the
	 * name consistent.
	 */
	private BigInteger brandId;
	private String description;
	/**
	 * lineCodeAsString handles a null inner list by returning "", but this field itself may be
	 * null, so check it first.
	 */
	private LineCodes lineCodes;
	private Attributes attributes;
	private DigAssets digAssets;
	/**
	 * A plain string kept as given, with no URL parsing or check.
	 */
	private String url;

	public QuoteProductType() {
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

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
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

	public DigAssets getDigAssets() {
		return digAssets;
	}

	public void setDigAssets(DigAssets digAssets) {
		this.digAssets = digAssets;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
