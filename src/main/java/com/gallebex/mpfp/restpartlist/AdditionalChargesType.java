package com.gallebex.mpfp.restpartlist;

/**
 * Additional charges of an order header. The app only ever sends null here.
 */
public class AdditionalChargesType {

	public AdditionalChargesType() {
	}
}
