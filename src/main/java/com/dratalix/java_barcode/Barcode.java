/*
 * Abstract base for barcode generators: a subclass encodes the data in its constructor and stores
 * the module string through setResult, and drawBitmap renders whatever getResult holds at that
 * moment. Drawing therefore depends on that order: until setResult has been called, the bitmap
 * comes back plain white. The module count and the human-readable text come from the subclass.
 */
package com.dratalix.java_barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Base of the barcode generators: holds the data to encode and the encoded modules as a string of
 * '1' (bar) and '0' (space), which the subclass computes, and draws them on a bitmap.
 */
public abstract class Barcode {

    private final String mData;
    /**
     * Written by the subclass through setResult; read by drawBitmap, which treats null and empty
     * alike.
     */
    private String mResult;

    public Barcode(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    /** The modules, '1' for a bar and '0' for a space; null until encoded. */
    public String getResult() {
        return mResult;
    }

    protected void setResult(String result) {
        mResult = result;
    }

    public abstract boolean is2D();

    /** The number of modules across. */
    public abstract int getWidth();

    /** The human-readable text printed with the barcode. */
    public abstract String getDigit();

    /**
     * Draws the bars stretched over the whole width, black on white; with digits, the human-readable
     * text takes the bottom fifth.
     */
    public Bitmap drawBitmap(int width, int height, boolean withDigits) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        String modules = getResult();
        // With no modules there is nothing to divide the width by, so the blank white bitmap is
        // returned.
        if (modules == null || modules.isEmpty()) {
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // With digits the bars stop at 80% of the height, so a 100-pixel bitmap gets 80-pixel bars
        // and keeps 20 pixels for the text.
        float barsHeight = withDigits ? height * 0.8f : height;
        // Modules share the width evenly and may be fractional: 300 pixels over 150 modules gives
        // 2.0 each, over 200 modules gives 1.5, so bar edges can fall between pixels.
        float moduleWidth = (float) width / modules.length();
        for (int i = 0; i < modules.length(); i++) {
            if (modules.charAt(i) == '1') {
                // Only '1' is drawn; every other character is left as white background.
                canvas.drawRect(i * moduleWidth, 0, (i + 1) * moduleWidth, barsHeight, paint);
            }
        }
        if (withDigits) {
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(height * 0.15f);
            // The text is centred horizontally, sized at 15% of the height and placed with its
            // baseline at 97%, so it stays inside the bottom fifth that the bars leave free.
            canvas.drawText(getDigit(), width / 2f, height * 0.97f, paint);
        }
        return bitmap;
    }
}
