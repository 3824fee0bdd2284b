package com.gallebex.mpfp.restpartlist;

/**
 * One freight term: the supplier's delivery methods.
 */
public class FreightTermType {

	private SuppliersType suppliers;

	public FreightTermType() {
	}

	public SuppliersType getSuppliers() {
		return suppliers;
	}

	public void setSuppliers(SuppliersType suppliers) {
		this.suppliers = suppliers;
	}
}
