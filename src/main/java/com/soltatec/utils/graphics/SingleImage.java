/*
 * Wraps one bitmap that is already decoded as a one-page ItImage: page 0 returns that same bitmap,
 * any other page throws, and close() releases nothing.
 */
package com.soltatec.utils.graphics;

import android.graphics.Bitmap;

/**
 * One bitmap as a one-page source.
 */
public class SingleImage implements ItImage {

    private final Bitmap bitmap;

    public SingleImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public Bitmap getImage(int page) {
        if (page != 0) {
            throw new IndexOutOfBoundsException("page " + page);
        }
        return bitmap;
    }

    @Override
    public void close() {
    }
}
