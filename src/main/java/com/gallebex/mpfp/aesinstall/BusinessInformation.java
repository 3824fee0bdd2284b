/*
 * Plain bean for the shop's business details that Gson fills from the AES install reply and
 * Jackson reads back from the stored copy, so each field name is its JSON key and must match its
 * getter.
 */
package com.gallebex.mpfp.aesinstall;

/**
 * The shop's name, address and phone number (digits only, formatted by Globals.formatPhoneNumber).
 */
public class BusinessInformation {

	/**
	 * A field missing from the reply stays null, and the reply's toJson then leaves it out.
	 */
	private String businessName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zip;
	private String phoneNum;

	/**
	 * Gson and Jackson build the object through this no-argument constructor.
	 */
	public BusinessInformation() {
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
