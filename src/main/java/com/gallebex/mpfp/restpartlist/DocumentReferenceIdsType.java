package com.gallebex.mpfp.restpartlist;

/**
 * Document references of an order header. The app only ever sends null here.
 */
public class DocumentReferenceIdsType {

	public DocumentReferenceIdsType() {
	}
}
