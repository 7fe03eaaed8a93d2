// Stand-in for ZBar, which is not served here (its decoder is Android-native code): scans a greyscale frame by handing it to zxing core.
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

    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /** ZBar's scan densities; zxing reads every row itself, so the settings have no effect here. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of barcodes found, 0 or 1; they are then in getResults(). */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0, image.width, image.height, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            found.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
