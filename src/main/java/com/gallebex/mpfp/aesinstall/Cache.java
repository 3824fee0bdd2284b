package com.gallebex.mpfp.aesinstall;

/**
 * One cache file of TargetURLs: its type, its download URL and its last update time (epoch ms).
 */
public class Cache {

	String type;
	String cacheURL;
	long updatedOn;

	public Cache() {
	}

	public long getUpdatedOn() {
		return updatedOn;
	}
}
