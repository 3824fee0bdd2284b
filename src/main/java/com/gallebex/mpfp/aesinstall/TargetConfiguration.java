package com.gallebex.mpfp.aesinstall;

/**
 * One setting of the AES reply, e.g. propertyName "codURL" with the catalog service URL as
 * propertyValue.
 */
public class TargetConfiguration {

	private String propertyName;
	private String propertyValue;

	public TargetConfiguration() {
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
