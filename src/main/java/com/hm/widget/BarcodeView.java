package com.hm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.b.a.a_2;
import com.b.a.k;
import com.b.a.m;

@SuppressLint("AppCompatCustomView")
public class BarcodeView extends ImageView {

    private a_2 mBarcode;

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Encodes as Code128; the image is not refreshed until the next size change.
     */
    public void setBarcode(String barcode) {
        mBarcode = k.a(m.Code128, barcode);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is drawn at the view's new size, so a barcode set before the first layout
        // appears only once a positive size is known.
        if (!(w <= 0 || h <= 0 || mBarcode == null)) {
            setImageBitmap(this.mBarcode.a(w, h, false));
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
