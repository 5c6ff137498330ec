/*
 * Shows a string as a Code128 barcode bitmap stretched to the view's full size. The bitmap is
 * drawn right away by setBarcode when the view already has a size, or later in onSizeChanged.
 * Because of this, calling setBarcode before or after layout gives the same result.
 */
package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dratalix.java_barcode.Barcode;
import com.dratalix.java_barcode.BarcodeFactory;
import com.dratalix.java_barcode.BarcodeType;

@SuppressLint("AppCompatCustomView")
public class BarcodeView extends ImageView {

    private Barcode mBarcode;

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Encodes as Code128; once the view has a size, the image is drawn at once.
     */
    public void setBarcode(String barcode) {
        mBarcode = BarcodeFactory.createBarcode(BarcodeType.Code128, barcode);
        if (getWidth() > 0 && getHeight() > 0) {
            setImageBitmap(mBarcode.drawBitmap(getWidth(), getHeight(), false));
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is redrawn on every size change so it matches the new bounds. Nothing is
        // drawn until a barcode has been set.
        if (!(w <= 0 || h <= 0 || mBarcode == null)) {
            setImageBitmap(this.mBarcode.drawBitmap(w, h, false));
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
