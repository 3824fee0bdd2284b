/*
 * Stand-in for ZBar's net.sourceforge.zbar.ImageScanner. ZBar's Android natives (libzbarjni,
 * libiconv) can't load on the JVM, so the luminance plane of the frame is decoded for real by
 * ZXing (com.google.zxing:core). Density settings are accepted and left to ZXing.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageScanner {
	private List<Symbol> results = Collections.emptyList();

	public void setConfig(int symbology, int config, int value) {
	}

	/** Returns the number of symbols found in the image. */
	public int scanImage(Image image) {
		results = new ArrayList<Symbol>();
		if (image.data == null || image.data.length < image.width * image.height) {
			return 0;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
				image.height, 0, 0, image.width, image.height, false);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			results.add(new Symbol(result.getText()));
		} catch (NotFoundException e) {
			// no barcode in this frame
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(results);
	}
}
