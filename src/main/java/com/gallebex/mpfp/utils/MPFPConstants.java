/*
 * Holds shared application-wide values as static fields: preference, response and path key
 * strings, colour codes, format patterns, index levels, result codes and message text slots. There
 * are no methods. Each value is set when the class initializes, and non-final fields may be
 * reassigned by any code, which changes what every reader sees. Some groups pair with other code,
 * such as the HP category and request levels that TabGlobals.initHpSelections combines into its
 * selection list.
 */
package com.gallebex.mpfp.utils;

public class MPFPConstants
{
	/**
	 * Not final, so it can be replaced at runtime. As a DecimalFormat pattern it groups thousands
	 * and keeps two decimals: 1234.5 becomes "1,234.50".
	 */
	public static String amountFormat = "###,##0.00";
	public static final String currencySign = "$";

	public static final String blankString = "";

	/**
	 * The key strings differ from the field names in places, for example cacheCGSUrl holds
	 * "cacheCgsURL", so lookups must go through these fields.
	 */
	public static final String allowDODOrders = "allowDODOrders";
	public static final String allowDODQuotes = "allowDODQuotes";
	public static final String allowDODLists = "allowDODLists";
	public static final String cacheUpdatedOn = "cacheUpdatedOn";
	public static final String cacheCGSUrl = "cacheCgsURL";
	public static final String cacheYMMEUrl = "cacheYmmeURL";
	public static final String podUrl = "podURL";
	public static final String codUrl = "codURL";
	public static final String dodUrl = "dodURL";
	public static final String debugOn = "debugOn";
	public static final String logLocation = "logLocation";

	public static final String STATUS_PREF = "STATUS";
	public static final String YMME_DATE_PREF = "YMMEDATE";
	public static final String CG_DATE_PREF = "CGDATE";
	public static final String AES_INSTALL_TIMESTAMP_PREF = "AESINSTALLTIMESTAMP";
	public static final int TabBar1 = 1010101;
	public static final int TabBar2 = 2020202;
	public static final String desTextColor = "#1C9BE8";
	/**
	 * Eight hex digits give the #AARRGGBB form, with alpha ff (opaque); the other colours use
	 * six-digit #RRGGBB.
	 */
	public static final String whiteSmokeColor = "#fff5f5f5";
	public static final String cartOffColor = "#383838";
	public static final String cartTextColor = "#026702";
	/**
	 * The two tag values are distinct, 202 and 101.
	 */
	public static final int copiedTextTag = 202;
	public static final int defaultCopyTextTag = 101;
	public static final String AESResponse = "AESResponse";
	public static final String CODNavigationResponse = "CODNavigationResponse";
	public static final String VR_RESULTS = "VR RESULTS";
	public static final String groupIdPref = "GroupId";

	public static final String EULA_TIMESTAMP = "EULA TIMESTAMP";
	public static final String EULA_REATTEMPT = "EULA_REATTEMPT";

	/**
	 * These query labels are not final and may be reassigned. "General List" and "Stock List"
	 * contain a space.
	 */
	public static String ALL = "All";
	public static String QUOTE_QUERY = "Quote";
	public static String ORDER_QUERY = "Order";
	public static String HELD_QUERY = "HELD";
	public static String ARCHIVED_QUERY = "ARCHIVED";
	public static String GENERALLIST_QUERY = "General List";
	public static String STOCKLIST_QUERY = "Stock List";

	/**
	 * The sequence numbers are strings, "0" to "2", not ints.
	 */
	public static String quotesSeqNumber = "0";
	public static String ordersSeqNumber = "1";
	public static String listsSeqNumber = "2";

	public static final String FIELD_SEPARATOR = "-";
	public static final String INTERCHANGE = "INTERCHANGE";
	public static final String RESCAN = "RESCAN";

	public static final String PARTNUMBER_SEARCH = "PARTNUMBER";
	public static final String HARDPARTS_SEARCH = "HARDPART";
	public static final String SAT_SEARCH = "SAT";
	/**
	 * THUMB_Img and FOLDER_NAME_FOR_PART hold the same text, as do BRAND_Img and
	 * FOLDER_NAME_FOR_BRAND.
	 */
	public static final String THUMB_Img = "THUMB";
	public static final String BRAND_Img = "BRAND";
	public static final String FOLDER_NAME_FOR_BRAND = "BRAND";
	public static final String FOLDER_NAME_FOR_PART = "THUMB";
	public static final String NO_VIN = "NO_VIN";
	public static final String BLANK_SPACE = " ";
	public static final String PIN = "PIN";

