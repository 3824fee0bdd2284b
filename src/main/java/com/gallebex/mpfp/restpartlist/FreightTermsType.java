package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the freight terms of an order header.
 */
public class FreightTermsType {

	private List<FreightTermType> freightTerm;

	public FreightTermsType() {
	}

	public List<FreightTermType> getFreightTerm() {
		return freightTerm;
	}

	public void setFreightTerm(List<FreightTermType> freightTerm) {
		this.freightTerm = freightTerm;
	}
}
