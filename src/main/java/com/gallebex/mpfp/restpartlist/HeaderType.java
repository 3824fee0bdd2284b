/*
 * Holds one order header as twenty independent fields with plain getters and setters and no logic
 * between them. The no-argument constructor leaves every field null, and the all-argument
 * constructor takes all twenty values in the order the fields are declared. Every setter and the
 * constructor store the reference they are given, with no copy and no check. Callers therefore
 * have to null-check each getter, and they should treat nested objects as shared with whoever
 * passed them in.
 */
package com.gallebex.mpfp.restpartlist;

import java.math.BigDecimal;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Header of an order: the app fills documentIds (purchase order number), note (message) and
 * freightTerms (delivery method); the reply adds the order number under documentIds.
 */
public class HeaderType {

	/**
	 * The four code strings (language, currency and both units of measure) are kept exactly as
	 * given, with no format check, so null or any text is accepted.
	 */
	private String language;
	private String currency;
	private String dimensionalUOM;
	private String weightUOM;
	/**
	 * XMLGregorianCalendar is mutable, and the header keeps the caller's instance, so changing
	 * that calendar after setting it also changes this header's date.
	 */
	private XMLGregorianCalendar documentDateTime;
	/**
	 * A single DocumentIdsType carries both ids, so reading the returned order number needs
	 * documentIds and its orderNumber to be non-null.
	 */
	private DocumentIdsType documentIds;
	private DocumentReferenceIdsType documentReferenceIds;
	private NoteType note;
	private XMLGregorianCalendar promisedShipDate;
	private TransportationTermCodeType transportationTermCode;
	private FreightTermsType freightTerms;
	/**
	 * Amounts are BigDecimal, whose equals also compares scale: 10.0 and 10.00 are not equal, but
	 * compareTo returns 0, so compare amounts with compareTo.
	 */
	private BigDecimal extendedPrice;
	private AdditionalChargesType additionalCharges;
	/**
	 * totalAmount is not derived from extendedPrice or additionalCharges, and setting one of them
	 * leaves the others unchanged.
	 */
	private BigDecimal totalAmount;
	private PaymentTermsType paymentTerms;
	/**
	 * Four fields share PartyType, so swapping, for example, billToParty and shipToParty among the
	 * constructor arguments still compiles and silently stores them in the wrong fields.
	 */
	private PartyType billToParty;
	private PartyType shipToParty;
	private PartyType soldToParty;
	private PartyType shipFromParty;
	private HostPartyType hostParty;

	/**
	 * Every field stays null until a setter is called.
	 */
	public HeaderType() {
	}

