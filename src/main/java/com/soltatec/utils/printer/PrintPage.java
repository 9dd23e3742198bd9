package com.soltatec.utils.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.soltatec.model.T2bTemplate;
import com.soltatec.utils.ImageUtil;

import java.io.IOException;

import zaldanor.connection.PrinterSocket;
import zaldanor.image.PixelImage;
import zaldanor.image.PixelImageAndroid;
import zaldanor.zpl.ZplAsciiGraphics;

/**
 * One page made ready for the template's printer: fitted to the template size at its dpi
 * (label mode: width and height; receipt mode: width), turned black and white or dithered
 * (ditheringOpt 1), then written as a ZPL ^GFA graphic, or as an ESC/POS GS v 0 raster image in
 * receipt mode. Mode none keeps the image size and sends ZPL with no label setup.
 */
public class PrintPage {

    /** Rows per GS v 0 command. */
    private static final int RASTER_BAND = 256;

    public int page_w;
    public int page_h;
    private final Bitmap bitmap;
    private final int printerMode;

    private PrintPage(Bitmap bitmap, int printerMode, int page_w, int page_h) {
        this.bitmap = bitmap;
        this.printerMode = printerMode;
        this.page_w = page_w;
        this.page_h = page_h;
    }

    public static PrintPage get(T2bTemplate t, Bitmap src) {
        if (src == null) {
            throw new IllegalArgumentException("The image could not be read");
        }
        // Box in dots: mode 1 uses width and height, mode 2 width only so height follows the
        // image, and other modes no box.
        int box_w = 0, box_h = 0;
        if (t.printerMode == 1 || t.printerMode == 2) {
            box_w = PrintUtils.mmToPx(t.w, t.dpi);
            if (t.printerMode == 1) {
                box_h = PrintUtils.mmToPx(t.h, t.dpi);
            }
        }
        // A non-positive width clears both sides, so the page size falls back to the fitted image.
        if (box_w <= 0) {
            box_w = 0;
            box_h = 0;
        }
        int w = PixelImage.getResizedDimension(box_w, Math.max(box_h, 0), src.getWidth(), src.getHeight());
        w = Math.max(1, w);
        // Height keeps the source aspect ratio: a 400x300 source at w = 200 gives h = 150. Both
        // sides are at least 1 for createBitmap.
        int h = Math.max(1, Math.round((float) src.getHeight() * w / src.getWidth()));

        // Scaled onto white, so transparent areas print blank.
        Bitmap fitted = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fitted);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));

        Bitmap bw = t.ditheringOpt == 1 ? ImageUtil.dithering(fitted) : ImageUtil.monochrome(fitted);

        // page_w and page_h report the box where there is one, else the image size.
        return new PrintPage(bw,
                t.printerMode,
                box_w > 0 ? box_w : w,
                box_h > 0 ? box_h : h);
    }

    public void writeTo(PrinterSocket p) throws IOException {
        if (printerMode == 2) {
            writeRaster(p);
        } else {
            // Every mode except 2 goes out as one ZPL label with the graphic at the origin.
            ZplAsciiGraphics graphics = new ZplAsciiGraphics(new PixelImageAndroid(bitmap));
            graphics.setPoint(0, 0);
            p.writeString("^XA\n" + graphics.getZplCode(true) + "^FS\n^XZ\n");
        }
    }

    /**
     * GS v 0: m=0, width in bytes and height in dots (low byte first), then rows of bits, the
     * highest bit leftmost, 1 for a dark dot.
     */
    private void writeRaster(PrinterSocket p) throws IOException {
        final int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Rows are padded to whole bytes: 203 dots wide gives 26 bytes per row, with the last 5
        // bits left blank.
        final int bytesPerRow = (w + 7) / 8;
        final int[] row = new int[w];
        // Bands of at most 256 rows: a 600-row image goes out as 256, 256 and 88 rows.
        for (int y0 = 0; y0 < h; y0 += RASTER_BAND) {
            final int rows = Math.min(RASTER_BAND, h - y0);
            final byte[] data = new byte[8 + bytesPerRow * rows];
            data[0] = 0x1D;
            data[1] = 0x76;
            data[2] = 0x30;
            data[3] = 0;
            // 16-bit little-endian fields: 300 bytes gives 0x2C, then 0x01.
            data[4] = (byte) (bytesPerRow & 0xFF);
            data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
            data[6] = (byte) (rows & 0xFF);
            data[7] = (byte) ((rows >> 8) & 0xFF);
            for (int r = 0; r < rows; r++) {
                bitmap.getPixels(row, 0, w, 0, y0 + r, w, 1);
                for (int x = 0; x < w; x++) {
                    int c = row[x];
                    // A pixel is dark when its summed RGB is under 384, about half of 765. Alpha
                    // is ignored, but the image was drawn onto white.
                    if (Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                        // x / 8 picks the byte and 0x80 >> (x % 8) picks the bit, so x = 9 sets
                        // 0x40 in byte 1.
                        data[8 + r * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            p.write(data);
        }
    }
}
