/*
 * Wraps a list of delivery methods that stays null until it is set, and is kept by reference.
 */
package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the delivery method list.
 */
public class MethodsType {

	private List<MethodType> method;

	public MethodsType() {
	}

	public List<MethodType> getMethod() {
		return method;
	}

	public void setMethod(List<MethodType> method) {
		this.method = method;
	}
}
