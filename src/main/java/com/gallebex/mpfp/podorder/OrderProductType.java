/*
 * Plain bean describing the part on an order line, built through the no-argument constructor and
 * setters and read through getters. OrderLineType holds one as its orderItem, and it shares
 * DigAssets and LineCodes with the part-list package.
 */
package com.gallebex.mpfp.podorder;

import com.gallebex.mpfp.restpartlist.DigAssets;
import com.gallebex.mpfp.restpartlist.LineCodes;

import java.math.BigInteger;

/**
 * The part of an order line. In the reply, orderStatus is 1 shipped complete, 2 partially shipped,
 * 3 price change, 4 replaced, 5 not found.
 */
public class OrderProductType {

	private String partId;
	private String partNumber;
	/**
	 * BigInteger brand id, which stays null when unset, unlike the int status below.
	 */
	private BigInteger brandId;
	private String description;
	private DigAssets digAssets;
	private LineCodes lineCodes;
	private String url;
	/**
	 * A primitive int, so a line whose status was never set reads 0, which is none of the codes 1
	 * to 5 listed in the class comment.
	 */
	private int orderStatus;

	public OrderProductType() {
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

	public DigAssets getDigAssets() {
		return digAssets;
	}

	public void setDigAssets(DigAssets digAssets) {
		this.digAssets = digAssets;
	}

	public LineCodes getLineCodes() {
		return lineCodes;
	}

	public void setLineCodes(LineCodes lineCodes) {
		this.lineCodes = lineCodes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
}
