package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the image list of a product.
 */
public class DigAssets {

	private List<DigAssetType> digAsset;

	public DigAssets() {
	}

	public List<DigAssetType> getDigAsset() {
		return digAsset;
	}

	public void setDigAsset(List<DigAssetType> digAsset) {
		this.digAsset = digAsset;
	}
}
