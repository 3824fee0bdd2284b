package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.aesinstall.AesInstallResponse;
import com.gallebex.mpfp.aesinstall.TargetConfiguration;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.utils.MPFPConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The AES install call, which turns the shop's PIN into its configuration, and the bookkeeping
 * around it kept in the shared preferences: the stored PIN, the once-a-day timestamp, the version
 * check and the dates of the offline catalogue cache.
 *
 * Preferences used: "PIN" (encrypted PIN, written by LoginScreen), "AESINSTALLTIMESTAMP" (day of
 * the last AES check), "YMMEDATE" and "CGDATE" (epoch ms of the last download of each cache),
 * "cacheUpdatedOn" (the server's cacheUpdatedOn value the cache was last brought up to) and
 * "STATUS" ("false" while a cache download runs, "true" once it has finished).
 */
public class AesInstallApi {

	private static final String TEST_PREFIX = "test:";
	private static final String BETA_PREFIX = "beta:";

	/**
	 * Fetches the configuration for the stored PIN.
	 */
	public static AesInstallResponse getResponse(Context context) throws MyPartsException {
		return getResponse(getPIN(context), context);
	}

	/**
	 * Fetches the configuration for a PIN. A PIN starting with "test:" or "beta:" (any case) goes
	 * to the test or beta install address, without the prefix; any other PIN goes to the
	 * production one. Returns null when the server rejects the PIN (MPFPGlobals.lastErrMsg then
	 * says why); any other failure becomes a MyPartsException.
	 */
	public static AesInstallResponse getResponse(String pin, Context context) throws MyPartsException {
		Log.d("MYPLACE4PARTSTAB", "AES Install Request");
		String installUrl = Globals.PROD_AES_INSTALL_URL;
		String lowerPin = pin.toLowerCase();
		if (lowerPin.startsWith(TEST_PREFIX)) {
			installUrl = Globals.TEST_AES_INSTALL_URL;
			pin = pin.substring(TEST_PREFIX.length());
		} else if (lowerPin.startsWith(BETA_PREFIX)) {
			installUrl = Globals.BETA_AES_INSTALL_URL;
			pin = pin.substring(BETA_PREFIX.length());
		}

		DeviceInfo deviceInfo = Utils.getDeviceInfo();
		QueryStringParams params = new QueryStringParams();
		params.add(new QueryParam("pin", pin, true));
		params.add(new QueryParam("device", Globals.DEVICE, true));
		params.add(new QueryParam("version", Globals.VERSION, true));
		params.add(new QueryParam("make", String.valueOf(deviceInfo.getMake()), true));
		params.add(new QueryParam("model", String.valueOf(deviceInfo.getModel()), true));
		params.add(new QueryParam("software", String.valueOf(deviceInfo.getSoftware()), true));

		try {
			return (AesInstallResponse) RESTApi.aesUpdate(installUrl + "?" + params.getQueryString(),
					AesInstallResponse.class, context);
		} catch (MyPartsException e) {
			throw e;
		} catch (Exception e) {
			throw new MyPartsException(MPFPConstants.NETWORK_UNAVAILABLE, e.toString());
		}
	}

	/**
	 * The stored PIN, decrypted. A value that does not decrypt is returned as stored; null
	 * when no PIN is stored.
	 */
	public static String getPIN(Context context) {
		String pin = new DbWrapper().getSharedPrefValue(context, MPFPConstants.PIN);
		if (pin != null) {
			try {
				pin = Encryption.decrypt(pin);
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB", "Stored PIN not encrypted: " + e.toString());
			}
		}
		return pin;
	}

	/**
	 * Records today (local time, Globals.aesInstallDateFormat) as the day of the last AES check.
	 */
	public static void updateTimeStamp(Context context) {
		new DbWrapper().addSharedPref(context, MPFPConstants.AES_INSTALL_TIMESTAMP_PREF, getToday());
	}

	/**
	 * True when the AES check already ran today.
	 */
	public static boolean checkIfCalledToday(Context context) {
		String stamp = new DbWrapper().getSharedPrefValue(context, MPFPConstants.AES_INSTALL_TIMESTAMP_PREF);
		return getToday().equals(stamp);
	}

	private static String getToday() {
		return new SimpleDateFormat(Globals.aesInstallDateFormat).format(new Date());
	}

	/**
	 * Compares Globals.VERSION with droidTab.minimum and droidTab.current of the reply:
	 * UPGRADE_MANDATORY when the app is older than the minimum, UPGRADE_RECOMMENDED when it is
	 * older than the current version, NO_UPGRADE_NEEDED otherwise or when the values are missing.
	 */
	public static int checkUpgrades(AesInstallResponse response) {
		String minimum = getConfigurationValue(response, MPFPConstants.droidTabMinimum);
		String current = getConfigurationValue(response, MPFPConstants.droidTabCurrent);
		if (Utils.isValidString(minimum) && compareVersions(Globals.VERSION, minimum) < 0) {
			return MPFPConstants.UPGRADE_MANDATORY;
		}
		if (Utils.isValidString(current) && compareVersions(Globals.VERSION, current) < 0) {
			return MPFPConstants.UPGRADE_RECOMMENDED;
		}
		return MPFPConstants.NO_UPGRADE_NEEDED;
	}

	/**
	 * Compares dotted version numbers part by part as numbers, so "1.10" is newer than "1.9" and
	 * "1.1" equals "1.1.0". Returns a negative number, zero or a positive number.
	 */
	static int compareVersions(String version1, String version2) {
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			long p1 = (i < parts1.length) ? getNumber(parts1[i]) : 0;
			long p2 = (i < parts2.length) ? getNumber(parts2[i]) : 0;
			if (p1 != p2) {
				return (p1 < p2) ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * The leading digits of a version part as a number ("2b" gives 2); 0 when there are none.
	 */
	private static long getNumber(String part) {
		int end = 0;
		part = part.trim();
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return (end == 0) ? 0 : Long.parseLong(part.substring(0, end));
	}

	/**
	 * The value of the named target configuration (name compared ignoring case), or null.
	 */
	private static String getConfigurationValue(AesInstallResponse response, String name) {
		if (response != null) {
			List<TargetConfiguration> configurations = response.getTargetConfigurations();
			if (configurations != null) {
				for (TargetConfiguration configuration : configurations) {
					if (configuration != null && name.equalsIgnoreCase(configuration.getPropertyName())) {
						return configuration.getPropertyValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * The server's cacheUpdatedOn (epoch ms) from the reply, or Globals.cacheUpdateOn when the
	 * reply has no numeric value.
	 */
	private static long getServerCacheUpdatedOn(AesInstallResponse response) {
		String value = getConfigurationValue(response, MPFPConstants.cacheUpdatedOn);
		if (Utils.isValidString(value)) {
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				Log.d("MYPLACE4PARTSTAB", "cacheUpdatedOn not a number: " + value);
			}
		}
		return Globals.cacheUpdateOn;
	}

	/**
	 * True when the offline cache should be (re)loaded: a previous download did not finish
	 * (STATUS "false"), or the server's cacheUpdatedOn differs from the one the cache was last
	 * brought up to (also when the cache was never loaded or was cleared in the settings). False
	 * while a download is running.
	 */
	public static boolean needCacheUpdate(Context context, AesInstallResponse response) {
		if (Globals.cacheUpdateInProgress) {
			return false;
		}
		DbWrapper dbWrapper = new DbWrapper();
		if (MPFPConstants.FALSE.equalsIgnoreCase(dbWrapper.getSharedPrefValue(context, MPFPConstants.STATUS_PREF))) {
			return true;
		}
		String stored = dbWrapper.getSharedPrefValue(context, MPFPConstants.cacheUpdatedOn);
		return !String.valueOf(getServerCacheUpdatedOn(response)).equals(stored);
	}

	/**
	 * Epoch ms of the last download of the cache of that type ("YMMEDATE" or "CGDATE"); 0 when it
	 * was never downloaded. Utils.getCacheURL downloads it again when this is before
	 * Globals.cacheUpdateOn.
	 */
	public static long getCacheUpdatedOn(Context context, AesInstallResponse response, String cacheType) {
		String value = new DbWrapper().getSharedPrefValue(context, cacheType);
		if (Utils.isValidString(value)) {
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				Log.d("MYPLACE4PARTSTAB", cacheType + " not a number: " + value);
			}
		}
		return 0;
	}

	/**
	 * The last download time of that cache as the "date" parameter of the cache request
	 * (Globals.dateFormat, UTC), or "" before the first download.
	 */
	public static String getCacheDownloadedDate(Context context, AesInstallResponse response, String cacheType) {
		long downloaded = getCacheUpdatedOn(context, response, cacheType);
		if (downloaded <= 0) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(Globals.dateFormat);
		format.setTimeZone(TimeZone.getTimeZone(Globals.timeZone));
		return format.format(new Date(downloaded));
	}

	/**
	 * Called by DownloadCacheIntentService when it has finished: every cache type that was due
	 * (and so was just downloaded) gets the current time as its download time, and the server's
	 * cacheUpdatedOn is remembered for needCacheUpdate.
	 */
	public static void updateCacheDownloaded(Context context, AesInstallResponse response) {
		DbWrapper dbWrapper = new DbWrapper();
		String now = String.valueOf(System.currentTimeMillis());
		String[] cacheTypes = { MPFPConstants.YMME_DATE_PREF, MPFPConstants.CG_DATE_PREF };
		for (String cacheType : cacheTypes) {
			Date downloaded = new Date(getCacheUpdatedOn(context, response, cacheType));
			if (Utils.isValidString(Utils.getCacheURL(cacheType, downloaded))) {
				dbWrapper.addSharedPref(context, cacheType, now);
			}
		}
		dbWrapper.addSharedPref(context, MPFPConstants.cacheUpdatedOn,
				String.valueOf(getServerCacheUpdatedOn(response)));
	}

	/**
	 * Stores the cache download status: "false" when a download starts, "true" when it ends.
	 */
	public static void setCacheStatus(Context context, String status) {
		new DbWrapper().addSharedPref(context, MPFPConstants.STATUS_PREF, status);
	}
}
