package com.gallebex.mpfp.datacache;

/**
 * A history row written while a cache download runs (Globals.cacheUpdateInProgress). The rows
 * wait in DbWrapper.historyCache until DownloadCacheIntentService replays them into the database.
 * type is "vehicle" or "navigation"; data holds the fields joined with "|||".
 */
public class HistoryCache {

	public String type;
	public String data;

	public HistoryCache(String type, String data) {
		this.type = type;
		this.data = data;
	}
}
