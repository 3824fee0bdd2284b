/*
 * Holds app-wide state as public static fields and provides helpers that format text and turn part
 * lists into display objects. The fields (server navigation responses, the user's current
 * selections, part and document lists, per-tab activity managers and "back" flags) are assigned
 * and read directly by the screens, with no synchronization or reset logic here. getAvailablePart
 * converts PartListItem lists into PLObject rows and calls isPartAdded, which reads the shared
 * orderList so cart quantities replace server quantities. getAllGSAParts builds GSAObject copies
 * in a similar way. Both methods prune a product's image assets and can borrow a brand image from
 * another part of the same brand.
 */
package com.gallebex.mpfp.utils;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.seldenix.mpfp.lib.R;
import com.gallebex.mpfp.aesinstall.AesInstallResponse;
import com.gallebex.mpfp.common.GSAObject;
import com.gallebex.mpfp.common.SegmentItem;
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.PartListItem;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.CGSNavigation;
import com.gallebex.mpfp.datacache.ServerGroup;
import com.gallebex.mpfp.datacache.Vehicle;
import com.gallebex.mpfp.dod.DocumentListItem;
import com.gallebex.mpfp.partorder.Order;
import com.gallebex.mpfp.partorder.OrderList;
import com.gallebex.mpfp.podorder.OrderLineType;
import com.gallebex.mpfp.resthistory.CatGroup;
import com.gallebex.mpfp.resthistory.GroupSegment;
import com.gallebex.mpfp.resthistory.GroupsResponse;
import com.gallebex.mpfp.resthistory.Specs;
import com.gallebex.mpfp.restmodel.IndexSelection;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restmodel.TokenResponse;
import com.gallebex.mpfp.restpartlist.DigAssetMap;
import com.gallebex.mpfp.restpartlist.DigAssetType;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.PODProductNavigationResponse;
import com.gallebex.mpfp.restpartlist.PartList;
import com.gallebex.mpfp.restpartlist.Product;
import com.gallebex.mpfp.restpartlist.ProductAttributeType;
import com.gallebex.mpfp.restpartlist.QuoteType;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.restspeccond.SpecCondsResponse;

