/*
 * Stand-in for ZBar's net.sourceforge.zbar.Config. ZBar's Android natives can't load on the JVM,
 * so the scanner in this folder decodes through ZXing; these are the setting names ScanVin passes.
 */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
