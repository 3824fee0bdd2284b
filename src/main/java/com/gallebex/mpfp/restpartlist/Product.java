/*
 * Bundles a part number with two nested holders, each null until set. The nested objects are
 * stored by reference.
 */
package com.gallebex.mpfp.restpartlist;

/**
 * Product details paired with a line: part number, line codes and images.
 */
public class Product {

	private String partNumber;
	/**
	 * A null LineCodes here must be checked before calling lineCodeAsString, because that method
	 * only guards against a null inner list.
	 */
	private LineCodes lineCodes;
	private DigAssets digAssets;

	public Product() {
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public LineCodes getLineCodes() {
		return lineCodes;
	}

	public void setLineCodes(LineCodes lineCodes) {
		this.lineCodes = lineCodes;
	}

	public DigAssets getDigAssets() {
		return digAssets;
	}

	public void setDigAssets(DigAssets digAssets) {
		this.digAssets = digAssets;
	}
}
