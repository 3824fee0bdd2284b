package com.gallebex.mpfp.restpartlist;

/**
 * Bill-to, ship-to, sold-to or ship-from party of an order header. The app only ever sends null
 * here.
 */
public class PartyType {

	public PartyType() {
	}
}
