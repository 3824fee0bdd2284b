/*
 * Holds constants shared across the app: integer ids for container tabs and for the screens within
 * each tab's flow, progress bar settings, string tags for tab bar and view categories,
 * single-character symbol strings and two argument keys. The class has no methods, so other code
 * reads these fields directly by class name.
 */
package com.gallebex.mpfp.utils;

/**
 * This class provides IDs used through the app for different functionalities
 */
public class MPFPIds
{
    /**
     * Unlike every other field here, these two are not final, so code can reassign them at runtime
     * and readers see the current value rather than a compile-time copy.
     */
    public static String HELD_ORDERS = "Held Orders";
    public static String ARCHIVED_ORDERS = "Archived Orders";

    /**
     * Progress values run from defaultProgress up to progressBarMaxRange, which with these numbers
     * is 0 to 100.
     */
    public static final int progressBarId = 87216836;
    public static final int progressBarMaxRange = 100;
    public static final int defaultProgress = 0;

    //CONTAINER ACTIVITY TAB IDS
    public static final int QuotesTabId = 1;
    public static final int OrdersTabId = 2;
    public static final int PartInquiryTabId = 3;
    public static final int LinksTabId = 4;
    /**
     * Tab ids repeat values: HardPartTabId matches QuotesTabId (1), SATTabId matches OrdersTabId
     * (2), ListsTabId matches PartInquiryTabId (3) and InterchangeTabId matches LinksTabId (4), so
     * a value alone does not tell which tab is meant.
     */
    public static final int HardPartTabId = 1;
    public static final int SATTabId = 2;
    public static final int InterchangeTabId = 4;
    public static final int ContactUsTabId = 5;
    public static final int ListsTabId = 3;

    //ORDERS IDS
    public static final int ordersListId = 0;
    /**
     * Screen ids are reused across sections, for example 0 for both the orders list and the quotes
     * list, so they are only distinct within one section.
     */
    public static final int ordersDetailsId = 1;

    //QUOTES IDS
    public static final int quotesListId = 0;
    public static final int quotesPartsId = 1;

    //PartInquiry IDS
    public static final int partInqPartListId = 1;

    //Interchange IDS
    public static final int intSearchId = 0;
    public static final int intOptionsId = 1;
    public static final int intPartListId = 2;

    //SAT TAB IDS
    public static final int catId = 4;
    /**
     * catId above is 4, the same value as satPartListId, while the SAT steps here run from 1 to 4.
     */
    public static final int satCatId = 1;
    public static final int satGroupId = 2;
    public static final int satSegId = 3;
    public static final int satPartListId = 4;

    //GSA TAB IDS
    public static final int gsaPartListId = 1;

    //HARDPARTS TAB IDS
    public static final int yearId = 0;
    /**
     * yearId and brandId share 0, and the remaining hardparts ids go 1, 2, 3, 5, 6, 7, 8, leaving
     * out 4.
     */
    public static final int brandId = 0;
    public static final int makeId = 1;
    public static final int modelId = 2;
    public static final int engineId = 3;
    public static final int groupId = 5;
    public static final int segId = 6;
    public static final int specCondsId = 7;
    public static final int hpPartListId = 8;

    //LISTS IDS
    public static final int listsId = 0;
    public static final int listsDetailsId = 1;
    public static final int listsPartsId = 2;

    //TAB_BAR IDS CATEGORY
    public static final String QUOTES_SEARCH = "QUOTES_SEARCH";
    /**
     * Each of these strings equals its own field name, so renaming a field leaves its value
     * unchanged.
     */
    public static final String QUOTES_DETAIL = "QUOTES_DETAIL";
    public static final String ORDER_SEARCH = "ORDER_SEARCH";
    public static final String ORDER_DETAIL = "ORDER_DETAIL";
    public static final String PARTINQUIRY_PARTLIST = "PARTINQUIRY_PARTLIST";
    public static final String MY_CART = "MY_CART";
    public static final String INTERCHANGE_OPTION = "INTERCHANGE_OPTION";
    public static final String INTERCHANGE_PARTLIST = "INTERCHANGE_PARTLIST";
    public static final String SATPARTLIST = "SATPARTLIST";
    public static final String GSA_PART_LIST = "GSA_PART_LIST";
    public static final String SPECIFIC_CONDITION = "SPECIFIC_CONDITION";
    public static final String LISTS_PARTLIST = "LISTS_PARTLIST";
    public static final String LISTS_DETAIL = "LISTS_DETAIL";
    public static final String LIST_CLICK = "LIST_CLICK";
    public static final String GSA_SEARCH = "GSA_SEARCH";

    //GA - VIEW CATEGORY
    public static final String TAB_BAR = "TAB_BAR";
    public static final String VIN = "VIN";
    public static final String VININF = "VININF";
    public static final String BRAND = "BRAND";
    public static final String USER_ACCOUNT_TAB = "USER_ACCOUNT_TAB";
    public static final String INTERCHANGE = "INTERCHANGE";
    public static final String MAKE = "MAKE";
    public static final String MODEL = "MODEL";
    public static final String YEAR = "YEAR";
    public static final String ENGINE = "ENGINE";
    public static final String HARDPART_CATEGORY = "HARDPART_CATEGORY";
    public static final String HARDPART_GROUP = "HARDPART_GROUP";
    public static final String HARDPART_SEGMENT = "HARDPART_SEGMENT";
    public static final String HARDPART_PARTLIST = "HARDPART_PARTLIST";
    public static final String SATCATEGORY = "SATCATEGORY";
    public static final String SATGROUP = "SATGROUP";
    public static final String SATSEGMENT = "SATSEGMENT";
    public static final String PARTINQUIRY = "PARTINQUIRY";
    public static final String ORDER = "ORDER";
    public static final String QUOTES = "QUOTES";
    public static final String LISTS = "LISTS";
    public static final String HOME_SCREEN = "HOME_SCREEN";
    public static final String OPTION_LIST = "OPTION_LIST";

    //Symbols
    public static final String NOTSYMBOL = "!";
    public static final String PLUSSYMBOL = "+";
    public static final String PIPESYMBOL = "|";
    public static final String SPACE = " ";

    //Filter Arg
    public static final String FILTER = "filter";
    /**
     * Final fields of primitive or String type set from constants are inlined into the classes
     * that use them, so changing a value here needs those classes recompiled.
     */
    public static final String START = "start";

}
