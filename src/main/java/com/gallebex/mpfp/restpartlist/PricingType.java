package com.gallebex.mpfp.restpartlist;

import java.math.BigDecimal;

/**
 * One price of a line: priceType LST (list), RET (cost), CR_2 (core list) or CR_1 (core cost).
 */
public class PricingType {

	private String priceType;
	private BigDecimal unitPrice;

	public PricingType() {
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}
}
