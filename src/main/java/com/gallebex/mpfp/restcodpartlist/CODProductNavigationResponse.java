package com.gallebex.mpfp.restcodpartlist;

/**
 * The CODProductNavigationResponse part of a part-list reply. The app reads nothing from it.
 */
public class CODProductNavigationResponse {

	public CODProductNavigationResponse() {
	}
}
