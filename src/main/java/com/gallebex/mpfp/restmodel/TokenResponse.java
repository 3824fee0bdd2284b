/*
 * Wraps one TokenData under applicationArea, with a no-argument constructor and setters plus a
 * one-argument constructor; toString embeds the TokenData's own toString.
 */
package com.gallebex.mpfp.restmodel;

public class TokenResponse extends BaseModel {

	TokenData applicationArea;

	public TokenResponse() {
		super();
	}

	public TokenResponse(TokenData applicationArea) {
		super();
		this.applicationArea = applicationArea;
	}

	public TokenData getApplicationArea() {
		return applicationArea;
	}

	public void setApplicationArea(TokenData applicationArea) {
		this.applicationArea = applicationArea;
	}

	@Override
	public String toString() {
		return "TokenResponse [applicationArea=" + applicationArea + "]";
	}

}
