/*
 * Holds three independent boolean feature flags, set together through the three-argument
 * constructor or one at a time through setters.
 */
package com.gallebex.mpfp.aesinstall;

public class Features {

    /**
     * The fields have package access, and after the no-argument constructor all three are false,
     * Java's default for boolean.
     */
    boolean allowDODLists;
    boolean allowDODOrders;
    boolean allowDODQuotes;

    public Features() {
    } // public Features() {

    /**
     * The arguments are lists, orders, then quotes. All three share one type, so swapping two
     * arguments silently swaps the flags.
     */
    public Features(boolean allowDODLists, boolean allowDODOrders,
                    boolean allowDODQuotes) {
        this.allowDODLists = allowDODLists;
        this.allowDODOrders = allowDODOrders;
        this.allowDODQuotes = allowDODQuotes;
    } // public Features(boolean allowDODLists, boolean allowDODOrders,

    public boolean isAllowDODLists() {
        return allowDODLists;
    }

    public void setAllowDODLists(boolean allowDODLists) {
        this.allowDODLists = allowDODLists;
    }

    public boolean isAllowDODOrders() {
        return allowDODOrders;
    }

    public void setAllowDODOrders(boolean allowDODOrders) {
        this.allowDODOrders = allowDODOrders;
    }

    public boolean isAllowDODQuotes() {
        return allowDODQuotes;
    }

    public void setAllowDODQuotes(boolean allowDODQuotes) {
        this.allowDODQuotes = allowDODQuotes;
    }

    @Override
    public String toString() {
        return "Features [allowDODLists=" + allowDODLists
                + ", allowDODOrders=" + allowDODOrders + ", allowDODQuotes="
                + allowDODQuotes + "]";
    }
}
