package com.gallebex.mpfp.data;

import com.gallebex.mpfp.restpartlist.Product;
import com.gallebex.mpfp.restpartlist.QuoteLineType;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A part-list row as the screens and the cart use it, built from a PartListItem by
 * MPFPGlobals.getAvailablePart or QuotesPartsFragment.convertPart. The display values are copied
 * in; stock and pricing checks and the cart key are read from the quote line (see PartListItem).
 */
public class PLObject {

	private QuoteLineType line;
	private Product product;
	private String description;
	private String extendedDescription;
	private String partnumber;
	private String lineCode;
	private String c2cURL;
	private BigDecimal listPrice;
	private BigDecimal costPrice;
	private BigDecimal coreListPrice;
	private BigDecimal coreCostPrice;
	private BigInteger orderedQty;
	private boolean addedToCart;
	private int locationIndex;
	private String[] locations;

	public PLObject() {
	}

	public QuoteLineType getLine() {
		return line;
	}

	public void setLine(QuoteLineType line) {
		this.line = line;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtendedDescription() {
		return extendedDescription;
	}

	public void setExtendedDescription(String extendedDescription) {
		this.extendedDescription = extendedDescription;
	}

	public void setPartnumber(String partnumber) {
		this.partnumber = partnumber;
	}

	/**
	 * The first line code of the part.
	 */
	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	/**
	 * URL of the part's details page; null or empty when there is none.
	 */
	public String getC2cURL() {
		return c2cURL;
	}

	public void setC2cURL(String c2cURL) {
		this.c2cURL = c2cURL;
	}

	public BigDecimal getListPrice() {
		return listPrice;
	}

	public void setListPrice(BigDecimal listPrice) {
		this.listPrice = listPrice;
	}

	public BigDecimal getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(BigDecimal costPrice) {
		this.costPrice = costPrice;
	}

	public BigDecimal getCoreListPrice() {
		return coreListPrice;
	}

	public void setCoreListPrice(BigDecimal coreListPrice) {
		this.coreListPrice = coreListPrice;
	}

	public BigDecimal getCoreCostPrice() {
		return coreCostPrice;
	}

	public void setCoreCostPrice(BigDecimal coreCostPrice) {
		this.coreCostPrice = coreCostPrice;
	}

	public BigInteger getOrderedQty() {
		return orderedQty;
	}

	public void setOrderedQty(BigInteger orderedQty) {
		this.orderedQty = orderedQty;
	}

	public boolean isAddedToCart() {
		return addedToCart;
	}

	public void setAddedToCart(boolean addedToCart) {
		this.addedToCart = addedToCart;
	}

	/**
	 * Index into getLocations() of the stock location the part is ordered from.
	 */
	public int getLocationIndex() {
		return locationIndex;
	}

	public void setLocationIndex(int locationIndex) {
		this.locationIndex = locationIndex;
	}

	/**
	 * One label per stock location, as PartListItem.getLocationsAsString gives them.
	 */
	public String[] getLocations() {
		return locations;
	}

	public void setLocations(String[] locations) {
		this.locations = locations;
	}

	/**
	 * True when the line has a list or cost price; without one the part cannot be ordered.
	 */
	public boolean checkPricing() {
		return PartListItem.hasPricing(line);
	}

	/**
	 * True when the line has at least one stock location.
	 */
	public boolean checkAvailability() {
		return PartListItem.hasLocations(line);
	}

	/**
	 * True when some stock location holds at least qty.
	 */
	public boolean isQtyAvailable(BigInteger qty) {
		return PartListItem.isQtyAvailable(line, qty);
	}

	/**
	 * Index of the current location when it holds at least qty, else of the first location that
	 * does, else the current location.
	 */
	public int getSuitableLocation(BigInteger qty) {
		return PartListItem.getSuitableLocation(line, qty, locationIndex);
	}

	/**
	 * (cost price + core cost price) x ordered quantity.
	 */
	public BigDecimal getTotal() {
		return PartListItem.getTotal(costPrice, coreCostPrice, orderedQty);
	}

	/**
	 * "partnumber (line codes)", the same text PartListItem and Utils give for the line.
	 */
	public String getPartNumberLineCode() {
		if (line == null) {
			return partnumber + " (" + lineCode + ")";
		}
		return PartListItem.getPartNumberLineCode(line);
	}

	/**
	 * The cart key: the same value Utils.getPartUniqueKey gives for the PartListItem of this
	 * line, so cart entries and list rows match.
	 */
	public String getPartUniqueKey() {
		if (line == null) {
			return getPartNumberLineCode() + description;
		}
		return PartListItem.getPartUniqueKey(line);
	}
}