import java.math.BigInteger;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MPFPGlobals {
    public static String version;
    public static String indexLevelServerItemId;
    
    public static int currentTabBar;

    /**
     * Screen dimensions in pixels; getDisplaySize reads both to find the shorter side.
     */
    public static int ScreenHeight;
    public static int ScreenWidth;
    public static int width;

    public static String VINValue;
    public static Resources resource;

    /**<H1>tokenObject</H1><br>
     * Stores the authentication token information.
     */
    public static TokenResponse tokenObject;

    /**
     * <H1>aMakeList</H1><br>
     * Stores the make list.
     */
    public static List<NavigationItem> aMakeList = null;

    /**<H1>aYearList</H1><br>
     * Stores the year list.
     */
    public static List<NavigationItem> aYearList = null;

    /**  <H1>aModelList</H1><br>
     * Stores the model list.
     */
    public static List<NavigationItem> aModelList = null;

    /* Engine list */
    public static List<NavigationItem> aEngineList = null;

    
    /**
     * Array to store Category list items.
     */
    public static List<NavigationItem> aCatList = null;

    /* Category list */
    public static List<SegmentItem> aCategoryList = null;

    /**
     * Array to store model list items.
     */
    public static List<SegmentItem> aModelsList = null;

    /**
     * Array to store groups list items.
     */
    public static List<SegmentItem> aGroupList = null;

    public static List<SegmentItem> bSegmentList = null;

    public static List<SegmentItem> bGroupList = null;

    public static List<NavigationItem> bCatList = null;

    
    public static List<SegmentItem> aSegmentList = null;

    /**
     * Fully qualified because this NavigationItem is a different type from the imported restmodel
     * NavigationItem used by the other lists.
     */
    public static List<com.gallebex.mpfp.restspeccond.NavigationItem> aSpecificConditionList;
    
    // DOD -- list details
    public static List<PartListItem> aDodListsDetails = null;

    /* Brand list */
    public static List<NavigationItem> BrandList = null;
    
    public static List<PartListItem> aGsaPartsList;

    public static List<PartListItem> aHardPart_PartSearchList;

    public static List<PartListItem> aSAT_PartSearchList;

    public static List<PartListItem> aInterchange_PartSearchList;

    public static List<PartListItem> aPartInquiry_PartSearchList;

    public static List<PartListItem> aLists_PartSearchList;
    /**
     * Array to store DOD list items.
     */
    public static List<DocumentListItem> aDodQuotesList = null;
    public static List<DocumentListItem> aDodOrdersList = null;
    public static List<PartListItem> aDodQuotesPartList = null;
    public static List<PartListItem> aDodOrderPartList = null;
    public static List<DocumentListItem> aDodStockList = null;

    // DOD -- General Detail list
    public static List<DocumentListItem> aDodGeneralList = null;

    // List of orderline items
    public static List<OrderLineType> orderLine = null;
    public static QuoteType selectedParts = null;
    /**
     * Current cart contents; isPartAdded searches it, so its value changes the quantities
     * getAvailablePart reports.
     */
    public static OrderList orderList;

public static boolean isPartNumberBack = false;

public static boolean isShortHandNav = false;

    public static boolean isPartInquiryBack = false;
    
    public static boolean isDodQuotesBack = false;

    public static boolean isDodOrdersBack = false;

    public static DocumentListItem selectedOrder;

    public static DocumentListItem selectedQuote;

    public static DocumentListItem selectedListsItem;

    public static List<PartListItem> selectedListsItemList;

    public static List<PLObject> dodQuotesPartList;

    public static List<PLObject> dodListsPartList;
    
    public static boolean isDodListsBack = false;

    public static boolean isStockList = false;

    public static boolean isHomeToChangeTab = false;
    
    public static NavigationResponse VINResponse;
    
    public static NavigationResponse brandResponse;

    public static NavigationResponse yearResponse;

    public static NavigationResponse makeResponse;

    public static NavigationResponse modelResponse;

    public static NavigationResponse segmentResponse;

    public static NavigationResponse categoryResponse;

    public static NavigationResponse engineResponse;

    public static NavigationResponse SATSegmentResponse;

    public static NavigationResponse SATCategoryResponse;

    public static NavigationResponse SATGroupResponse;
    
    /**
     * Each LocalActivityManager field is paired with the id list declared next to it for the same
     * tab.
     */
    public static LocalActivityManager SATLocalActivityManager;
    
    public static ArrayList<String> SATActivitysIdList;
    
    // Main Group Response
    public static NavigationResponse groupResponse;
    
    // Push Group Response
    public static GroupsResponse pushGroupResponse;

    public static ArrayList<Vehicle> groupsGroupData;
    
    public static ArrayList<ArrayList<CGSNavigation>> groupsChildData;
    
    public static GroupsResponse groupsResponse;
    
    public static Map<String, Object> partsListMap;
    
    public static GroupsResponse groupDetailResponse;
    
    public static int vinVehId;
    
    public static boolean isVINScan = false;

    public static boolean isRecentNav = false;

    public static PartList partListResponse;
    
    public static ArrayList<NavigationItem> selectedPartSegments;
    public static ArrayList<NavigationItem> selectedPartGroups;
    public static ArrayList<NavigationItem> selectedPartCategories;
    public static NavigationItem selectedPartCategory;
    
    public static ArrayList<GroupSegment> selectedGroupSegments;
    
    public static ArrayList<CatGroup> selectedCatGroups;
    
    public static ArrayList<Specs> selectedSpecs;
    
    public static ArrayList<SelectedItem> selectedSpecConds;
    
    public static NavigationItem selectedBrand;
    public static NavigationItem selectedYear;
    public static NavigationItem selectedMake;
    public static NavigationItem selectedModel;
    public static NavigationItem selectedEngine;
    public static ServerGroup selectedGroup;
    
    public static NavigationItem selectedSATCategory;
    
    public static List<NavigationItem> selectedSATSegments;
    public static List<NavigationItem> selectedSATGroups;
    
    
    public static ArrayList<String> hardPartActivitysIdList;
    public static LocalActivityManager hardPartLocalActivityManager;
    public static List<PLObject> hardPartPartList;
    
    
    public static String vrCaller;
    
    public static boolean vrSupported = false;

    public static String gsaSearchText;
    public static String orderSearchText;
    public static String quoteSearchText;

    public static List<NavigationItem> vinDetails;
    
    public static List<IndexSelection> partInqFilter;
    
    public static List<NavigationItem> partInqFilterList;
    
    public static boolean isHome = true;
    
    public static List<PLObject> partInqPartList;

    public static String model;
    public static String make;
    public static String passcode;
    public static String selectedPartnumberValue;
    public static String selectedInterchangeValue;
    public static NavigationItem selectedIntrchngOption;
    public static String selectedPartInquiryValue;
    public static boolean isMYCART = false;
    public static boolean isMyCartActivity = false;
    public static boolean isC2C = false;
    
    public static Activity activity;

    public static int selectedTabId;

    public static boolean newLookupPossible = false;

    public static boolean isTabBar1 = false;
    public static boolean isTabBar2 = false;
    public static int selectedTabIdGroup2 ;
    public static int selectedTabIdGroup1 ;
    
    public static NavigationResponse interchangeOptionResponse;
    // interchange option List
    public static List<NavigationItem> interchangeOptionList;
    
    public static PODProductNavigationResponse interchangeResponse;
    public static PODProductNavigationResponse partInquiryResponse;
    
    public static QuoteType selectedPartInquiryList;   
    
    /**
     * Starts as an empty string rather than null, so it can be read before any error is stored.
     */
    public static String lastErrMsg = "";   
  
    public static List<IndexSelection> intFilter;
    public static List<String> intFilterGroups;
    public static List<NavigationItem> intFilterList;
    public static List<PLObject> intPartList;
    
    public static ArrayList<String> interchangeActivitysIdList;
    public static LocalActivityManager interchangeLocalActivityManager;
    
    public static ArrayList<String> partNumberActivitysIdList;
    public static LocalActivityManager partNumberLocalActivityManager;
    
    public static ArrayList<String> partInquiryActivitysIdList;
    public static LocalActivityManager partInquiryLocalActivityManager;
    
    public static ArrayList<String> dodQuotesActivitysIdList;
    public static LocalActivityManager dodQuotesLocalActivityManager;
    
    public static ArrayList<String> dodOrdersActivitysIdList;
    public static LocalActivityManager dodOrdersLocalActivityManager;
    
    
    public static ArrayList<String> dodListsActivitysIdList;
    public static LocalActivityManager dodListsLocalActivityManager;
    
    public static AesInstallResponse aesResponse;
    
    public static SpecCondsResponse specCndtnsResponse;
    
    public static List<IndexSelection> satFilter;
    public static List<String> satFilterGroups;
    public static List<NavigationItem> satFilterList;
    public static List<PLObject> satPartList;
    
    public static List<IndexSelection> hpFilter;
    public static List<String> hpFilterGroups;
    public static List<NavigationItem> hpFilterList;
   
    public static List<IndexSelection> gsaFilter;
    public static List<String> gsaFilterGroups;
    public static List<NavigationItem> gsaFilterList;
    
    public static List<PLObject> gsaPartList;
    
    
    public static boolean isGSABack = false;
    public static boolean isInterchangeBack = false;
    public static boolean groupToPart = false;
    public static boolean showThumbNails = true;
    
	public static int selectionId = 0;
	
	/**
	 * Default number of parts per page in part lists.
	 */
	public static int partListPageSize = 10;
	
	public static boolean isRescan = false;
	
	public static boolean clearCache = false;

	/**
	 * A TreeMap, so products are kept in ascending order of their string keys.
	 */
	public static TreeMap<String, Product> dAssets = new TreeMap<String, Product>();

	public static boolean isCancelled = false;

	public static boolean isHardPartBack = false;

	public static boolean isSATBack = false;

	public static boolean allBrandsSelected = false;

	/**
	 * Returns the shorter screen side, so 1920 by 1080 gives 1080; when both are equal
	 * ScreenHeight is returned.
	 */
	public static int getDisplaySize() {

		return ScreenHeight > ScreenWidth ? ScreenWidth : ScreenHeight;
	}

    /**
     * Builds e.g. ("Brakes", 3, " part", " parts") into "Brakes (3 parts)". Only counts above 1
     * take the plural, so 0 and 1 both use the singular. No space is inserted before the suffix,
     * so callers must include one.
     */
    public static String getGroupTitle(String group, int count, String singular, String plural) {
        String temp = " " + "(" + count;
        if (count > 1) {
            temp += plural;
        } else {
            temp += singular;
        }
        temp += ")";

        return group + temp;
    }

    /**
     * The long is taken as milliseconds since the epoch and boxed into a Long, which
     * DateFormat.format accepts as a Number. Output uses the default locale's LONG date style, and
     * a new formatter is created on each call.
     */
    public static String convertLongToDate(long dateValue) {

        DateFormat dataformat = DateFormat.getDateInstance(DateFormat.LONG);
        return dataformat.format(dateValue);
    }

    /**
     * A null view is ignored; otherwise the soft keyboard attached to the view's window is hidden.
     */
    public static void dismissKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Joins item values with " + " and then strips the final separator, so ["Ford", "F150"]
     * becomes "Ford + F150 + " and then "Ford + F150". The list must hold at least one item,
     * because the strip step relies on finding a separator.
     */
    public static String getBreadCrumbsMaximumLengthString(List<NavigationItem> items) {

        String navigationText = "";
        for (NavigationItem item : items) {
            navigationText = navigationText + item.getValue() + " + ";
        }
        // Drop the trailing separator
        StringBuilder stringBuilder = new StringBuilder(navigationText);
        // lastIndexOf always finds the separator appended last, even when a value itself contains
        // " + ".
        stringBuilder.replace(navigationText.lastIndexOf(" + "), navigationText.lastIndexOf(" + ") + " + ".length(), "");
        navigationText = stringBuilder.toString();

        // Text longer than BreadCrumbsMaxChar is cut to its first BreadCrumbsMinChar characters,
        // followed by "...".
        if (navigationText.length() > MPFPConstants.BreadCrumbsMaxChar)
        {
            navigationText = navigationText.substring(0, MPFPConstants.BreadCrumbsMinChar) + "...";
        }

        return navigationText;
    }

    public static Drawable getSelectAllImg(Context mContext) {
        Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.is_elected);
        // A Drawable draws nothing until it has bounds, so a fixed 25 by 25 pixel box is set for
        // use as a compound drawable.
        mDrawable.setBounds(0, 0, 25, 25);
        return mDrawable;
    }

    public static Drawable getUnselectAllImg(Context mContext) {
        Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.ic_delete);
        mDrawable.setBounds(0, 0, 25, 25);
        return mDrawable;
    }
      
    public static SpannableString getUnderLineText(String str){
      	SpannableString content = new SpannableString(str);
    	// The underline spans the whole string, from 0 to its length, with no span flags.
    	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    	return content;
    }
    
    /**
     * Produces one PLObject per item that passes the status filter, copying line data, prices,
     * locations and product images. The input items' Product objects are modified in place: their
     * asset lists are replaced.
     */
    public static List<PLObject> getAvailablePart(List<PartListItem> items) {
		List<PLObject> plobjectList = new ArrayList<PLObject>();
    	for (PartListItem item : items) {
    		// An item is skipped only when it has status changes, the first change is not "OK" and
    		// its status is not 1. Items with no status changes are always kept. This is the
    		// opposite of isStatusOk.
    		if(item.getLine().getItemStatusChanges() != null && item.getLine().getItemStatusChanges().getItemStatusChange() != null) {
        		if (item.getLine().getItemStatusChanges() != null && item.getLine().getItemStatusChanges().getItemStatusChange() != null && item.getLine().getItemStatusChanges().getItemStatusChange() != null) {
                	if(!item.getLine().getItemStatusChanges().getItemStatusChange().get(0).getTo().getValue().equals("OK") && item.getStatus() != 1 )
        			{
        				continue;
        			}
        		} 
        	}
    
        	PLObject plObject = new PLObject();
			plObject.setLine (item.getLine());
    		plObject.setDescription(item.getLine().getOrderItem().getDescription());
    		
    		// When several attributes are named ExtendedDescription, the last one wins. The
    		// attributes container itself must be non-null.
    		if(item.getLine().getOrderItem().getAttributes().getAttribute() != null && item.getLine().getOrderItem().getAttributes().getAttribute().size() > 0) {

    			for (ProductAttributeType attributeType : item.getLine().getOrderItem().getAttributes().getAttribute()) {

    				if(attributeType.getName().equalsIgnoreCase("ExtendedDescription")) {
    					plObject.setExtendedDescription(attributeType.getValue());
    				}
    			}

    		}

    		plObject.setPartnumber(item.getLine().getOrderItem().getPartNumber());
  			if(item.getLine().getOrderQuantity() != null) {
  				plObject.setOrderedQty(item.getLine().getOrderQuantity().getValue());
  			}
    		// Uses only the first line code, so the list must hold at least one entry.
    		plObject.setLineCode(item.getLine().getOrderItem().getLineCodes().getLineCode().get(0));
    		plObject.setListPrice(item.getListPrice());
            plObject.setCostPrice(item.getCostPrice());
            plObject.setCoreListPrice(item.getCoreListPrice());
            plObject.setCoreCostPrice(item.getCoreCostPrice());
            plObject.setAddedToCart(item.isAddedToCart());
            // The ordered quantity is set again here: it falls back to ZERO when the line has no
            // order quantity, which replaces the earlier null-guarded assignment.
            BigInteger orderedQty = BigInteger.ZERO;
            OrderQuantityType orderQuantityType = item.getLine().getOrderQuantity();
            if(orderQuantityType != null) {
            	orderedQty = orderQuantityType.getValue();
            }
            plObject.setOrderedQty(orderedQty);
            plObject.setLocationIndex(item.getLocationIndex());
            plObject.setLocations(item.getLocationsAsString());
    		
    		// If the part is already in the cart, the cart's quantity replaces the server's
    		// quantity.
    		if (isPartAdded(item)) {
				plObject.setOrderedQty(item.getOrderedQty());
			} 
    		
    		Product product = item.getProduct();
    		if(product != null) {
    			// Keep only the first valid part thumbnail and brand image
    			List<DigAssetType> digAssetsNew = new ArrayList<DigAssetType>();
    			boolean brandImageFound = false;
    			boolean partImageFound = false;

    			for (DigAssetType d : product.getDigAssets().getDigAsset()) {
    				String type = d.getType().getValue();
    				// Keeps only the first THUMB and the first BRAND asset that have a valid URL,
    				// in list order.
    				if(!partImageFound  && type.equalsIgnoreCase("THUMB") && Utils.isValidString(d.getUrl())) {
    					digAssetsNew.add(d);
    					partImageFound = true;
    				}else if(!brandImageFound && type.equalsIgnoreCase("BRAND") && Utils.isValidString(d.getUrl())) {
    					digAssetsNew.add(d);
    					brandImageFound = true;
    				}else if (partImageFound && brandImageFound){
    					break;
    				}
    			}

    			if(!brandImageFound) {

	    			// Borrow the brand image from another part of the same brand
	    			for(PartListItem pItem : items) {
	    				
	    				// The donor must pass isStatusOk, have the same brand id and a different
	    				// part unique key. The first valid BRAND asset from the first such donor
	    				// is appended. Donors can include items that this method filters out of
	    				// its own output.
	    				if (isStatusOk(pItem)) {
	    					if (item.getLine().getOrderItem().getBrandId().compareTo(pItem.getLine().getOrderItem().getBrandId()) == 0 && !item.getPartUniqueKey().equalsIgnoreCase(pItem.getPartUniqueKey()) ) {
	    						if(pItem.getProduct() != null && pItem.getProduct().getDigAssets() != null && pItem.getProduct().getDigAssets().getDigAsset() != null) {
	        						for(DigAssetType d : pItem.getProduct().getDigAssets().getDigAsset()) {
	    		   				 			if(d.getType().getValue().equalsIgnoreCase("BRAND") && Utils.isValidString(d.getUrl())) {
	    		   				 				digAssetsNew.add(d);
	    		   				 				brandImageFound =true;
	    		   				 				break;
	    		   				 			}
	    						 		}
	    						 		if(brandImageFound) {
	    						 			break;
	    						 		}
	        						}
	    					}
	    		   		}
	    			}
    			}
    			// The pruned list replaces the product's asset list, so later readers of this
    			// Product see at most one thumbnail and one brand image.
    			product.getDigAssets().setDigAsset(digAssetsNew);
    			plObject.setProduct(product);
    		}
    		
    		// The order item's URL is carried over as the C2C link.
    		plObject.setC2cURL(item.getLine().getOrderItem().getUrl());
    		plobjectList.add(plObject);
    	}
    	
    	return plobjectList;
    }
    
    /**
     * True when the line has no status changes, when the first change's "to" value is exactly
     * "OK", or when the item's status is 1.
     */
    private static boolean isStatusOk(PartListItem pItem) {
		  return pItem.getLine().getItemStatusChanges() == null
		      || pItem.getLine().getItemStatusChanges().getItemStatusChange() == null ||
		      pItem.getLine().getItemStatusChanges().getItemStatusChange() == null
		      || pItem.getLine().getItemStatusChanges().getItemStatusChange().get(0).getTo()
		              .getValue().equals("OK")
		      || pItem.getStatus() == 1;
		}

	/**
	 * Stricter than getAvailablePart: an item is kept only when it has status changes and the
	 * first one is "OK". Items without status changes are dropped, and status 1 is not considered.
	 */
	public static List<PartListItem> getAvailableParts(List<PartListItem> items) {
    	List<PartListItem> partList = new ArrayList<PartListItem>();
    	for (PartListItem item : items) {

    		if(item.getLine().getItemStatusChanges() != null && item.getLine().getItemStatusChanges().getItemStatusChange() != null 
    				&& item.getLine().getItemStatusChanges().getItemStatusChange().get(0).getTo().getValue().equals("OK")) {
    			partList.add(item);
    		}
    	}
    	return partList;
    }

    /**
     * Returns the first maxPartCount items in order, so 25 items with a maximum of 10 give items 0
     * to 9. Zero or a negative maximum gives an empty list. A new list is returned, while the
     * items themselves are shared.
     */
    public static List<PartListItem> getSubList(List<PartListItem> orderPartList, int maxPartCount) {
    	List<PartListItem> partList = new ArrayList<PartListItem>();
    	int count = 0;
    	for (PartListItem item : orderPartList) {
    		if(count < maxPartCount) {
    			partList.add(item);
    		}else{
    			break;
    		}
    		count++;
    	}
    	return partList;
    }

    /**
     * Adds one leading space to the cost price when the list price string is longer, e.g.
     * ("12.50", "9.99") gives " 9.99". Only one space is added, whatever the length difference.
     * The else branch returns the same text.
     */
    public static String getPaddedCostPrice(String listPrice, String costPrice) {
    	if(listPrice.length() > costPrice.length()) {
    		costPrice = " " + costPrice;
    	}else {
    		costPrice = String.valueOf(costPrice);
    	}
    	
    	return costPrice;
    }

    /**
     * Mirror of getPaddedCostPrice: the list price gets one leading space when the cost price
     * string is longer.
     */
    public static String getPaddedListPrice(String listPrice, String costPrice) {
    	if(costPrice.length() > listPrice.length()) {
    		listPrice = " " + listPrice;
    	}else {
    		listPrice = String.valueOf(listPrice);
    	}
    	
    	return listPrice;
    }

    public static int dpToPx(int dp, Context context)
    {
        float density = context.getResources()
                .getDisplayMetrics()
                .density;
        // Multiplies by the display density and rounds, so 60 dp at density 2.0 gives 120 px, and
        // 36 dp at 1.5 gives 54 px.
        return Math.round((float) dp * density);
    }

    public static int getImageSize(ImageView img) {
    	int defaultSize = 100;
    	// With no view or no tag, 100 is returned as it stands, without conversion to pixels,
    	// unlike every other path.
    	if(img == null || img.getTag() == null) {
    		return defaultSize;
    	}
    	// The tag must parse as an int; a non-numeric tag makes Integer.parseInt throw
    	// NumberFormatException.
    	int tag = Integer.parseInt(String.valueOf(img.getTag()));
    	int viewHeight = 60;
    	// Maps tags to heights in dp: 202 gives 100, 303 gives 42, 404 gives 70, 505 gives 36 and
    	// 606 gives 40. Tag 101 and any other tag keep 60.
    	if(!(tag == 101 || tag == 202 || tag == 303 || tag == 404 || tag == 505 || tag == 606)) {
    		viewHeight = 60;
    	}else if(tag == 202) {
    		viewHeight = 100;
    	}else if(tag == 303) {
    		viewHeight = 42;
    	}else if(tag == 404) {
    		viewHeight = 70;
    	}else if(tag == 505) {
    		viewHeight = 36;
    	}else if(tag == 606) {
    		viewHeight = 40;
    	}
    	
    	return dpToPx(viewHeight, img.getContext());
    }
    
    /**
     * Copies each GSAObject with its state reset to false. When the item's Product has no brand
     * image, by the DigAssetMap lookup, its assets are cut down to THUMB entries with non-empty
     * URLs, and the BRAND assets of another same-brand product are added to them.
     */
    public static ArrayList<GSAObject> getAllGSAParts(List<GSAObject> items) {
    	ArrayList<GSAObject> gsaObjectList = new ArrayList<GSAObject>();
    	for (GSAObject item : items) {
    		GSAObject gsaObject = new GSAObject();
    		gsaObject.setProduct(item.getProduct());
    		gsaObject.setState(false);


            Product product = item.getProd();
            if(product != null)
            {
                if(isBrandImageNull(product)) {
            		List<DigAssetType> dAsset = new ArrayList<DigAssetType>(); 
            		for(DigAssetType d : product.getDigAssets().getDigAsset()) {
            			if(d.getType().getValue().equalsIgnoreCase("THUMB") && d.getUrl() != null && d.getUrl().toString().length() > 0) {
            				dAsset.add(d);
            			}
            		}
                	
            		// Take the brand image from another product of the same brand
            		for(GSAObject pItem : items) {
            			// A donor needs the same brand id, a different GSA unique key, and a brand
            			// image according to DigAssetMap. The break stops the search at the first
            			// donor found.
            			if(item.getProduct().getBrandId().compareTo(pItem.getProduct().getBrandId()) == 0 && !Utils.getPartUniqueKeyForGSA(item.getProduct()).equalsIgnoreCase(Utils.getPartUniqueKeyForGSA(pItem.getProduct()))) {
            				if(!isBrandImageNull(pItem.getProd())) {
            					for(DigAssetType d : pItem.getProd().getDigAssets().getDigAsset()) {
        	    					// Every BRAND asset of the donor is appended, with no URL
        	    					// check at this step.
        	    					if(d.getType().getValue().equalsIgnoreCase("BRAND")) {
        	    						dAsset.add(d);
        	    					}
        	    				}
        	    				item.getProd().getDigAssets().setDigAsset(dAsset);
        	    				gsaObject.setProd(item.getProd());
        	    				break;
            				}
            				
        				}
            		}
            		// Runs whether or not a donor was found. With no donor, the product keeps only
            		// its thumbnails.
            		product.getDigAssets().setDigAsset(dAsset);
            		gsaObject.setProd(product);
            	}else{
            		gsaObject.setProd(product);
            	}
            }

    		gsaObjectList.add(gsaObject);
    	}
    	return gsaObjectList;
    }

    /**
     * Looks up assets by part number in DigAssetMap rather than in the product's own list. Returns
     * false only when the first BRAND entry found has a non-empty URL; the break means later BRAND
     * entries are never examined. A null product or no assets gives true.
     */
    private static boolean isBrandImageNull(Product product) {
		boolean isBrandImage = true;
		if (product != null) {
		List<DigAssetType> digAssets = DigAssetMap.getDigAssets(product.getPartNumber());
    	if(digAssets != null && digAssets.size() > 0) {
			for (DigAssetType d : digAssets) {
				if (d.getType().getValue().equalsIgnoreCase("BRAND")) {
					if (d.getUrl() != null && d.getUrl().length() > 0) {
						isBrandImage = false;
					}
					break;
				}
			}
		}
		}
    	return isBrandImage;
    }
	
	/**
	 * Matches the item against the shared orderList by part unique key, ignoring case. The result
	 * is false when orderList or its array is null or empty.
	 */
	public static boolean isPartAdded(PartListItem item) {
		boolean isAdded = false;
		if (orderList != null && orderList.getOrderList() != null
				&& orderList.getOrderList().length > 0) {
			for (Order o : orderList.getOrderList()) {
				if (o.getPlObject().getPartUniqueKey().equalsIgnoreCase(item.getPartUniqueKey())) {
					isAdded = true;
					break;
				}
			}

		}
		return isAdded;
	}
}
