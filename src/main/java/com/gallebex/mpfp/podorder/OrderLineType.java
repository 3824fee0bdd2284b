/*
 * Plain bean for one order line, filled by setters after the no-argument constructor and read back
 * through getters. It nests OrderProductType for the part and reuses the part-list types for
 * quantity, prices and locations. A list of these in OrderLinesType carries the body of an order.
 */
package com.gallebex.mpfp.podorder;

import com.gallebex.mpfp.restpartlist.LocationsType;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.PricesType;

import java.math.BigInteger;

/**
 * One line of an order: the part, quantity, prices and the chosen stock location.
 */
public class OrderLineType {

	/**
	 * BigInteger, so the line number has no fixed range; it stays null until set.
	 */
	private BigInteger lineNumber;
	private OrderProductType orderItem;
	private OrderQuantityType orderQuantity;
	private PricesType prices;
	private LocationsType locations;

	public OrderLineType() {
	}

	public BigInteger getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(BigInteger lineNumber) {
		this.lineNumber = lineNumber;
	}

	public OrderProductType getOrderItem() {
		return orderItem;
	}

	public void setOrderItem(OrderProductType orderItem) {
		this.orderItem = orderItem;
	}

	public OrderQuantityType getOrderQuantity() {
		return orderQuantity;
	}

	public void setOrderQuantity(OrderQuantityType orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public PricesType getPrices() {
		return prices;
	}

	public void setPrices(PricesType prices) {
		this.prices = prices;
	}

	public LocationsType getLocations() {
		return locations;
	}

	public void setLocations(LocationsType locations) {
		this.locations = locations;
	}
}
