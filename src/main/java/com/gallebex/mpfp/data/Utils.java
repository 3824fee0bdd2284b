/*
 * Static helpers for a parts-catalog client. They join request parameters, filter navigation lists
 * by typed text, turn server responses kept in a map into part-list rows, and build quote and
 * order request objects from search text, part rows, cart entries or catalog products. Part rows
 * are matched against the global cart in MPFPGlobals.orderList through a key made of part number,
 * line codes and description, so rows already in the cart get back their ordered quantity and
 * location. Other helpers handle entity escaping, logging, clipboard copy, URL adjustment and a
 * forced-upgrade dialog. getFilter also writes to shared global filter lists.
 */
package com.gallebex.mpfp.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.gallebex.mpfp.common.SegmentItem;
import com.gallebex.mpfp.partorder.Order;
import com.gallebex.mpfp.podorder.OrderLineType;
import com.gallebex.mpfp.podorder.OrderLinesType;
import com.gallebex.mpfp.podorder.OrderProductType;
import com.gallebex.mpfp.podorder.OrderType;
import com.gallebex.mpfp.restcodpartlist.ProductType;
import com.gallebex.mpfp.restmodel.IndexSelection;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restpartlist.AdditionalChargesType;
import com.gallebex.mpfp.restpartlist.Attributes;
import com.gallebex.mpfp.restpartlist.CODListDetailResponse;
import com.gallebex.mpfp.restpartlist.CODNavigationResponse;
import com.gallebex.mpfp.restpartlist.CustomerPurchaseOrderIdType;
import com.gallebex.mpfp.restpartlist.DigAssetMap;
import com.gallebex.mpfp.restpartlist.DocumentIdsType;
import com.gallebex.mpfp.restpartlist.DocumentReferenceIdsType;
import com.gallebex.mpfp.restpartlist.FreightTermType;
import com.gallebex.mpfp.restpartlist.FreightTermsType;
import com.gallebex.mpfp.restpartlist.HeaderType;
import com.gallebex.mpfp.restpartlist.HostPartyType;
import com.gallebex.mpfp.restpartlist.LineCodes;
import com.gallebex.mpfp.restpartlist.LocationType;
import com.gallebex.mpfp.restpartlist.LocationsType;
import com.gallebex.mpfp.restpartlist.MethodType;
import com.gallebex.mpfp.restpartlist.MethodsType;
import com.gallebex.mpfp.restpartlist.NoteType;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.PODProductNavigationResponse;
import com.gallebex.mpfp.restpartlist.PartyType;
import com.gallebex.mpfp.restpartlist.PaymentTermsType;
import com.gallebex.mpfp.restpartlist.Product;
import com.gallebex.mpfp.restpartlist.ProductAttributeType;
import com.gallebex.mpfp.restpartlist.QuoteLineType;
import com.gallebex.mpfp.restpartlist.QuoteLinesType;
import com.gallebex.mpfp.restpartlist.QuoteProductType;
import com.gallebex.mpfp.restpartlist.QuoteSubLineType;
import com.gallebex.mpfp.restpartlist.QuoteSublinesType;
import com.gallebex.mpfp.restpartlist.QuoteType;
import com.gallebex.mpfp.restpartlist.SuppliersType;
import com.gallebex.mpfp.restpartlist.TransportationTermCodeType;
import com.gallebex.mpfp.restspeccond.SpecCondsResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.http.NameValuePair;

public class Utils {

	/**
	 * Joins pairs as name=value with "&" between them, with no URL encoding; the first flag keeps
	 * a separator off the front. Example: [(a,1),(b,2)] gives "a=1&b=2", and an empty list gives
	 * "". An exception inside the loop is logged, and the part built so far is returned.
	 */
	public static String getStringFromList(List<NameValuePair> data) {
		String value = "";
		boolean first = true;
		try {
			for (NameValuePair item : data) {
				if (!first) {
					value = value + "&";
				}
				first = false;
				value = value + item.getName() + "=" + item.getValue();
			}
		} catch (Exception e) {
			logE(e.toString());
		}
		return value;
	}

