package com.gallebex.mpfp.restpartlist;

/**
 * The supplier's order number, sent back when an order is placed.
 */
public class SupplierSalesOrderIdType {

	private String supplierDocumentId;

	public SupplierSalesOrderIdType() {
	}

	public String getSupplierDocumentId() {
		return supplierDocumentId;
	}

	public void setSupplierDocumentId(String supplierDocumentId) {
		this.supplierDocumentId = supplierDocumentId;
	}
}
