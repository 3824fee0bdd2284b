package com.gallebex.mpfp.restpartlist;

/**
 * Transportation term code of an order header. The app only ever sends null here.
 */
public class TransportationTermCodeType {

	public TransportationTermCodeType() {
	}
}