	/**
	 * Arguments are assigned one-to-one in declaration order, with no validation. Several
	 * neighbouring parameters share a type: two calendars, two BigDecimals and four PartyTypes. A
	 * misordered call in any of these groups therefore compiles without error.
	 */
	public HeaderType(String language, String currency, String dimensionalUOM, String weightUOM,
			XMLGregorianCalendar documentDateTime, DocumentIdsType documentIds,
			DocumentReferenceIdsType documentReferenceIds, NoteType note,
			XMLGregorianCalendar promisedShipDate,
			TransportationTermCodeType transportationTermCode, FreightTermsType freightTerms,
			BigDecimal extendedPrice, AdditionalChargesType additionalCharges,
			BigDecimal totalAmount, PaymentTermsType paymentTerms, PartyType billToParty,
			PartyType shipToParty, PartyType soldToParty, PartyType shipFromParty,
			HostPartyType hostParty) {
		this.language = language;
		this.currency = currency;
		this.dimensionalUOM = dimensionalUOM;
		this.weightUOM = weightUOM;
		this.documentDateTime = documentDateTime;
		this.documentIds = documentIds;
		this.documentReferenceIds = documentReferenceIds;
		this.note = note;
		this.promisedShipDate = promisedShipDate;
		this.transportationTermCode = transportationTermCode;
		this.freightTerms = freightTerms;
		this.extendedPrice = extendedPrice;
		this.additionalCharges = additionalCharges;
		this.totalAmount = totalAmount;
		this.paymentTerms = paymentTerms;
		this.billToParty = billToParty;
		this.shipToParty = shipToParty;
		this.soldToParty = soldToParty;
		this.shipFromParty = shipFromParty;
		this.hostParty = hostParty;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDimensionalUOM() {
		return dimensionalUOM;
	}

	public void setDimensionalUOM(String dimensionalUOM) {
		this.dimensionalUOM = dimensionalUOM;
	}

	public String getWeightUOM() {
		return weightUOM;
	}

	public void setWeightUOM(String weightUOM) {
		this.weightUOM = weightUOM;
	}

	public XMLGregorianCalendar getDocumentDateTime() {
		return documentDateTime;
	}

	/**
	 * The given calendar is stored as is, not copied.
	 */
	public void setDocumentDateTime(XMLGregorianCalendar documentDateTime) {
		this.documentDateTime = documentDateTime;
	}

	public DocumentIdsType getDocumentIds() {
		return documentIds;
	}

	/**
	 * Replacing documentIds swaps out the whole id holder, so any purchase order id held in the
	 * previous object is no longer reachable from this header.
	 */
	public void setDocumentIds(DocumentIdsType documentIds) {
		this.documentIds = documentIds;
	}

	public DocumentReferenceIdsType getDocumentReferenceIds() {
		return documentReferenceIds;
	}

	public void setDocumentReferenceIds(DocumentReferenceIdsType documentReferenceIds) {
		this.documentReferenceIds = documentReferenceIds;
	}

	public NoteType getNote() {
		return note;
	}

	public void setNote(NoteType note) {
		this.note = note;
	}

	public XMLGregorianCalendar getPromisedShipDate() {
		return promisedShipDate;
	}

	public void setPromisedShipDate(XMLGregorianCalendar promisedShipDate) {
		this.promisedShipDate = promisedShipDate;
	}

	public TransportationTermCodeType getTransportationTermCode() {
		return transportationTermCode;
	}

	public void setTransportationTermCode(TransportationTermCodeType transportationTermCode) {
		this.transportationTermCode = transportationTermCode;
	}

	public FreightTermsType getFreightTerms() {
		return freightTerms;
	}

	public void setFreightTerms(FreightTermsType freightTerms) {
		this.freightTerms = freightTerms;
	}

	public BigDecimal getExtendedPrice() {
		return extendedPrice;
	}

	public void setExtendedPrice(BigDecimal extendedPrice) {
		this.extendedPrice = extendedPrice;
	}

	public AdditionalChargesType getAdditionalCharges() {
		return additionalCharges;
	}

	public void setAdditionalCharges(AdditionalChargesType additionalCharges) {
		this.additionalCharges = additionalCharges;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Only this field changes; the extended price and charges are not recalculated.
	 */
	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public PaymentTermsType getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTermsType paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public PartyType getBillToParty() {
		return billToParty;
	}

	public void setBillToParty(PartyType billToParty) {
		this.billToParty = billToParty;
	}

	public PartyType getShipToParty() {
		return shipToParty;
	}

	public void setShipToParty(PartyType shipToParty) {
		this.shipToParty = shipToParty;
	}

	public PartyType getSoldToParty() {
		return soldToParty;
	}

	public void setSoldToParty(PartyType soldToParty) {
		this.soldToParty = soldToParty;
	}

	public PartyType getShipFromParty() {
		return shipFromParty;
	}

	public void setShipFromParty(PartyType shipFromParty) {
		this.shipFromParty = shipFromParty;
	}

	/**
	 * hostParty has its own type, HostPartyType, unlike the four PartyType parties.
	 */
	public HostPartyType getHostParty() {
		return hostParty;
	}

	public void setHostParty(HostPartyType hostParty) {
		this.hostParty = hostParty;
	}
}
