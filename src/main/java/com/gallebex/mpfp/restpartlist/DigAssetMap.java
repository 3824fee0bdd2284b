/*
 * Indexes products by part number in the shared MPFPGlobals.dAssets map, then answers
 * digital-asset lookups for a part number from that map.
 */
package com.gallebex.mpfp.restpartlist;

import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.List;

public class DigAssetMap {

	public static void createMap(List<Product> dassetList) {
		for (Product dsAsset : dassetList) {

			// This loop calls put without a null check, so MPFPGlobals.dAssets must already exist
			// here, unlike in getDigAssets.
			MPFPGlobals.dAssets.put(dsAsset.getPartNumber(), dsAsset);
		}
	}

	public static List<DigAssetType> getDigAssets(String partNumber) {
		// The lookup returns null, not an empty list, when the map is null, the part number is
		// absent or the product has no digital-asset container.
		List<DigAssetType> list = null;
		if (MPFPGlobals.dAssets != null
				&& MPFPGlobals.dAssets.get(partNumber) != null
				&& MPFPGlobals.dAssets.get(partNumber).getDigAssets() != null) {
			list = MPFPGlobals.dAssets.get(partNumber).getDigAssets()
					.getDigAsset();
		}
		return list;
	}

}
