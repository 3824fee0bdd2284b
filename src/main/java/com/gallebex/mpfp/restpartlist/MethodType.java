package com.gallebex.mpfp.restpartlist;

/**
 * One delivery method, e.g. the one chosen in the cart.
 */
public class MethodType {

	private String transportationMethod;

	public MethodType() {
	}

	public String getTransportationMethod() {
		return transportationMethod;
	}

	public void setTransportationMethod(String transportationMethod) {
		this.transportationMethod = transportationMethod;
	}
}
