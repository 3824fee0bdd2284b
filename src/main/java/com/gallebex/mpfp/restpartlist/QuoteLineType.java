package com.gallebex.mpfp.restpartlist;

import java.math.BigInteger;
import java.util.List;

/**
 * One line of a quote or part list: the part, quantity, prices, stock locations, status changes and
 * sublines.
 */
public class QuoteLineType implements Cloneable {

	private BigInteger lineNumber;
	private QuoteProductType orderItem;
	private OrderQuantityType orderQuantity;
	private PricesType prices;
	private LocationsType locations;
	private ItemStatusChanges itemStatusChanges;
	private QuoteSublinesType sublines;

	public QuoteLineType() {
	}

	public BigInteger getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(BigInteger lineNumber) {
		this.lineNumber = lineNumber;
	}

	public QuoteProductType getOrderItem() {
		return orderItem;
	}

	public void setOrderItem(QuoteProductType orderItem) {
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

	public ItemStatusChanges getItemStatusChanges() {
		return itemStatusChanges;
	}

	public void setItemStatusChanges(ItemStatusChanges itemStatusChanges) {
		this.itemStatusChanges = itemStatusChanges;
	}

	public QuoteSublinesType getSublines() {
		return sublines;
	}

	public void setSublines(QuoteSublinesType sublines) {
		this.sublines = sublines;
	}

	/**
	 * Shallow copy: the copy shares the order item, quantity, prices and locations.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Holder of the status changes of a line.
	 */
	public static class ItemStatusChanges {

		private List<ItemStatusChange> itemStatusChange;

		public ItemStatusChanges() {
		}

		public List<ItemStatusChange> getItemStatusChange() {
			return itemStatusChange;
		}

		public void setItemStatusChange(List<ItemStatusChange> itemStatusChange) {
			this.itemStatusChange = itemStatusChange;
		}
	}

	/**
	 * One status change of a line; the line is shown when the first one goes to "OK".
	 */
	public static class ItemStatusChange {

		private To to;

		public ItemStatusChange() {
		}

		public To getTo() {
			return to;
		}

		public void setTo(To to) {
			this.to = to;
		}
	}

	/**
	 * The status a line changed to, e.g. {"value":"OK"}.
	 */
	public static class To {

		private String value;

		public To() {
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
