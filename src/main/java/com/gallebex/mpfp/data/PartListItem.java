package com.gallebex.mpfp.data;

import com.gallebex.mpfp.restpartlist.LineCodes;
import com.gallebex.mpfp.restpartlist.LocationType;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.PricesType;
import com.gallebex.mpfp.restpartlist.PricingType;
import com.gallebex.mpfp.restpartlist.Product;
import com.gallebex.mpfp.restpartlist.QuoteLineType;
import com.gallebex.mpfp.restpartlist.QuoteProductType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * One part of a part list, quote, order or saved list: a quote line (or subline, which has the
 * same shape) with the catalogue product matched to it. Prices are read from the line by price
 * type (LST list, RET cost, CR_2 core list, CR_1 core cost; a missing one is 0). The ordered
 * quantity starts at the line's quantity and the location at the first one holding that much.
 * The static helpers here are shared with PLObject.
 */
public class PartListItem {

	/** getStatus() of a line whose first status change is to "OK", or that has none. */
	public static final int STATUS_OK = 1;
	/** getStatus() of a line whose first status change is to anything else. */
	public static final int STATUS_NOT_OK = 0;

	static final String PRICE_LIST = "LST";
	static final String PRICE_COST = "RET";
	static final String PRICE_CORE_LIST = "CR_2";
	static final String PRICE_CORE_COST = "CR_1";

	private QuoteLineType line;
	private Product product;
	private BigDecimal listPrice;
	private BigDecimal costPrice;
	private BigDecimal coreListPrice;
	private BigDecimal coreCostPrice;
	private BigInteger orderedQty;
	private int locationIndex;
	private boolean addedToCart;
	private int status;

	/**
	 * Also used for sublines (QuoteSubLineType is a QuoteLineType). product may be null.
	 */
	public PartListItem(QuoteLineType line, Product product) {
		this.line = line;
		this.product = product;
		listPrice = getPriceOrZero(line, PRICE_LIST);
		costPrice = getPriceOrZero(line, PRICE_COST);
		coreListPrice = getPriceOrZero(line, PRICE_CORE_LIST);
		coreCostPrice = getPriceOrZero(line, PRICE_CORE_COST);
		orderedQty = getLineQty(line);
		locationIndex = getSuitableLocation(line, orderedQty, 0);
		status = readStatus(line);
	}

	public QuoteLineType getLine() {
		return line;
	}

	public Product getProduct() {
		return product;
	}

	public BigDecimal getListPrice() {
		return listPrice;
	}

	public BigDecimal getCostPrice() {
		return costPrice;
	}

	public BigDecimal getCoreListPrice() {
		return coreListPrice;
	}

	public BigDecimal getCoreCostPrice() {
		return coreCostPrice;
	}

	public BigInteger getOrderedQty() {
		return orderedQty;
	}

	public void setOrderedQty(BigInteger orderedQty) {
		this.orderedQty = orderedQty;
	}

	public int getLocationIndex() {
		return locationIndex;
	}

	public void setLocationIndex(int locationIndex) {
		this.locationIndex = locationIndex;
	}

	public boolean isAddedToCart() {
		return addedToCart;
	}

	public void setAddedToCart(boolean addedToCart) {
		this.addedToCart = addedToCart;
	}

	/**
	 * STATUS_OK or STATUS_NOT_OK, from the line's first status change.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * One label per stock location, "<description> (<quantity available>)"; empty when the line
	 * has no locations.
	 */
	public String[] getLocationsAsString() {
		return getLocationLabels(line);
	}

	/**
	 * Index of the current location when it holds at least qty, else of the first location that
	 * does, else the current location.
	 */
	public int getSuitableLocation(BigInteger qty) {
		return getSuitableLocation(line, qty, locationIndex);
	}

	/**
	 * (cost price + core cost price) x ordered quantity.
	 */
	public BigDecimal getTotal() {
		return getTotal(costPrice, coreCostPrice, orderedQty);
	}

	/**
	 * "partnumber (line codes)", as Utils.getPartNumberLineCode.
	 */
	public String getPartNumberLineCode() {
		return Utils.getPartNumberLineCode(this);
	}

	/**
	 * The cart key of the part, as Utils.getPartUniqueKey.
	 */
	public String getPartUniqueKey() {
		return Utils.getPartUniqueKey(this);
	}

	// Helpers shared with PLObject

	static List<LocationType> getLocationList(QuoteLineType line) {
		if (line != null && line.getLocations() != null && line.getLocations().getLocation() != null) {
			return line.getLocations().getLocation();
		}
		return new ArrayList<LocationType>();
	}

