/*
 * Holds a debug switch and a log location, filled by the constructor or the setters.
 */
package com.gallebex.mpfp.aesinstall;

public class Settings {

	boolean debugOn;
	String logLocation;

	/**
	 * Leaves debugOn false and logLocation null until the setters run.
	 */
	public Settings() {

	} // public Settings() {

	public Settings(boolean debugOn, String logLocation) {
		this.debugOn = debugOn;
		this.logLocation = logLocation;
	} // public Settings(boolean debugOn, String logLocation) {

	public boolean isDebugOn() {
		return debugOn;
	}

	public void setDebugOn(boolean debugOn) {
		this.debugOn = debugOn;
	}

	public String getLogLocation() {
		return logLocation;
	}

	public void setLogLocation(String logLocation) {
		this.logLocation = logLocation;
	}

	@Override
	public String toString() {
		return "Settings [debugOn=" + debugOn + ", logLocation=" + logLocation
				+ "]";
	}

}
