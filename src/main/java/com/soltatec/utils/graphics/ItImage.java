package com.soltatec.utils.graphics;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Pages of a printable image source, numbered from 0.
 */
public interface ItImage {

    int getPageCount();

    /**
     * Pages run from 0 to getPageCount() - 1.
     */
    Bitmap getImage(int page) throws IOException;

    void close() throws IOException;
}
