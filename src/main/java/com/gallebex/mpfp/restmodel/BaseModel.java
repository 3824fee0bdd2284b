package com.gallebex.mpfp.restmodel;

/**
 * Common base of the REST response models of this package. It has no JSON properties of its own.
 */
public class BaseModel {

	public BaseModel() {
	}
}
