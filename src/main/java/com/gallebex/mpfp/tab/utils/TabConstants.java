/*
 * Holds the device type label sent or compared as a fixed string.
 */
package com.gallebex.mpfp.tab.utils;

public class TabConstants {
	 public static final String deviceType = "AndroidTab";
}
