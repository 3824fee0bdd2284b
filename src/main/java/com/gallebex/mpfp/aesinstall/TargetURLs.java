/*
 * Holds three base URLs and a list of Cache entries. The URL getters add a missing trailing slash,
 * and the two lookups return data from the first entry in the list that matches.
 */
package com.gallebex.mpfp.aesinstall;

import java.util.Date;
import java.util.List;

public class TargetURLs {

	String codURL;
	String podURL;
	String dodURL;

	List<Cache> cache;

	public TargetURLs() {
	}

	public TargetURLs(String _codURL, String _podURL, String _dodURL) {
		codURL = _codURL;
		podURL = _podURL;
		dodURL = _dodURL;
	}

	/**
	 * Example: for "a/b" the last slash is at index 1, not 2, so "a/b/" is returned. The stored
	 * field is not changed.
	 */
	public String getCodURL() {
		// ensure that url ends with forward slash
		return (codURL.lastIndexOf('/') == (codURL.length() - 1)) ? codURL : codURL + "/";
	}

	public void setCodURL(String codURL) {
		this.codURL = codURL;
	}

	public String getPodURL() {
		// ensure that url ends with forward slash
		return (podURL.lastIndexOf('/') == (podURL.length() - 1)) ? podURL : podURL + "/";
	}

	public void setPodURL(String podURL) {
		this.podURL = podURL;
	}

	public String getDodURL() {
		// ensure that url ends with forward slash
		return (dodURL.lastIndexOf('/') == (dodURL.length() - 1)) ? dodURL : dodURL + "/";
	}

	public void setDodURL(String dodURL) {
		this.dodURL = dodURL;
	}

	public List<Cache> getCache() {
		return cache;
	}

	public void setCache(List<Cache> cache) {
		this.cache = cache;
	}

	/**
	 * Matches type ignoring case and returns the first entry whose updatedOn, read as epoch
	 * milliseconds, is strictly after lastUpdatedDate. It returns null when no entry qualifies.
	 */
	public String getCacheURL(String type, Date lastUpdatedDate){
		for(Cache c : cache){
			if((c.type.compareToIgnoreCase(type) == 0) && (lastUpdatedDate.before(new Date(c.updatedOn)))){
				return c.cacheURL;
			}
		}
		return null;
	}

	/**
	 * Matches type case-sensitively, unlike getCacheURL, and returns 0 when no entry matches.
	 */
	public long getLastUpdatedOn(String type){
		for(Cache c : cache){
			if(c.type.compareTo(type) == 0){
				return c.getUpdatedOn();
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return "TargetURLs [codURL=" + codURL + ", podURL=" + podURL
				+ ", dodURL=" + dodURL + ", cache="
				+ cache + "]";
	}

}
