package com.gallebex.mpfp.restpartlist;

/**
 * Payment terms of an order header. The app only ever sends null here.
 */
public class PaymentTermsType {

	public PaymentTermsType() {
	}
}