	/**
	 * The result codes are not final, so a reassignment changes them for all readers.
	 */
	public static String SUCCESS = "SUCCESS";
	public static String FAILURE = "FAILURE";
	public static String EXCEPTION = "EXCEPTION";
	public static String NULL_VALUE = "NULL_VALUE";
	public static String MY_PARTS_EXCEPTION = "MY_PARTS_EXCEPTION";
	public static String LIST_LENGTH_IS_ZERO = "LIST_LENGTH_IS_ZERO";

	public static final int catIndexIdSATLevel0 = 0;
	public static final int catIndexIdSATLevel1 = 1;

	public static final int inputItemIndexIdSAT0 = 0;

	public static final int groupDetailsIndexId = 1;

	public static final int catIndexIdInterchangeOption = 4;

	public static final int catIndexId1 = 1;
	public static final int catIndexId5 = 5;
	public static final int catIndexId9 = 9;
	public static final int catIndexIdHistory = 8;

	/**
	 * The lower bound, 80, sits below the upper bound, 100.
	 */
	public static final int BreadCrumbsMinChar = 80;
	public static final int BreadCrumbsMaxChar = 100;
	public static final String BreadCrumbsNewLineChar = "\n";
	public static final String BreadCrumbsShowEllipses = "...";
	public static final String BreadCrumbsShowMoreChar = " + ";
	public static final String BREAD_CRUMBS_SEPARATOR = " : ";

	public static final int groupDetailsIndexLevelId = 0;

	public static final int indexLevelIdSegToSpec = 1;
	public static final int indexLevelIdGrpToSpec = 0;

	public static final int indexInterchangeOption = 0;
	public static final int indexPartInquiry = 2;
	public static final int indexInterchange = 4;

	/**
	 * In SimpleDateFormat syntax, the quoted 'T' and 'Z' are literal characters. The pattern
	 * writes a fixed Z and does no time zone conversion; that depends on the formatter's own zone
	 * setting.
	 */
	public static final String insertDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	public static final int catIndexLevelGSA = 0;

	public static final int indexIdGsaCodNav = 1;
	public static final int indexLevelIdGSACodNav = 1;

	public static final String openBrace = "(";
	public static final String closingBrace = ")";

	public static final String TRUE = "true";
	public static final String FALSE = "false";

	/**
	 * Being final, it cannot be switched at runtime.
	 */
	public static final boolean isUsingOnlyPhone = false;

	public static final String font = "times.ttf";

	public static final int reqIndexLevel = 0;
	public static final int reqIndexLevelSATBrand = 0;
	public static final int reqIndexLevelSATCategory = 0;
	public static final int reqIndexLevelSATGroup = 1;
	public static final int reqIndexLevelSATSegment = 2;

	/**
	 * Engine is declared before Model but has the higher level, 3 against 2. Category, Group and
	 * Segment restart at 0 to 2.
	 */
	public static final int reqIndexLevelHPYear = 0;
	public static final int reqIndexLevelHPMake = 1;
	public static final int reqIndexLevelHPEngine = 3;
	public static final int reqIndexLevelHPModel = 2;
	public static final int reqIndexLevelHPCategory = 0;
	public static final int reqIndexLevelHPGroup = 1;
	public static final int reqIndexLevelHPSpecCond = 0;
	public static final int reqIndexLevelHPSpecCondPart = 3;
	public static final int reqIndexLevelHPSegment = 2;
	public static final int reqIndexLevelHistoryGroupsList = 0;
	public static final int reqIndexLevelHistoryGroupsDetails = 1;

	public static final int reqIndexLevelPartInquiry = 1;
	public static final int reqIndexLevelInterchange = 1;

	public static final int YEAR_NUM_COLS = 3;

