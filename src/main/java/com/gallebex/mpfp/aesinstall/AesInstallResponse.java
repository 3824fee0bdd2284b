package com.gallebex.mpfp.aesinstall;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.List;

/**
 * Reply of the AES install call: the shop's business information, the credentials for the token
 * call and the target configurations (service URLs and settings). Gson reads the reply and Jackson
 * 1 the stored copy, so the field names equal the getter names.
 */
public class AesInstallResponse {

	private BusinessInformation businessInformation;
	private Credentials credentials;
	private List<TargetConfiguration> targetConfigurations;

	public AesInstallResponse() {
	}

	public BusinessInformation getBusinessInformation() {
		return businessInformation;
	}

	public void setBusinessInformation(BusinessInformation businessInformation) {
		this.businessInformation = businessInformation;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}

	public List<TargetConfiguration> getTargetConfigurations() {
		return targetConfigurations;
	}

	public void setTargetConfigurations(List<TargetConfiguration> targetConfigurations) {
		this.targetConfigurations = targetConfigurations;
	}

	/**
	 * The Gson JSON of this reply, URL-encoded, as it is stored under "AESResponse" and in
	 * mpfp_authinfo. Readers URLDecoder.decode it before parsing. Null fields are left out.
	 */
	public String toJson() {
		return URLEncoder.encode(new Gson().toJson(this));
	}
}
