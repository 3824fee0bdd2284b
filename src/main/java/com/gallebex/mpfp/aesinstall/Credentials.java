package com.gallebex.mpfp.aesinstall;

/**
 * The shop's partner, seller and buyer ids, the node (secret of the token call) and the licence
 * type.
 */
public class Credentials {

	private String partnerId;
	private String sellerId;
	private String buyerId;
	private String node;
	private String licenseType;

	public Credentials() {
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}
}