	public static final String serviceType = "B2B";
	public static final String AndroidCell = "AndroidCell";
	/**
	 * Same text as TabConstants.deviceType.
	 */
	public static final String AndroidTab = "AndroidTab";

	/**
	 * Ordered by strength: 0 means no upgrade, 1 recommended, 2 mandatory.
	 */
	public static final int UPGRADE_RECOMMENDED = 1;
	public static final int UPGRADE_MANDATORY = 2;
	public static final int NO_UPGRADE_NEEDED = 0;
	public static final String droidTabMinimum = "droidTab.minimum";
	public static final String droidTabCurrent = "droidTab.current";

	public static final String FORCE_UPDATE_MESSAGE = "Force Upgrade";
	public static final String FORCE_UPDATE_HEADER = "forceUpd";

	public static final String COMMA = ",";

	/**
	 * These have no initializer, so they are null until other code assigns them.
	 */
	public static String ALERT_DLG_TITLE;
	public static String AVAILABILITY;
	public static String CANCEL;
	public static String DEVICE_CONNECTIVITY;
	public static String DOWNLOAD_INSTALL;
	public static String HOURGLASSMSG;
	public static String LOADING;
	public static String NETWORK_UNAVAILABLE;
	public static String OK;
	public static String PARSEDETMSG;
	public static String PARSEDISPMSG;
	public static String PRGRESS_DLG_MSG;
	public static String SERVER_NOT_REACHABLE;
	public static String SERVER_ERROR;
	public static String UPGRADE;
	public static String WEBSERVICE_ERROR;

	/**
	 * All four are 0. reqIndexLeveInterchangeOption and reqIndexLevelInterchangeOption are
	 * separate fields with the same value.
	 */
	public static final int reqIndexLevelGSA = 0;
	public static final int reqIndexLevelInterchangeOption = 0;
	public static final int reqIndexLeveInterchangeOption = 0;
	public static final int reqIndexLevelId0 = 0;

	/**
	 * TabGlobals.initHpSelections uses these three levels for its year-to-engine,
	 * category-to-segment and remaining entries.
	 */
	public static final int catIndexIdHPLevel0 = 0;
	public static final int catIndexIdHPLevel1 = 1;
	public static final int catIndexIdHPLevel2 = 2;

	/**
	 * Not final, unlike most int constants here.
	 */
	public static int FORMAT_MANUFACTURER_CODE = 1;
	public static int FORMAT_PART_NUMBER = 2;
	public static int MANUFACTURER_CODE_LENGTH = 3;

	public static String PODProductNavigationResponse = "PODProductNavigationResponse";
	public static String CODProductNavigationResponse = "CODProductNavigationResponse";
	public static String CODListDetailResponse = "CODListDetailResponse";
	public static String PODQuoteResponseType = "PODQuoteResponseType";
	public static String PODOrderResponseType = "PODOrderResponseType";

	public static String Token = "token";
	public static String Navigation = "navigation";
	public static String Parts = "parts";
	/**
	 * Built once when the class initializes as "parts/page". Reassigning Parts later does not
	 * update it.
	 */
	public static String PartsPerPage = Parts + "/page";
	public static String Quote = "quote";
	public static String Order = "order";
	public static String Document = "document";
	public static final String BrandId = "BrandId";

	/**
	 * Has a slash at both ends.
	 */
	public static String Download = "/download/";
	public static String apkfile = "MyPlaceForParts.apk";
	/**
	 * VINSCAN RESULTANT_ACTIVITY INDEX
	 */
	public final static int VINSCAN_DETAIL = 4;

	/**
	 * "#@#" contains no regex metacharacters, so String.split matches it literally.
	 */
	public static final String SPLIT_SEPARATOR = "#@#";
	public static final String VERSION_CHECK_PREF = "VersionCheck";
	public static final int AutoExpandMaxSize = 3;

	public static String CodGrpVehicle = "codgrpvehicle";
	public static final String save = "save";
	/**
	 * Spelled out as a literal, so it equals save + "/" + CodGrpVehicle only while CodGrpVehicle
	 * keeps its initial value.
	 */
	public static final String saveGrp = "save/codgrpvehicle";
	public static final String saved = "saved";

	public static final int BARCODE_REQ = 3;

}
