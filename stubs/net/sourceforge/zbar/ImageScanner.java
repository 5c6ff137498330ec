/*
 * Stand-in for the ZBar barcode reader's scanner (net.sourceforge.zbar), which no registry serves.
 * It keeps ZBar's configuration calls (setConfig(symbology, config, value), config 0 enabling a
 * symbology, symbology 0 standing for all of them) and hands the decoding of a grey (Y800) frame to
 * ZXing, finding every barcode in it.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private static final int CONFIG_ENABLE = 0;
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<Integer, BarcodeFormat>();

    static {
        // Only these five symbologies can be enabled or found in this stub, while ZBar also reads
        // others such as QR Code and Code 39.
        FORMATS.put(Symbol.EAN8, BarcodeFormat.EAN_8);
        FORMATS.put(Symbol.UPCA, BarcodeFormat.UPC_A);
        FORMATS.put(Symbol.EAN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.I25, BarcodeFormat.ITF);
        FORMATS.put(Symbol.CODE128, BarcodeFormat.CODE_128);
    }

    private final List<Integer> mEnabled = new ArrayList<Integer>(FORMATS.keySet());
    private SymbolSet mResults = new SymbolSet(Collections.<Symbol>emptyList());

    public void setConfig(int symbology, int config, int value) {
        // Any config but enable is ignored here, whereas in ZBar settings such as the scan
        // densities change how frames are scanned.
        if (config != CONFIG_ENABLE) {
            return; // densities and the like have no meaning for ZXing
        }
        List<Integer> symbologies = symbology == 0 ? new ArrayList<Integer>(FORMATS.keySet())
                : Collections.singletonList(symbology);
        for (Integer code : symbologies) {
            mEnabled.remove(code);
            if (value != 0 && FORMATS.containsKey(code)) {
                mEnabled.add(code);
            }
        }
    }

    /** Returns how many symbols the frame holds; getResults() lists them. */
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<Symbol>();
        if (!mEnabled.isEmpty() && image.getData() != null) {
            List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
            for (Integer code : mEnabled) {
                formats.add(FORMATS.get(code));
            }
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // The image's format is never checked: its bytes are always read as a grey plane,
            // though ZBar scans only Y800 or GREY images.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(),
                    image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            try {
                Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                        .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
                for (Result result : results) {
                    symbols.add(new Symbol(typeOf(result.getBarcodeFormat()), result.getText()));
                }
            } catch (NotFoundException e) {
                // no barcode in this frame
            }
        }
        mResults = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return mResults;
    }

    public void destroy() {
        mResults = new SymbolSet(Collections.<Symbol>emptyList());
    }

    private static int typeOf(BarcodeFormat format) {
        for (Map.Entry<Integer, BarcodeFormat> entry : FORMATS.entrySet()) {
            if (entry.getValue() == format) {
                return entry.getKey();
            }
        }
        return 0;
    }
}
