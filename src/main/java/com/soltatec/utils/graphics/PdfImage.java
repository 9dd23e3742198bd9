/*
 * Renders PDF pages, from a file or a content URI, into bitmaps for printing. Both public
 * constructors open a read-only descriptor and pass it to the private one, which owns it together
 * with the PdfRenderer until close(). getImage opens one page at a time and is synchronized,
 * because PdfRenderer allows only one open page at once. close() releases the renderer before the
 * descriptor it reads from.
 */
package com.soltatec.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.soltatec.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PDF pages rendered with PdfRenderer onto white bitmaps at RENDER_DPI.
 */
public class PdfImage implements ItImage {

    /**
     * Output dots per inch: a page 612 points wide becomes 612*203/72 = 1725 pixels after integer
     * division.
     */
    public static final int RENDER_DPI = 203;

    private final ParcelFileDescriptor fd;
    private final PdfRenderer renderer;

    public PdfImage(File file) throws IOException {
        this(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public PdfImage(Uri uri) throws IOException {
        this(open(uri));
    }

    private PdfImage(ParcelFileDescriptor fd) throws IOException {
        this.fd = fd;
        try {
            this.renderer = new PdfRenderer(fd);
        } catch (IOException | RuntimeException e) {
            fd.close();
            throw e;
        }
    }

    private static ParcelFileDescriptor open(Uri uri) throws IOException {
        ParcelFileDescriptor fd = App.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
        if (fd == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return fd;
    }

    @Override
    public int getPageCount() {
        return renderer.getPageCount();
    }

    @Override
    public synchronized Bitmap getImage(int n) throws IOException {
        try (PdfRenderer.Page page = renderer.openPage(n)) {
            // Page sizes are in points (1/72 inch).
            int w = Math.max(1, page.getWidth() * RENDER_DPI / 72);
            int h = Math.max(1, page.getHeight() * RENDER_DPI / 72);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            return bitmap;
        }
    }

    @Override
    public void close() throws IOException {
        renderer.close();
        fd.close();
    }
}
