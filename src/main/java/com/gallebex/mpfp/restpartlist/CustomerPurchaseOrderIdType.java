package com.gallebex.mpfp.restpartlist;

/**
 * The shop's purchase order number of an order.
 */
public class CustomerPurchaseOrderIdType {

	private String customerDocumentId;

	public CustomerPurchaseOrderIdType() {
	}

	public String getCustomerDocumentId() {
		return customerDocumentId;
	}

	public void setCustomerDocumentId(String customerDocumentId) {
		this.customerDocumentId = customerDocumentId;
	}
}
