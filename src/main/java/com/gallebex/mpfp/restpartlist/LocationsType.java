/*
 * Wraps a list of stock locations. Both the constructor and the setter keep the caller's list
 * itself.
 */
package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the stock locations of a line.
 */
public class LocationsType {

	private List<LocationType> location;

	public LocationsType() {
	}

	/**
	 * The list is stored by reference, so the caller's later changes to it show up here.
	 */
	public LocationsType(List<LocationType> location) {
		this.location = location;
	}

	public List<LocationType> getLocation() {
		return location;
	}

	public void setLocation(List<LocationType> location) {
		this.location = location;
	}
}
