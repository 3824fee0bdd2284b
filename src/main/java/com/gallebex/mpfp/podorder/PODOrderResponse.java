/*
 * Top-level bean of the place-order reply; the order is reached by getDataArea().getOrder(), and
 * dataArea stays null until set.
 */
package com.gallebex.mpfp.podorder;

/**
 * Reply of the place-order call: {"dataArea":{"order":{...}}}.
 */
public class PODOrderResponse {

	private PODOrderResponseDataAreaType dataArea;

	public PODOrderResponse() {
	}

	public PODOrderResponseDataAreaType getDataArea() {
		return dataArea;
	}

	public void setDataArea(PODOrderResponseDataAreaType dataArea) {
		this.dataArea = dataArea;
	}
}
