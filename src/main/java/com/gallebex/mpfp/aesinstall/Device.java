/*
 * Plain data holder for one device record: four strings filled through the all-fields constructor
 * or the setters, read back through the getters, and printed together by toString.
 */
package com.gallebex.mpfp.aesinstall;

public class Device { // device

    /**
     * The fields have package access, so classes in this package can read or write them without
     * going through the accessors.
     */
    String type;
    String upgradeAppURL;
    String appCurrentVer;
    String appMinimumVer;

    /**
     * Every field stays null until a setter is called.
     */
    public Device() {
    } // public Device() {

    public Device(String type, String upgradeAppURL, String appCurrentVer,
                  String appMinimumVer) {
        this.type = type;
        this.upgradeAppURL = upgradeAppURL;
        this.appCurrentVer = appCurrentVer;
        this.appMinimumVer = appMinimumVer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpgradeAppURL() {
        return upgradeAppURL;
    }

    public void setUpgradeAppURL(String upgradeAppURL) {
        this.upgradeAppURL = upgradeAppURL;
    }

    public String getAppCurrentVer() {
        return appCurrentVer;
    }

    public void setAppCurrentVer(String appCurrentVer) {
        this.appCurrentVer = appCurrentVer;
    }

    public String getAppMinimumVer() {
        return appMinimumVer;
    }

    public void setAppMinimumVer(String appMinimumVer) {
        this.appMinimumVer = appMinimumVer;
    }

    @Override
    public String toString() {
        return "Device [type=" + type + ", upgradeAppURL=" + upgradeAppURL
                + ", appCurrentVer=" + appCurrentVer + ", appMinimumVer="
                + appMinimumVer + "]";
    }
} // device
