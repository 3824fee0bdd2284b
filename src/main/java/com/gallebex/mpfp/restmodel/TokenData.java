package com.gallebex.mpfp.restmodel;

/**
 * The applicationArea of a token reply: the user token and the version sent with later requests.
 */
public class TokenData extends BaseModel {

	private String userToken;
	private String version;

	public TokenData() {
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "TokenData [userToken=" + userToken + ", version=" + version + "]";
	}
}
