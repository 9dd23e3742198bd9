// Stands in for com.askjeffreyliu.floydsteinbergdithering.Utils (the FloydSteinbergDithering
// library, not served here): only the two methods ImageUtil calls, written in plain Java.
package com.askjeffreyliu.floydsteinbergdithering;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {

    public Utils() {
    }

    /**
     * Each pixel becomes black when its luminance (transparent counts as white) is below 128,
     * white otherwise. Returns a new opaque ARGB_8888 bitmap.
     */
    public Bitmap binaryBlackAndWhite(Bitmap src) {
        final int w = src.getWidth(), h = src.getHeight();
        final int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = luminance(px[i]) < 128 ? Color.BLACK : Color.WHITE;
        }
        return toBitmap(px, w, h);
    }

    /**
     * Floyd-Steinberg error diffusion to black and white: the quantisation error of each pixel
     * goes 7/16 right, 3/16 down-left, 5/16 down and 1/16 down-right.
     */
    public Bitmap floydSteinbergDithering(Bitmap src) {
        final int w = src.getWidth(), h = src.getHeight();
        final int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        final float[] lum = new float[w * h];
        for (int i = 0; i < px.length; i++) {
            lum[i] = luminance(px[i]);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int i = y * w + x;
                final float old = lum[i];
                final float neu = old < 128 ? 0 : 255;
                final float err = old - neu;
                px[i] = neu == 0 ? Color.BLACK : Color.WHITE;
                if (x + 1 < w) lum[i + 1] += err * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) lum[i + w - 1] += err * 3 / 16;
                    lum[i + w] += err * 5 / 16;
                    if (x + 1 < w) lum[i + w + 1] += err * 1 / 16;
                }
            }
        }
        return toBitmap(px, w, h);
    }

    private static Bitmap toBitmap(int[] px, int w, int h) {
        final Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static float luminance(int c) {
        final float a = Color.alpha(c) / 255f;
        final float l = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
        return l * a + 255f * (1 - a);
    }
}