	static BigInteger getQtyAvailable(LocationType location) {
		if (location == null || location.getQuantityAvailable() == null) {
			return BigInteger.ZERO;
		}
		return location.getQuantityAvailable();
	}

	static String[] getLocationLabels(QuoteLineType line) {
		List<LocationType> locations = getLocationList(line);
		String[] labels = new String[locations.size()];
		for (int i = 0; i < labels.length; i++) {
			LocationType location = locations.get(i);
			String description = (location == null) ? "" : location.getLocationDescription();
			labels[i] = description + " (" + getQtyAvailable(location) + ")";
		}
		return labels;
	}

	/**
	 * True when some location holds at least qty (a null qty counts as 0).
	 */
	static boolean isQtyAvailable(QuoteLineType line, BigInteger qty) {
		return getSuitableLocation(line, qty, -1) >= 0;
	}

	static int getSuitableLocation(QuoteLineType line, BigInteger qty, int currentIndex) {
		if (qty == null) {
			qty = BigInteger.ZERO;
		}
		List<LocationType> locations = getLocationList(line);
		if (currentIndex >= 0 && currentIndex < locations.size()
				&& getQtyAvailable(locations.get(currentIndex)).compareTo(qty) >= 0) {
			return currentIndex;
		}
		for (int i = 0; i < locations.size(); i++) {
			if (getQtyAvailable(locations.get(i)).compareTo(qty) >= 0) {
				return i;
			}
		}
		return currentIndex;
	}

	/**
	 * True when the line has a list (LST) or cost (RET) unit price.
	 */
	static boolean hasPricing(QuoteLineType line) {
		return getPrice(line, PRICE_LIST) != null || getPrice(line, PRICE_COST) != null;
	}

	static boolean hasLocations(QuoteLineType line) {
		return getLocationList(line).size() > 0;
	}

	/**
	 * The unit price of that type, or null. If a type appears more than once the last one wins,
	 * as in MyCart.
	 */
	static BigDecimal getPrice(QuoteLineType line, String priceType) {
		BigDecimal price = null;
		if (line != null) {
			PricesType prices = line.getPrices();
			if (prices != null && prices.getPricing() != null) {
				for (PricingType p : prices.getPricing()) {
					if (p != null && priceType.equalsIgnoreCase(p.getPriceType()) && p.getUnitPrice() != null) {
						price = p.getUnitPrice();
					}
				}
			}
		}
		return price;
	}

	static BigDecimal getPriceOrZero(QuoteLineType line, String priceType) {
		BigDecimal price = getPrice(line, priceType);
		return (price == null) ? BigDecimal.ZERO : price;
	}

	static BigDecimal getTotal(BigDecimal costPrice, BigDecimal coreCostPrice, BigInteger qty) {
		BigDecimal unit = (costPrice == null) ? BigDecimal.ZERO : costPrice;
		if (coreCostPrice != null) {
			unit = unit.add(coreCostPrice);
		}
		return unit.multiply(new BigDecimal((qty == null) ? BigInteger.ZERO : qty));
	}

	/**
	 * Same text as Utils.getPartNumberLineCode, taken from a bare line.
	 */
	static String getPartNumberLineCode(QuoteLineType line) {
		String val = "";
		QuoteProductType orderItem = line.getOrderItem();
		if (orderItem != null) {
			val = orderItem.getPartNumber();
			LineCodes lineCodes = orderItem.getLineCodes();
			if (lineCodes != null) {
				val = val + " " + "(" + lineCodes.lineCodeAsString() + ")";
			}
		}
		return val;
	}

	/**
	 * Same key as Utils.getPartUniqueKey, taken from a bare line.
	 */
	static String getPartUniqueKey(QuoteLineType line) {
		String val = getPartNumberLineCode(line);
		QuoteProductType orderItem = line.getOrderItem();
		if (orderItem != null) {
			val = val + orderItem.getDescription();
		}
		return val;
	}

	private static BigInteger getLineQty(QuoteLineType line) {
		OrderQuantityType orderQuantity = line.getOrderQuantity();
		if (orderQuantity != null && orderQuantity.getValue() != null) {
			return orderQuantity.getValue();
		}
		return BigInteger.ZERO;
	}

	private static int readStatus(QuoteLineType line) {
		QuoteLineType.ItemStatusChanges changes = line.getItemStatusChanges();
		if (changes != null && changes.getItemStatusChange() != null && changes.getItemStatusChange().size() > 0) {
			QuoteLineType.ItemStatusChange first = changes.getItemStatusChange().get(0);
			if (first == null || first.getTo() == null || !"OK".equals(first.getTo().getValue())) {
				return STATUS_NOT_OK;
			}
		}
		return STATUS_OK;
	}
}
