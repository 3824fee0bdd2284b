package com.gallebex.mpfp.restpartlist;

/**
 * The delivery methods of a freight term.
 */
public class SuppliersType {

	private MethodsType methods;

	public SuppliersType() {
	}

	public MethodsType getMethods() {
		return methods;
	}

	public void setMethods(MethodsType methods) {
		this.methods = methods;
	}
}
