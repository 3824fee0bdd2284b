package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the prices of a line.
 */
public class PricesType {

	private List<PricingType> pricing;

	public PricesType() {
	}

	public List<PricingType> getPricing() {
		return pricing;
	}

	public void setPricing(List<PricingType> pricing) {
		this.pricing = pricing;
	}
}
