/*
 * Setter-based bean for one DOD quote, order or list, held in DodResponse.DocumentsList's
 * documentListItem list. Instances start empty and are filled one property at a time. Sorting uses
 * only the date, and the nested Location carries the shop's description.
 */
package com.gallebex.mpfp.dod;

import java.math.BigDecimal;

/**
 * One quote, order or list of the DOD services. Natural order is by date, oldest first.
 */
public class DocumentListItem implements Comparable<DocumentListItem> {

	private long id;
	private String description;
	/**
	 * The only field compareTo reads, so two items with the same date compare as equal whatever
	 * their other fields hold.
	 */
	private long date;
	/**
	 * BigDecimal keeps the decimal value exact, with no binary floating-point rounding; it stays
	 * null until setAmount is called.
	 */
	private BigDecimal amount;
	private String comment;
	private String ponumber;
	private String quoteTypeDescription;
	private String orderType;
	private String confirmation;
	/**
	 * Null until setLocation is called, so a caller must check it before reading
	 * getLocationDescription.
	 */
	private Location location;
	/**
	 * False until set, as is the default for a boolean field.
	 */
	private boolean privateList;

	public DocumentListItem() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPonumber() {
		return ponumber;
	}

	public void setPonumber(String ponumber) {
		this.ponumber = ponumber;
	}

	public String getQuoteTypeDescription() {
		return quoteTypeDescription;
	}

	public void setQuoteTypeDescription(String quoteTypeDescription) {
		this.quoteTypeDescription = quoteTypeDescription;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(String confirmation) {
		this.confirmation = confirmation;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public boolean isPrivateList() {
		return privateList;
	}

	public void setPrivateList(boolean privateList) {
		this.privateList = privateList;
	}

	/**
	 * Compares the dates (epoch ms); the list screens sort and then reverse, so the newest comes
	 * first.
	 */
	@Override
	public int compareTo(DocumentListItem another) {
		// Boxed Long comparison avoids the overflow a subtraction of two longs could give. For
		// example, dates 1000 and 2000 yield -1, so the 1000 item sorts first, and equal dates
		// yield 0.
		return Long.valueOf(date).compareTo(Long.valueOf(another.date));
	}

	/**
	 * The shop location of a document.
	 */
	public static class Location {

		/**
		 * Null until setLocationDescription is called.
		 */
		private String locationDescription;

		public Location() {
		}

		public String getLocationDescription() {
			return locationDescription;
		}

		public void setLocationDescription(String locationDescription) {
			this.locationDescription = locationDescription;
		}
	}
}
