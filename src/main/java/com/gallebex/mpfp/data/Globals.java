/*
 * Holds application-wide constants and mutable static state shared by the data classes: catalog
 * ids, date patterns, service URLs, the session token, login-derived identifiers and per-catalog
 * part counters. The fields are plain statics with no synchronization, so the value written last
 * is the one every reader sees. getFormattedAddress turns the business details in
 * MPFPGlobals.aesResponse into a multi-line display string.
 */
package com.gallebex.mpfp.data;

import com.gallebex.mpfp.aesinstall.BusinessInformation;
import com.gallebex.mpfp.utils.MPFPGlobals;

public class Globals {
	public static final String BUILD_NUMBER = "1";
	public static final String APKNAME = "MyPlaceForParts.apk";
	
	public static final String VERSION = "1.1.1";
	public static final String DEVICE = "droidTab";
	
	public static final String timeZone = "UTC";
	
	/**
	 * Catalog ids are kept as strings because they go straight into form parameters such as
	 * catalogId.
	 */
	public static final String CATALOG_PARTS = "11";
	public static final String CATALOG_GSA = "7";
	public static final String CATALOG_ACCESSORIES = "50";
	public static final String CATALOG_PART_INQUIRY = "99";

	/**
	 * The quoted T and Z are literal characters in the output, not pattern letters.
	 */
	public static final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final String aesInstallDateFormat = "yyyy-MM-dd";
	
	public static final String algorithm = "SHA-256";	
	
	public static final String mobileGroup = "mobile";
	
	public static final String auth_url  = "https://203.0.113.10:9080/PartsMobile/partsmobile";
	
	public static final String auth_file = "mpfp_authinfo";
	public static final String AndroidTab = "AndroidTab";

	public static final String date = "dd/MM/yyyy";
	public static final float version = (float) 0.1;
	public static boolean debugOn = false;
	public static final String METHOD_NAME = "Token";
	public static final String TOTAL_PARTS_HEADER = "x-total-parts";
	public static int numTotalHPParts = 0;
	public static int numTotalSATParts = 0;
	public static int numTotalINTParts = 0;
	public static int numTotalGSAParts = 0;
	public static boolean isPartListLoading = false;
	public static int screenDensity = 0;
	
	public static boolean  allowDODOrders, allowDODQuotes, allowDODLists;
	
	public static long FAVORITE_GROUP_ID;
	public static long TRANSIENT_GROUP_ID;	
	
	public static String licenseType;	
	
	public static String partnerId, sellerId, buyerId; 
	public static String password;
	/**
	 * Every navigation request in this package sends this as userToken; it stays null until it is
	 * assigned elsewhere.
	 */
	public static String token = null;	
	/**
	 * The navigation classes append endpoint paths to codUrl, so codUrl must be assigned before
	 * any request is built.
	 */
	public static String codUrl, podUrl, dodUrl, cacheCgsUrl, cacheYmmeUrl;	
	/**
	 * Created eagerly, so bi is non-null from class load until it is reassigned.
	 */
	public static BusinessInformation bi = new BusinessInformation();
	
	public static String NAMESPACE_COD = "http://aes.cod.catalogvendor.example/codv1";
	public static String NAMESPACE_POD = "http://aes.pod.catalogvendor.example/podv1";

	// AES URLs....
	// Test
	public static String TEST_AES_INSTALL_URL = "https://test.aes.servlet.catalogvendor.example/aesInstall/mobile";
	public static String BETA_AES_INSTALL_URL = "https://beta.aes.servlet.catalogvendor.example/aesInstall/mobile";

	// PROD
	public static String PROD_AES_INSTALL_URL = "https://aes.servlet.catalogvendor.example/aesInstall/mobile";

	public static long selectedGroupId;
	
	//	Last time stamp for cache update
	public static long cacheUpdateOn;
	
	public static final int MAX_PART_LIST_SIZE = 500;

	public static String droidTabCurrent,droidTabMinimum;
	
	public static final int DEBUG_LEVEL = 3;
	
	public static final boolean DEBUG = true;
	public static final String LOG_TAG = "MYPLACE4PARTSTAB";
	
	public static boolean appIdle = false;
	/**
	 * Requires MPFPGlobals.aesResponse and its business information to be non-null. Four parts are
	 * joined with \n: the name, the street, "city, state" and the formatted phone number.
	 */
	public static String getFormattedAddress()
	{
		String formattedAddress= "";
		
		formattedAddress += MPFPGlobals.aesResponse.getBusinessInformation().getBusinessName();
		formattedAddress += "\n" + MPFPGlobals.aesResponse.getBusinessInformation().getAddress1();
		formattedAddress += "\n" + MPFPGlobals.aesResponse.getBusinessInformation().getCity() + ", "+ MPFPGlobals.aesResponse.getBusinessInformation().getState();
		formattedAddress += "\n" + formatPhoneNumber(MPFPGlobals.aesResponse.getBusinessInformation().getPhoneNum());
		
		return formattedAddress;
	}

	/**
	 * Only all-digit strings of six or more characters are reformatted: "5551234567" becomes
	 * "(555) 123-4567" and "123456" becomes "(123) 456-". Any other string, such as "555-1234", is
	 * returned unchanged, and null yields an empty string.
	 */
	private static String formatPhoneNumber(String phoneNumber) {
		String formattedNumber = "";
		if(phoneNumber != null && phoneNumber.matches("\\d{6,}")){
		formattedNumber = "("+ phoneNumber.substring(0, 3) + ") ";
		formattedNumber = formattedNumber+ phoneNumber.substring(3, 6) + "-";
		formattedNumber = formattedNumber + phoneNumber.substring(6);		
		} else if(phoneNumber != null){
		formattedNumber = phoneNumber;
		}
		return formattedNumber ;
	}
	
	public static int groupId = 0;
	
	public static boolean cacheUpdateInProgress = false;	
}
