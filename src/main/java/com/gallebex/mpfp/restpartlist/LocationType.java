/*
 * Describes one stock location as three independent properties, each null until set. Nothing ties
 * the description to the id.
 */
package com.gallebex.mpfp.restpartlist;

import java.math.BigInteger;

/**
 * One stock location of a line: its id, its description and the quantity available there.
 */
public class LocationType {

	private String locationId;
	private String locationDescription;
	/**
	 * BigInteger has no upper bound and is null when unset. To test whether stock is available,
	 * check for null and then call signum() > 0.
	 */
	private BigInteger quantityAvailable;

	public LocationType() {
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	public BigInteger getQuantityAvailable() {
		return quantityAvailable;
	}

	public void setQuantityAvailable(BigInteger quantityAvailable) {
		this.quantityAvailable = quantityAvailable;
	}
}