	/**
	 * Keeps items whose value is at least as long as txt. A one-character txt must equal the
	 * value's first character, ignoring case; a longer txt may appear anywhere in the value,
	 * ignoring case. Example: "b" keeps "Brakes" but not "Cables", while "ab" keeps "Cables". An
	 * empty txt takes the contains branch, so every item is kept. Input order is preserved.
	 */
	public static List<NavigationItem> filter(List<NavigationItem> list,
			String txt) {

		List<NavigationItem> resultList = new ArrayList<NavigationItem>();
		for (int i = 0; i < list.size(); i++) {

			if (txt.length() <= list.get(i).getValue().length()) {

				if (txt.length() == 1) {

					if (txt.equalsIgnoreCase(list.get(i).getValue()
							.subSequence(0, txt.length()).toString())) {

						resultList.add(list.get(i));
					}
				} else {
					if (list.get(i).getValue().toLowerCase()
							.contains(txt.toLowerCase())) {

						resultList.add(list.get(i));
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * Matches with the same rule as filter and returns a new list; the input list itself is not
	 * changed.
	 */
	public static List<NavigationItem> filterData(List<NavigationItem> list,
			String txt) {

		List<NavigationItem> resultList = new ArrayList<NavigationItem>();
		for (int i = 0; i < list.size(); i++) {

			if (txt.length() <= list.get(i).getValue().length()) {

				if (txt.length() == 1) {

					if (txt.equalsIgnoreCase(list.get(i).getValue()
							.subSequence(0, txt.length()).toString())) {

						resultList.add(list.get(i));
					}
				} else {
					if (list.get(i).getValue().toLowerCase()
							.contains(txt.toLowerCase())) {

						resultList.add(list.get(i));
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * With isQuote set, the quote comes from the PODQuotesResponse stored in the map; otherwise
	 * the products of the PODProductNavigationResponse are returned as the QuoteType. The result
	 * is null when the map entry or its data area is missing. The map is raw, so a value of
	 * another type under either key throws ClassCastException at the cast.
	 */
	public static QuoteType getQuoteType(Map map, boolean isQuote) {

		QuoteType p = null;

		if (isQuote){
			PODQuotesResponse podQuoteResp = (PODQuotesResponse) map
					.get(MPFPConstants.PODQuoteResponseType);
	
			if (podQuoteResp != null && podQuoteResp.getDataArea() != null) {
				p = podQuoteResp.getDataArea().getQuote();
			}
		}else{
			PODProductNavigationResponse podResp = (PODProductNavigationResponse) map
					.get(MPFPConstants.PODProductNavigationResponse);
	
			if (podResp != null && podResp.getDataArea() != null) {
				p = podResp.getDataArea().getProducts();
			}
		}

		return p;

	}

	/**
	 * Builds one row per quote line, each followed by a row for each of its sublines, pairing
	 * lines with products from the CODListDetailResponse by position. An empty list is returned
	 * when the map, the quote, the products or the lines are missing, or when the product list is
	 * empty.
	 */
	public static List<PartListItem> getPartList(Map map, boolean isQuote) {

		List<PartListItem> parts = new ArrayList<PartListItem>();

		if (map != null) {

			QuoteType p = getQuoteType(map, isQuote);

			CODListDetailResponse codDtls = (CODListDetailResponse) map
					.get(MPFPConstants.CODListDetailResponse);
			if (codDtls != null && codDtls.getProducts() != null) {
				List<Product> products = codDtls.getProducts().getProduct();
				// The cast requires products to be an ArrayList; any other List implementation
				// throws ClassCastException here.
				if (p != null && isValidArrayList((ArrayList<?>) products)) {

					DigAssetMap.createMap(products);

					QuoteLinesType l = p.getLines();

					if (l != null) {
						List<QuoteLineType> lines = l.getLine();
						// index moves through products in step with the main lines, so line n is
						// paired with product n. It advances once per main line, so each subline
						// is compared against its parent's product. There must be at least as many
						// products as lines.
						int index = 0;
						for (QuoteLineType item : lines) {
							Product product = null;
							// A product is attached only when the line's part id equals the
							// product's part number ignoring case, or when the product's part
							// number contains the line's part number. Example: line part number
							// "123" matches product "AB123" through contains. Otherwise the row
							// gets a null product.
							if (item
									.getOrderItem()
									.getPartId()
									.equalsIgnoreCase(
											products.get(index).getPartNumber())
									|| products
											.get(index)
											.getPartNumber()
											.contains(
													item.getOrderItem()
															.getPartNumber())) {
								product = products.get(index);
							}
							PartListItem pItem = new PartListItem(item, product);
							// Looks the row up in the global cart by unique key. When it is found,
							// the cart's quantity and location index are restored so the list
							// shows what was already ordered.
							PLObject ob = isPartAdded(pItem);
							
							if (ob != null) {
								pItem.setAddedToCart(true);
								pItem.setOrderedQty(ob.getOrderedQty());
								pItem.setLocationIndex(ob.getLocationIndex());
							}
							
							parts.add(pItem);
							// The parent's brand, brand id and quantity are captured here so they
							// can be pushed onto each subline below.
							String brand = item.getOrderItem().getBrand();
							BigInteger brandId = item.getOrderItem()
									.getBrandId();
							OrderQuantityType orderQuantityType = item
									.getOrderQuantity();

							QuoteSublinesType subLines = item.getSublines();
							
							if (subLines != null) {
								List<QuoteSubLineType> subLine = subLines
										.getSubLine();

								for (QuoteSubLineType sLine : subLine) {
									// A subline with no quantity, or a quantity whose value is
									// zero, takes the parent's OrderQuantityType object itself.
									// Parent and subline then share one instance.
									if ((sLine.getOrderQuantity() == null)
											|| (BigInteger.ZERO.equals(sLine.getOrderQuantity()
													.getValue()))) {

										sLine.setOrderQuantity(orderQuantityType);
									}

									
									String b = sLine.getOrderItem().getBrand();

									BigInteger id = sLine.getOrderItem()
											.getBrandId();

									if (!isValidString(b)) {
									}

									if (id == BigInteger.ZERO) {
									}

									Product prod = null;
									// Same match as for the parent line, except that the part id
									// is compared case-sensitively with equals.
									if (sLine
											.getOrderItem()
											.getPartId()
											.equals(products.get(index).getPartNumber())
											|| products
													.get(index)
													.getPartNumber()
													.contains(
															sLine.getOrderItem()
																	.getPartNumber())) {
										prod = products.get(index);
									}

									// Sublines always take the parent's brand and brand id, which
									// overwrites their own values. This runs after b and id were
									// read above.
									sLine.getOrderItem().setBrand(brand);
									sLine.getOrderItem().setBrandId(brandId);

									PartListItem subLinePart = new PartListItem(
											sLine, prod);
									
									PLObject sOb = isPartAdded(subLinePart);
									
									if (sOb != null) {
										subLinePart.setAddedToCart(true);
										subLinePart.setOrderedQty(sOb.getOrderedQty());
										subLinePart.setLocationIndex(sOb.getLocationIndex());
									}
									
									parts.add(subLinePart);
								}
							}
							index++;
						}

						return parts;
					}
				}
			}
		}

		return parts;
	}

	/**
	 * Copies listA in full, keeping its duplicates, then appends each listB item not already
	 * present according to NavigationItem.equals. Example: A=[x,y] and B=[y,z] give [x,y,z].
	 */
	public static List<NavigationItem> createUniqueUnion(
			List<NavigationItem> listA, List<NavigationItem> listB) {

		List<NavigationItem> resultList = new ArrayList<NavigationItem>();

		int i = 0;

		for (i = 0; i < listA.size(); i++) {
			resultList.add(listA.get(i));
		}

		for (i = 0; i < listB.size(); i++) {
			if (!resultList.contains(listB.get(i))) {
				resultList.add(listB.get(i));
			}
		}

		return resultList;
	}

	/**
	 * Selected items come first, then items of list that match under filter's rule. Anything
	 * already in the result is skipped by equals, so a selected item that also matches appears
	 * once, at its selected position.
	 */
	public static List<NavigationItem> filterData(List<NavigationItem> list,
			List<NavigationItem> selectedList, String txt) {

		List<NavigationItem> resultList = new ArrayList<NavigationItem>();

		int i = 0;

		for (i = 0; i < selectedList.size(); i++) {
			resultList.add(selectedList.get(i));
		}

		for (i = 0; i < list.size(); i++) {

			if (txt.length() <= list.get(i).getValue().length()) {

				if (txt.length() == 1) {

					if (txt.equalsIgnoreCase(list.get(i).getValue()
							.subSequence(0, txt.length()).toString())) {

						if (!resultList.contains(list.get(i))) {
							resultList.add(list.get(i));
						}
					}
				} else {
					if (list.get(i).getValue().toLowerCase()
							.contains(txt.toLowerCase())) {

						if (!resultList.contains(list.get(i))) {
							resultList.add(list.get(i));
						}
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * The make comes from Build.MANUFACTURER, the model from Build.MODEL and the software from the
	 * build fingerprint.
	 */
	public static DeviceInfo getDeviceInfo() {

		DeviceInfo d = new DeviceInfo();
		d.setMake(Build.MANUFACTURER);
		d.setModel(Build.MODEL);
		d.setSoftware(Build.FINGERPRINT);
		return d;
	}

	/**
	 * "&" must be escaped first, otherwise the "&" inside "&lt;" and "&gt;" would be escaped again
	 * into "&amp;lt;". Null and empty input come back unchanged, and quotes are left as they are.
	 */
	public static String encodeData(String data) {
		if (data != null && data.length() != 0) {
			data = data.replaceAll("&", "&amp;");
			data = data.replaceAll("<", "&lt;");
			data = data.replaceAll(">", "&gt;");
		}
		return data;
	}

	

	/**
	 * Null or empty input becomes "", unlike encodeData, which returns null unchanged. Other input
	 * is parsed by Html.fromHtml, and toString keeps only the text, with entities decoded and tags
	 * dropped.
	 */
	public static String decodeData(String data) {
		if (data != null && data.length() != 0) {
			data = Html.fromHtml(data).toString();
		} else {
			data = "";
		}
		return data;
	}

	/**
	 * Cuts from an "<?xml" declaration to the end of the closing root tag. Example: with root_tag
	 * "Resp", the result ends right after "</Resp>". The declaration is searched for from index 2
	 * onward. If none is found there, indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String extractXMLData(String data, String root_tag) {
		String start_pattern = "<?xml";
		String end_pattern = "</" + root_tag + ">";

		data = data.substring(data.indexOf(start_pattern, 2));

		data = data.substring(0,
				data.indexOf(end_pattern) + end_pattern.length());

		return data;
	}

	/**
	 * Returns null for null or empty input. Otherwise it returns a new list holding the same item
	 * objects, each value decoded in place by cleanEnoding, so the caller's items change too.
	 */
	public static List<NavigationItem> cleanEncodedData(List<NavigationItem> data) {
		
		List<NavigationItem> list = null;
		
		if (data != null && data.size()!=0) {
			 list = new ArrayList<NavigationItem>();		
			for(int i=0; i<data.size(); i++){
				NavigationItem item = data.get(i);
				item.setValue(cleanEnoding(item.getValue()));
				list.add(item);
			}
		}
		
		return list;
	}
	
	/**
	 * Decodes one level only: "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than
	 * "<". value must not be null.
	 */
	public static String cleanEnoding(String value){
		value = value.replaceAll("&lt;", "<");
		value = value.replaceAll("&gt;", ">");
		value = value.replaceAll("&quot;", "\"");
		value = value.replaceAll("&amp;", "&");
		
		return value;
	}
	
	/**
	 * Wraps free search text as a NavigationItem that uses the text as both its server item id and
	 * its display value.
	 */
	public static  NavigationItem getNavItemFromSearchString(String str){
		NavigationItem navigationItem = new NavigationItem();
		navigationItem.setServerItemId(str);
		navigationItem.setValue(str);
		return navigationItem;
	}

	/**
	 * Each comma-separated entry becomes one quote line with brand id zero and line number zero.
	 * An entry containing "+" is split into tokens and each token is classified by checkFormat; a
	 * later token of the same kind overwrites an earlier one. An entry without "+" is classified
	 * whole. A kind that was never filled stays "", so every line gets exactly one line code,
	 * possibly "".
	 */
	public static QuoteType getPartsBasketFromSearchString(
			 String str) {
		com.gallebex.mpfp.restpartlist.QuoteType quoteType = new com.gallebex.mpfp.restpartlist.QuoteType();
		
		QuoteLinesType lines = new QuoteLinesType();
		
		ArrayList <QuoteLineType> line = new ArrayList <QuoteLineType>();
		
		
		String[] list = str.split(",");
		for ( int i = 0; i < list.length; i++){
		
			String manufacturerCode= "";
			String partNumber="";
			
			if(list[i].contains("+")) {
			
				String[] substring = list[i].split("\\+");
				for(int j=0; j < substring.length; j++) {
					if(checkFormat(substring[j])==MPFPConstants.FORMAT_MANUFACTURER_CODE){
						manufacturerCode = substring[j];
					}else if(checkFormat(substring[j])==MPFPConstants.FORMAT_PART_NUMBER){
						partNumber=substring[j];
					}
				}
			
			} else {
				if(checkFormat(list[i])==MPFPConstants.FORMAT_MANUFACTURER_CODE) {
					manufacturerCode = list[i];
				} else if(checkFormat(list[i])==MPFPConstants.FORMAT_PART_NUMBER) {
					partNumber=list[i];
				}
			}
			
			QuoteProductType o = new QuoteProductType(); 
			o.setPartNumber(partNumber);
			o.setBrandId( BigInteger.ZERO);
			LineCodes lineCodes = new LineCodes();
			ArrayList<String> lineCode = new ArrayList <String>();
			List <String> item = new ArrayList<String>();
			item.add(manufacturerCode);
			lineCode.addAll(item);
			lineCodes.setLineCode(lineCode);
			o.setLineCodes(lineCodes);
			com.gallebex.mpfp.restpartlist.QuoteLineType l = new com.gallebex.mpfp.restpartlist.QuoteLineType();
			l.setOrderItem(o);
			l.setLineNumber(BigInteger.ZERO);
			line.add(l);
		}
		
		
		lines.setLine(line);
		
		quoteType.setLines(lines);
		
		return quoteType;


	}
	
/**
 * Only a value exactly MANUFACTURER_CODE_LENGTH long and made entirely of letters counts as a
 * manufacturer code. Every other value, including one of that length containing a digit, is
 * treated as a part number.
 */
static int checkFormat(String value) {
	if(value.length()==MPFPConstants.MANUFACTURER_CODE_LENGTH) {
		if(isAlpha(value)) {
			return MPFPConstants.FORMAT_MANUFACTURER_CODE;
		}else {
			return MPFPConstants.FORMAT_PART_NUMBER;
		}
	}
	return MPFPConstants.FORMAT_PART_NUMBER;
}

/**
 * Character.isLetter accepts any Unicode letter, not only A to Z, and an empty string returns true
 * because the loop never runs.
 */
static boolean isAlpha(String value){
	for(int i=0; i<value.length(); i++)
    {
        if(!Character.isLetter(value.charAt(i)))
        {
            return false;
        }
    }
    return true;
}

/**
 * Copies only the part number, brand id, line codes and description from each row's order item,
 * with every line number set to zero. Prices, quantities and locations are not carried over, and
 * the LineCodes object is shared with the source row.
 */
public static QuoteType getQuoteTypefromPartList(
			 List<PartListItem> list) {
		com.gallebex.mpfp.restpartlist.QuoteType quoteType = new com.gallebex.mpfp.restpartlist.QuoteType();
		
		QuoteLinesType lines = new QuoteLinesType();
		
		ArrayList <QuoteLineType> line = new ArrayList <QuoteLineType>();
		
		
		for (int i = 0; i < list.size(); i++){

				
			QuoteProductType o = new QuoteProductType(); 
			com.gallebex.mpfp.restpartlist.QuoteLineType l = new com.gallebex.mpfp.restpartlist.QuoteLineType();
			o.setPartNumber(list.get(i).getLine().getOrderItem().getPartNumber());
			o.setBrandId(list.get(i).getLine().getOrderItem().getBrandId());
			o.setLineCodes(list.get(i).getLine().getOrderItem().getLineCodes());
			o.setDescription(list.get(i).getLine().getOrderItem().getDescription());
			l.setLineNumber(BigInteger.ZERO);
			l.setOrderItem(o);
			line.add(l);
		}
		
		
		lines.setLine(line);
		
		quoteType.setLines(lines);
		
		return quoteType;


	}

/**
 * The header carries deliveryMethod as its single transportation method, orderMessage as note text
 * and purchaseOrderNumber as the customer document id. Every other header field is passed as null.
 * Each cart entry in list then adds at most one order line.
 */
public static OrderType getOrderTypefromPartList(
		Order[] list, String deliveryMethod, String orderMessage, String purchaseOrderNumber) {
	OrderType orderType = new OrderType();
	
	String language = null;
	String currency = null;
	String dimensionalUOM = null; 
	String weightUOM = null;
	XMLGregorianCalendar documentDateTime = null;
	DocumentIdsType documentIds = null;
	DocumentReferenceIdsType documentReferenceIds = null;
	XMLGregorianCalendar promisedShipDate = null;
	TransportationTermCodeType transportationTermCode = null;
	BigDecimal extendedPrice = null;
	AdditionalChargesType additionalCharges = null;
	BigDecimal totalAmount = null;
	PaymentTermsType paymentTerms = null;
	PartyType billToParty = null;
	PartyType shipToParty = null;
	PartyType soldToParty = null;
	PartyType shipFromParty = null;
	HostPartyType hostParty = null;
	
	
	// Nesting built below: FreightTermsType holds one FreightTermType, which holds SuppliersType,
	// which holds MethodsType, which holds one MethodType.
	FreightTermsType freightTerms = new FreightTermsType();
	ArrayList<FreightTermType> freightTerm = new ArrayList<FreightTermType>();
	FreightTermType f = new FreightTermType();
	SuppliersType  s = new SuppliersType();
	MethodsType methods = new MethodsType();
	ArrayList<MethodType> method = new ArrayList<MethodType>();
	MethodType m = new MethodType(); m.setTransportationMethod(deliveryMethod);method.add(m);
	methods.setMethod(method); s.setMethods(methods); f.setSuppliers(s);
	freightTerm.add(f); freightTerms.setFreightTerm(freightTerm);
	NoteType note = new NoteType(); note.setNoteTxt(orderMessage);
	documentIds = new DocumentIdsType();
	CustomerPurchaseOrderIdType customerPurchaseOrderIdType = new CustomerPurchaseOrderIdType();
	customerPurchaseOrderIdType.setCustomerDocumentId(purchaseOrderNumber);
	documentIds.setCustomerPurchaseOrderId(customerPurchaseOrderIdType);
	
	HeaderType header = new HeaderType(language, currency, dimensionalUOM, weightUOM, documentDateTime, documentIds,
			documentReferenceIds, note, promisedShipDate, transportationTermCode, freightTerms, extendedPrice,
			additionalCharges, totalAmount, paymentTerms, billToParty, shipToParty, soldToParty, shipFromParty, hostParty);
	
	orderType.setHeader(header);
	
	OrderLinesType olines = new OrderLinesType();
	ArrayList <OrderLineType> oline = new ArrayList <OrderLineType>();
	
	for (int i = 0; i < list.length; i++){

		
		OrderProductType op = new OrderProductType();
		PLObject item = list[i].getPlObject();
		OrderLineType ol = new OrderLineType();
		
		QuoteLineType l = null;
		
		
		// Works on a clone of the cart line. If clone throws CloneNotSupportedException, the
		// exception is swallowed, l stays null and this cart entry produces no order line.
		try {
			l = (QuoteLineType) item.getLine().clone();
		} catch (CloneNotSupportedException e) {
			
		}
		
		if (l != null) {
		
			QuoteProductType o = l.getOrderItem();
			// The unit of measure comes from the quote line's quantity, or "" when it has none,
			// while the count comes from the cart's ordered quantity.
			String uom = ""; 
			OrderQuantityType orderQty = l.getOrderQuantity();
			if (orderQty != null) {
				uom = orderQty.getUom();
			}
			OrderQuantityType orderQuantity = new OrderQuantityType(item.getOrderedQty(), uom);
			
			LocationsType locs = null;
			List<LocationType> locationList = null;
			// Only the location at the cart's locationIndex is sent, and that index must lie
			// within the location list. A wrapper holding a null list produces a LocationsType
			// built from null, and a missing wrapper leaves locations null.
			LocationsType selectedLocs = l.getLocations();
			if (selectedLocs != null) {
				List<LocationType> selLocList = selectedLocs.getLocation();
				if (selLocList != null) {
					LocationType loc = selLocList.get(item.getLocationIndex());
					locationList = new ArrayList<LocationType>();
					locationList.add(loc);
				}
				locs = new LocationsType(locationList);
			}
			
			// Fields are copied one by one because the order line takes an OrderProductType while
			// the quote line holds a QuoteProductType.
			op.setPartNumber(o.getPartNumber());
			op.setPartId(o.getPartId());
			op.setDescription(o.getDescription());
			op.setBrandId( o.getBrandId());
			op.setDigAssets(o.getDigAssets());
			op.setLineCodes(o.getLineCodes());
			op.setUrl(o.getUrl());
			ol.setOrderItem(op);
			ol.setPrices(l.getPrices());
			ol.setLineNumber(l.getLineNumber());
			ol.setOrderQuantity(orderQuantity);
			ol.setLocations(locs);
			oline.add(ol);
			// Debug output shows the order lines so far, then the cart's line and its clone.
			Log.d("MYPLACE4PARTSTAB", "LINE  :\n" + oline.toString());
			Log.d("MYPLACE4PARTSTAB", "LINE THIS IS OLD :\n" + item.getLine().toString());
			Log.d("MYPLACE4PARTSTAB", "LINE THIS IS NEW :\n" + l.toString());
		}
	}
	
	
	olines.setLine(oline);
	
	orderType.setLines(olines);
	
	return orderType;
}

/**
 * Builds a quote the same way as getQuoteTypefromPartList, but from catalog products, and also
 * copies the url and part id.
 */
public static QuoteType getQuoteTypefromGSAProduct(List<ProductType> list) {
	QuoteType quoteType = new QuoteType();
	
	QuoteLinesType lines = new QuoteLinesType();
	
	ArrayList <QuoteLineType> line = new ArrayList <QuoteLineType>();
	
	
	for (int i = 0; i < list.size(); i++){

			
		QuoteProductType o = new QuoteProductType(); 
		QuoteLineType l = new QuoteLineType();
		o.setPartNumber(list.get(i).getPartNumber());
		o.setLineCodes(list.get(i).getLineCodes());
		o.setDescription(list.get(i).getDescription());
		o.setUrl(list.get(i).getUrl());
		o.setPartId(list.get(i).getPartId());
		o.setBrandId(list.get(i).getBrandId());
		l.setOrderItem(o);
		l.setLineNumber(BigInteger.ZERO);
		line.add(l);
	}
	
	
	lines.setLine(line);
	
	quoteType.setLines(lines);
	
	return quoteType;
}

	/**
	 * Joins pairs the same way as getStringFromList, but the value of any pair named exactly
	 * "userToken" (case-sensitive) is replaced by newToken. Example: [(userToken,old),(q,x)] with
	 * "new" gives "userToken=new&q=x". This method has no try/catch, so exceptions reach the
	 * caller.
	 */
	public static String getStringFromListWithNewToken(List<NameValuePair> data,
			String newToken) {
		String value = "";
		boolean first = true;
		for (NameValuePair item : data) {
			if (!first) {
				value = value + "&";
			}
			first = false;
			if (item
					.getName()
					.equals(
							"userToken")) {
				value = value + item.getName() + "=" + newToken;
			} else {
				value = value + item.getName() + "=" + item.getValue();
			}
		}
		return value;
	}
	
	/**
	 * Runs each attribute value and each description through decodeData, changing the products in
	 * place; a null value becomes "". Returns a new list of the same objects, or null for null or
	 * empty input.
	 */
	public static List<ProductType> encodedData(List<ProductType> parts) {
		
		List<ProductType> list = null;
		
		if (parts != null && parts.size() != 0) {
			list = new ArrayList<ProductType>();		
			for(ProductType product : parts){
				Attributes attributes = product.getAttributes();
				if (attributes != null){
					List<ProductAttributeType> productAttributeTypes = attributes.getAttribute();
					if (productAttributeTypes != null){
						for(ProductAttributeType productAttributeType : productAttributeTypes){
							if (productAttributeType != null){
								productAttributeType.setValue(decodeData(productAttributeType.getValue()));
							}
						}
					}
				}
				product.setDescription(decodeData(product.getDescription()));
				product.setAttributes(attributes);
				list.add(product);
			}
		}
		
		return list;
	}
	
	/**
	 * The key is the part number, then " (" plus the line codes and ")" when line codes exist,
	 * then the description appended with no separator. Example: if lineCodeAsString yields "AB",
	 * part "123" with description "Pad" gives "123 (AB)Pad". This is the same layout
	 * getPartUniqueKey builds.
	 */
	public static String getPartUniqueKeyForGSA(ProductType productType) {
		String val = "";
		if (productType != null) {
			val = productType.getPartNumber();
			LineCodes lineCodes = productType.getLineCodes();
			if (lineCodes != null) {
				val = val + " " + "(" +lineCodes.lineCodeAsString() + ")";
			}
			val = val + productType.getDescription();
		}
		return val;
	}
	
	/**
	 * Each server item id is followed by ":", so ids a and b give "a:b:" with a trailing colon,
	 * and an empty list gives "".
	 */
	public static String getListOfItemCodes(ArrayList<NavigationItem> items) {
		String value = "";
		for(NavigationItem item : items){
			value = value + item.getServerItemId() + ":";
		}
		return value;
	}
	
	/**
	 * Same layout as getListOfItemCodes, but built from display values.
	 */
	public static String getListOfItemValues(ArrayList<NavigationItem> items) {
		String value = "";
		for(NavigationItem item : items){
			value = value + item.getValue() + ":";
		}
		return value;
	}

	/**
	 * Flattens the navigation items of every index selection into one list and skips selections
	 * without items. The result is empty rather than null when data or its selections are missing.
	 */
	public static List<NavigationItem> getNavigationItemsList(NavigationResponse data) {
		List<IndexSelection> indexSelection = null;
		if (data != null && data.getIndexSelections()!=null) {
			indexSelection = data.getIndexSelections().getIndexSelection();
		}
		
		List<NavigationItem> list = new ArrayList<NavigationItem>();
		
		if (indexSelection != null) {
			for (IndexSelection item : indexSelection) {
				if (item.getNavigationItems() != null) {
					list.addAll(item.getNavigationItems().getNavigationItem());
				}
			}
			return list;
		}
		
		return list;
	}

	
	/**
	 * Adds one SegmentItem per index selection that has navigation items, carrying the selection's
	 * level id, server item id and value. cleanEncodedData decodes those items in place, so the
	 * response's own items change as well. When a selection's item list is empty, cleanEncodedData
	 * returns null and the SegmentItem receives null.
	 */
	public static List<SegmentItem> getSegmentItemsList(
			NavigationResponse data) {
		List<IndexSelection> indexSelection = null;
		if (data != null && data.getIndexSelections()!=null) {
			indexSelection = data.getIndexSelections().getIndexSelection();
		}
		
		List<SegmentItem> segmentList = new ArrayList<>();
		
		if (indexSelection != null) {
			for (IndexSelection item : indexSelection) {
				List<NavigationItem> segments = new ArrayList<>();
				if (item.getNavigationItems() != null) {
					segments.addAll(item.getNavigationItems().getNavigationItem());
					List<NavigationItem> SegmentList =cleanEncodedData(segments);
					SegmentItem segmentItem = new SegmentItem(item.getIndexLevelSelectionId(),item.getIndexLevelServerItemId(),item.getIndexLevelValue() ,SegmentList);
					segmentList.add(segmentItem);
				}
			}
			return segmentList;
		}
		
		return segmentList;
	}


	/**
	 * Flattens spec-condition items from all index selections. Each selection must have navigation
	 * items, since there is no null check like the one in getNavigationItemsList.
	 */
	public static List<com.gallebex.mpfp.restspeccond.NavigationItem> getSpecConds(SpecCondsResponse data) {
			List<com.gallebex.mpfp.restspeccond.IndexSelection> indexSelections = null;
			if (data != null && data.getIndexSelections()!=null) {
				indexSelections = data.getIndexSelections().getIndexSelection();
			}
			
			List<com.gallebex.mpfp.restspeccond.NavigationItem> specCndtns = new ArrayList<com.gallebex.mpfp.restspeccond.NavigationItem>();
			
			if (indexSelections != null) {
				for (com.gallebex.mpfp.restspeccond.IndexSelection item : indexSelections) {
					specCndtns.addAll(item.getNavigationItems().getNavigationItem());
				}
				return specCndtns;
			}
			
			return specCndtns;
		}
	

	
	/**
	 * Shows msg with Toast.LENGTH_SHORT.
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The error, info and debug helpers all write under one shared log tag, the same tag used
	 * directly in getOrderTypefromPartList.
	 */
	public static void logE(String msg) {
		Log.e("MYPLACE4PARTSTAB", msg);
	}
	
	public static void logI(String msg) {
		Log.i("MYPLACE4PARTSTAB", msg);
	}
	
	public static void logD(String msg) {
		Log.d("MYPLACE4PARTSTAB", msg);
	}

	/**
	 * Current epoch time in milliseconds, as a decimal string.
	 */
	public static String getCurrentTime() {
		return System.currentTimeMillis() + "";
	}
	
	/**
	 * A null, empty or whitespace-only string is invalid.
	 */
	public static boolean isValidString(String str) {
		return (str != null && str.trim().length() > 0);
	}
	
	/**
	 * Takes an ArrayList, so callers holding a plain List have to cast it.
	 */
	public static boolean isValidArrayList(ArrayList<?> list) {
		return (list != null && list.size() > 0);
	}

	/**
	 * Returns true only when the VIN was copied. A tag equal to copiedTextTag shows alreadyCopied
	 * and returns false. A blank VIN returns false with no message. Before Honeycomb the older
	 * text clipboard is used; later versions use a plain-text ClipData.
	 */
	@SuppressLint("NewApi")
	public static boolean copyVin(Context context,
			String vin, int tag, String alreadyCopied, String copyVin) {
		@SuppressWarnings("deprecation")
		ClipboardManager clipboard;
		@SuppressWarnings("deprecation")
		ClipData clip;
		// copiedTextTag marks a VIN that has already been copied
		if (tag == MPFPConstants.copiedTextTag) {
			showToast(context, alreadyCopied);

		} else {
			if (isValidString(vin)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					clipboard = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(vin);
				} else {
					android.content.ClipboardManager clipBoard = (android.content.ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip = ClipData.newPlainText("text label", vin);
					clipBoard.setPrimaryClip(clip);

				}
				showToast(context, copyVin);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * When date is before the millisecond time in Globals.cacheUpdateOn, the type "YMMEDATE" (any
	 * case) gets the YMME cache URL and every other type gets the CGS one. Otherwise the result is
	 * null. date must not be null.
	 */
	public static String getCacheURL(String type, Date date){
        if(date.before(new Date(Globals.cacheUpdateOn))){
            if (type.equalsIgnoreCase("YMMEDATE")) {
                return Globals.cacheYmmeUrl;
            } else {
                return Globals.cacheCgsUrl;
                }
        }
        return null;
    }
	
	/**
	 * An instance method that ignores type and returns the shared global value.
	 */
	public long getLastUpdatedOn(String type){
		return Globals.cacheUpdateOn;
	}
	
	/**
	 * Adds a trailing slash, then removes every "test." and "beta." unless pin starts with "test:"
	 * or "beta:", ignoring case. Example: "beta.svc" with pin "abc" becomes "svc/". An empty url
	 * gets no slash, because lastIndexOf returns -1 and length() - 1 is also -1.
	 */
	public static String getUrl(String url, String pin)
    {
        if (url.lastIndexOf('/') != url.length() - 1) {
            url = url + "/";
        }

        if ((!pin.toLowerCase().startsWith("test:"))
                && (!pin.toLowerCase().startsWith("beta:"))) {
            url = url.replace("test.", "").replace("beta.", "");
        }
		
		return url;
    }
	
	/**
	 * Uses the MAC address from the current Wi-Fi connection info, or "" when that address is
	 * null.
	 */
	public static String getUniqueDeviceId(Context c){
		WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInf = wifiMan.getConnectionInfo();
	    String unique = "";
	       
	    String macAddr = wifiInf.getMacAddress(); // this may be null
	    if (macAddr != null) {
	    	unique = macAddr;
	    }

	    return unique;
	}
	
	/**
	 * Opens the store listing in a new task and then finishes the caller, so context must be an
	 * Activity or the cast throws ClassCastException. finish runs only after startActivity
	 * succeeds. If no app handles the URI, errMsg is shown instead.
	 */
	public static void launchPlayStore(final Context context, final String errMsg) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=com.example.partsapp"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			((Activity) context).finish();
		} catch (ActivityNotFoundException anfe) {
			Utils.showToast(context, errMsg);
		}
	}

	/**
	 * The dialog cannot be cancelled, so its single button is the only way out; pressing it
	 * launches the store and then dismisses the dialog.
	 */
	public static void doForceUpgrade(final Context context, String title,
			String msg, String btn, final String errMsg) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				launchPlayStore(context, errMsg);
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Unlike filter, there is no one-character prefix rule: any txt matches as a case-insensitive
	 * substring.
	 */
	public static List<String> filterShortHand(List<String> list, String txt) {
		List<String> resultList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i);

			if (txt.length() <= s.length() && s.toLowerCase().contains(txt.toLowerCase())) {
						resultList.add(s);
					}
		}
		return resultList;
	}

	/**
	 * Reads the response under the literal key "CODNavigationResponse" and returns its index
	 * selections, or an empty list when they are missing. Their items are flattened into the
	 * global filter list chosen by tag, ignoring case. A matched tag first resets its list, so an
	 * empty result leaves an empty list rather than an earlier one. An unknown tag changes no
	 * global.
	 */
	public static List<IndexSelection> getFilter(Map map, String tag) {
		List<IndexSelection> items = new ArrayList<IndexSelection>();
		List<NavigationItem> navigationItems = new ArrayList<NavigationItem>();
		
		CODNavigationResponse codNavigationResponse = (CODNavigationResponse) map
				.get("CODNavigationResponse");
		if (codNavigationResponse != null && codNavigationResponse.getIndexSelections()!=null) { 
			items = codNavigationResponse.getIndexSelections().getIndexSelection();
		
			// items must be an ArrayList, and each selection must have navigation items.
			if (isValidArrayList((ArrayList<?>) items)) {
				for (IndexSelection selection : items) { 
					navigationItems.addAll(selection.getNavigationItems().getNavigationItem());
				}
			}
		}
		
		if (tag.equalsIgnoreCase("INTERCHANGE_PARTLIST")) {
			MPFPGlobals.intFilterList = new ArrayList<NavigationItem>();
			if (isValidArrayList((ArrayList<?>) navigationItems)) {
				MPFPGlobals.intFilterList = navigationItems;
			}
		} else 
			
		if (tag.equalsIgnoreCase("SATPARTLIST")) {
			MPFPGlobals.satFilterList = new ArrayList<NavigationItem>();
			if (isValidArrayList((ArrayList<?>) navigationItems)) {
				MPFPGlobals.satFilterList = navigationItems;
			}
		} else 
			
		if (tag.equalsIgnoreCase("HARDPART_PARTLIST")) {
			MPFPGlobals.hpFilterList = new ArrayList<NavigationItem>();
			if (isValidArrayList((ArrayList<?>) navigationItems)) {
				MPFPGlobals.hpFilterList = navigationItems;
			}
		} else 
			
		if (tag.equalsIgnoreCase("GSA_PART_LIST")) {
			MPFPGlobals.gsaFilterList = new ArrayList<NavigationItem>();
			if (isValidArrayList((ArrayList<?>) navigationItems)) {
				MPFPGlobals.gsaFilterList = navigationItems;
			}
		} else 
			
		if (tag.equalsIgnoreCase("PARTINQUIRY_PARTLIST")) {
			MPFPGlobals.partInqFilterList = new ArrayList<NavigationItem>();
			if (isValidArrayList((ArrayList<?>) navigationItems)) {
				MPFPGlobals.partInqFilterList = navigationItems;
			}
		}

		return items;
	}
	
	
	/**
	 * Scans the global cart in order and returns the first entry whose unique key equals the
	 * item's key, ignoring case. Returns null when the cart is missing or empty, or when nothing
	 * matches.
	 */
	public static PLObject isPartAdded(PartListItem item) {
		if (MPFPGlobals.orderList != null 
				&& MPFPGlobals.orderList.getOrderList() != null
				&& MPFPGlobals.orderList.getOrderList().length > 0) {
			for (Order o : MPFPGlobals.orderList.getOrderList()) {
				if (o.getPlObject().getPartUniqueKey().equalsIgnoreCase(
						getPartUniqueKey(item))) {
					return o.getPlObject();
				}
			}

		}
		return null;
	}
	
	/**
	 * Gives the part number, plus " (" and the line codes and ")" when line codes exist, or ""
	 * when the line has no order item. The item's line must not be null.
	 */
	public static String getPartNumberLineCode(PartListItem item) {
		String val = "";
		QuoteProductType orderItem = item.getLine().getOrderItem();
		if (orderItem != null) {
			val = orderItem.getPartNumber();
			LineCodes lineCodes = orderItem.getLineCodes();
			if (lineCodes != null) {
				val = val + " " + "(" +lineCodes.lineCodeAsString() + ")";
			}
		}
		return val;
	}
	
	/**
	 * Appends the description directly after the part number and line codes, with no separator,
	 * using the same layout as getPartUniqueKeyForGSA. isPartAdded compares these keys.
	 */
	public static String getPartUniqueKey(PartListItem item) {
		String val = getPartNumberLineCode(item);
		QuoteProductType orderItem = item.getLine().getOrderItem();
		if (orderItem != null) {
			val = val + orderItem.getDescription();
		}
		return val;
	}
}
