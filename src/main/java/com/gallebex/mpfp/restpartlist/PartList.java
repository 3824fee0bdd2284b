package com.gallebex.mpfp.restpartlist;

/**
 * Type tag of the part-list calls (RESTApi.getPartList); the reply itself is read as a map.
 */
public class PartList {

	public PartList() {
	}
}
