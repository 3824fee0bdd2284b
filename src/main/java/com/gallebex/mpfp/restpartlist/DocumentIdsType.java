package com.gallebex.mpfp.restpartlist;

/**
 * The purchase order number sent with an order and the order number sent back.
 */
public class DocumentIdsType {

	private CustomerPurchaseOrderIdType customerPurchaseOrderId;
	private SupplierSalesOrderIdType orderNumber;

	public DocumentIdsType() {
	}

	public CustomerPurchaseOrderIdType getCustomerPurchaseOrderId() {
		return customerPurchaseOrderId;
	}

	public void setCustomerPurchaseOrderId(CustomerPurchaseOrderIdType customerPurchaseOrderId) {
		this.customerPurchaseOrderId = customerPurchaseOrderId;
	}

	public SupplierSalesOrderIdType getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(SupplierSalesOrderIdType orderNumber) {
		this.orderNumber = orderNumber;
	}
}
