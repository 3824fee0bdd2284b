/*
 * Declares a single callback, updatePartList, for implementers to supply.
 */
package com.seldenix.mpfpt;

public interface HardPartInterfaces {
    void updatePartList();
}
