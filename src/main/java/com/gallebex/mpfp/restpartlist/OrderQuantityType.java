/*
 * Pairs a quantity with its unit string. Neither the value nor the unit is checked, so zero,
 * negative or null values are accepted.
 */
package com.gallebex.mpfp.restpartlist;

import java.math.BigInteger;

/**
 * A quantity with its unit of measure, e.g. {"value":1,"uom":"EA"}.
 */
public class OrderQuantityType {

	private BigInteger value;
	private String uom;

	public OrderQuantityType() {
	}

	/**
	 * Stores both arguments as given, for example 1 and "EA".
	 */
	public OrderQuantityType(BigInteger value, String uom) {
		this.value = value;
		this.uom = uom;
	}

	public BigInteger getValue() {
		return value;
	}

	public void setValue(BigInteger value) {
		this.value = value;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}
}
