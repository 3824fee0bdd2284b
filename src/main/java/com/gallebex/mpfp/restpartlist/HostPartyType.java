package com.gallebex.mpfp.restpartlist;

/**
 * Host party of an order header. The app only ever sends null here.
 */
public class HostPartyType {

	public HostPartyType() {
	}
}
