/*
 * Offers static helpers that load bitmaps from resources, content URIs, URLs or an on-screen view,
 * and transform them by cropping, rounding corners, grayscale, monochrome and dithering. It also
 * converts them to drawables or raw pixel bytes and writes them as PNG files. The URL and view
 * loaders return an Async result, so callers receive the bitmap or an error later rather than from
 * the call itself. The temp-file helpers chain with the URL loader, which downloads, saves to the
 * app's cache and hands back a file Uri. The only shared state is one lazily created dithering
 * helper, reused by the monochrome and dithering filters.
 */
package com.soltatec.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.soltatec.App;
import com.soltatec.utils.file.Archivo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import juno.concurrent.Async;
import juno.concurrent.AsyncSender;
import juno.concurrent.AsyncTask;

public final class ImageUtil {

    private ImageUtil () {}

    /**
     * Single dithering helper shared by monochrome and dithering; it stays null until
     * getFilterUtils first runs.
     */
    private static com.askjeffreyliu.floydsteinbergdithering.Utils filter;

    private static com.askjeffreyliu.floydsteinbergdithering.Utils getFilterUtils() {
        if (filter == null) {
            filter = new com.askjeffreyliu.floydsteinbergdithering.Utils();
        }
        return filter;
    }

    public static Bitmap decodeResource(int id) {
        return BitmapFactory.decodeResource(App.getAppResources(), id);
    }

    public static byte[] toByteArray(Bitmap bmp) {
        // Capacity is row stride times height, enough for every row including any row padding. The
        // bytes are the raw pixels in the bitmap's own config layout, not an encoded image.
        ByteBuffer buffer = ByteBuffer.allocate(bmp.getRowBytes() * bmp.getHeight());
        bmp.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static Drawable toDrawable(Bitmap bmp) {
        return bmp == null ? null : new BitmapDrawable(App.getAppResources(), bmp);
    }

    public static Bitmap getBitmap(ImageView iv, Bitmap ifNull) {
        final Drawable d = iv.getDrawable();
        // A view showing a vector, color or other non-bitmap drawable falls back to ifNull, as
        // does an empty view.
        if (d != null && d instanceof BitmapDrawable) {
            return ((BitmapDrawable)d).getBitmap();
        } else {
            return ifNull;
        }
    }

    public static Bitmap getBitmapFromUri(Context context, Uri selectedImage) {
        Log.d("ImageUtils", "getBitmapFromUri:" + selectedImage);
        try {
            ContentResolver cr = context.getContentResolver();
            // API 28 and up decode through ImageDecoder; older releases use MediaStore. A decode
            // IOException is printed and turned into a null result.
            return    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? ImageDecoder.decodeBitmap(ImageDecoder.createSource(cr, selectedImage))
                    : MediaStore.Images.Media.getBitmap(cr, selectedImage);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapFromURL(String src) {
        Log.d("ImageUtils", "getBitmapFromURL:" + src);
        try {
            return getBitmapFromURLOrError(src);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapFromURLOrError(String src) throws IOException {
        Log.d("ImageUtils", "getBitmapFromURLOrError:" + src);
        final URL url = new URL(src);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream yields null when the body cannot be decoded as an image, so a
                // successful response can still return null.
                return  BitmapFactory.decodeStream(input);
            }
        } finally {
            // Runs on success and on failure, so the connection is released even when connecting
            // or decoding throws.
            if (connection != null) connection.disconnect();
        }
    }

    public static Drawable getDrawable(int res) {
        // The themed overload exists from API 21; earlier releases use the untinted one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? App.getAppResources().getDrawable(res, App.getApp().getTheme())
                : App.getAppResources().getDrawable(res);
    }

    public static Bitmap crop(Bitmap bitmap, int x, int y, int width, int height) {
        Log.d("ImageUtils", String.format("crop bmpW:%s bmpH:%s x:%s y:%s w:%s h:%s",
                bitmap.getWidth(),
                bitmap.getHeight(),
                x, y, width, height));

        // Only the right and bottom edges are checked here. For example, a 100x80 bitmap with x=50
        // and width=60 gives 110 > 100 and throws.
        if (x + width > bitmap.getWidth()) throw new IllegalArgumentException("The image is smaller than the cut");
        if (y + height > bitmap.getHeight()) throw new IllegalArgumentException("The image is smaller than the cut");

        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap crop(Bitmap bitmap, Rect rect) {
        Log.d("ImageUtils", String.format("crop bmpW:%s bmpH:%s rect(l,t,r,b):%s",
                bitmap.getWidth(),
                bitmap.getHeight(),
                rect.flattenToString()));
        // The Rect is converted to origin and size, so right and bottom act as exclusive bounds:
        // Rect(10,10,60,40) crops 50x30 from (10,10).
        return crop(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    public static void crop(Rect rect, ImageView iv) {
        final Bitmap bitmap = getBitmap(iv, null);
        if (bitmap != null) {
            // Replaces the view's image only when it currently holds a bitmap; otherwise nothing
            // changes.
            iv.setImageBitmap(crop(bitmap, rect));
        }
    }

    public static Bitmap roundedCorner(Bitmap bmp, int pixels) {
        Bitmap rr = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(rr);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF rectF = new RectF(rect);
        float r = pixels;

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so the pixels outside the rounded mask stay
        // see-through.
        c.drawARGB(0, 0, 0, 0);
        // Only the alpha of this color matters: it forms the opaque mask that SRC_IN keeps.
        paint.setColor(0xff424242);

        // The radius applies in pixels to both axes, so pixels=20 rounds each corner with a 20px
        // radius.
        c.drawRoundRect(rectF, r, r, paint);
        // SRC_IN makes the next draw keep source pixels only where the mask is opaque, which clips
        // the bitmap to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        c.drawBitmap(bmp, rect, rect, paint);
        return rr;
    }

    public static Bitmap grayscale(Bitmap bmp) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();

        // Saturation 0 maps each pixel to a weighted luminance, so the draw below yields gray
        // levels while keeping alpha.
        cm.setSaturation(0);

        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bmp, 0, 0, paint);
        return bmpGrayscale;
    }

    public static Bitmap monochrome(Bitmap bitmap) {
        try {
            // The first attempt uses the bitmap as given. If it throws, the bitmap is retried once
            // as an ARGB_8888 copy, and a second failure propagates to the caller.
            return getFilterUtils().binaryBlackAndWhite(bitmap);
        } catch (Exception e) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            return getFilterUtils().binaryBlackAndWhite(bitmap);
        }
    }

    public static Bitmap dithering(Bitmap bitmap) {
        try {
            // Same retry pattern as monochrome: one more attempt on an ARGB_8888 copy, with the
            // second exception propagating.
            return getFilterUtils().floydSteinbergDithering(bitmap);
        } catch (Exception e) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            return getFilterUtils().floydSteinbergDithering(bitmap);
        }
    }

    public static void writeBitmap(Bitmap src, File dest) throws IOException {
        Log.d("ImageUtils", "writeBitmap: src=" + src + ", dest=" + dest);
        try (FileOutputStream out = new FileOutputStream(dest)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }


    public static Async<Uri> loadImageFromUrlString(String src) {
        Log.d("ImageUtils", "loadImageFromUrl:" + src);
        // Download, temp-file write and Uri creation all happen inside the task, so any
        // IOException along the way reaches the Async as a failure.
        return new AsyncTask<>(() -> Uri.fromFile(createTmp(getBitmapFromURLOrError(src))));
    }

    private static Async<Bitmap> loadBitmapFromViewOreo(View view, Window window) {
        // Completion comes from the PixelCopy callback rather than from this lambda returning,
        // which is why a sender-based Async is used.
        return new AsyncSender<>(sender -> {
            try {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                                                    Bitmap.Config.ARGB_8888);
                int[] locArr = new int[2];
                // PixelCopy takes window coordinates, so the view's offset in the window builds
                // the source rect. For example, a view at (10,200) sized 300x100 copies
                // Rect(10,200,310,300).
                view.getLocationInWindow(locArr);
                PixelCopy.request(
                        window,
                        new Rect(locArr[0], locArr[1], locArr[0] + view.getWidth(), locArr[1] + view.getHeight()),
                        bitmap,
                        copyResult -> {
                            if (copyResult == PixelCopy.SUCCESS) {
                                try {
                                    sender.resolve(bitmap);
                                } catch (Exception e) {
                                    sender.reject(e);
                                }
                            } else {
                                sender.reject(new Exception("PixelCopy failed: " + copyResult));
                            }
                        },
                        new Handler(Looper.getMainLooper()));
            } catch (Exception e) {
                // Covers synchronous failures, such as a zero width or height making createBitmap
                // throw before PixelCopy is requested.
                sender.reject(e);
            }
        });

    }

    public static Async<Bitmap> loadBitmapFromView(View view, Window window) {
        Log.d("ImageUtils", "loadBitmapFromView");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return loadBitmapFromViewOreo(view, window);
        } else {
            return new AsyncTask<>(() -> {
                // The fallback renders the view's own draw pass into an RGB_565 bitmap, which has
                // no alpha channel, so transparent areas do not survive.
                Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(returnedBitmap);
                view.draw(canvas);
                // Detaches the bitmap from the canvas before it is handed back.
                canvas.setBitmap(null);
                return returnedBitmap;
            });
        }
    }

    public static File createTmpFile() {
        // Files go in a "bitmap" folder under the app's private cache, named by the current
        // millisecond.
        File tmp = Archivo.file(Archivo.path(Archivo.privateCacheDirApp(),
                                             "bitmap"),
                                System.currentTimeMillis() + ".png");
        tmp.deleteOnExit();
        return tmp;
    }

    public static File createTmp(Bitmap b) throws IOException {
        Log.d("ImageUtils", "createTmp");
        File tmp = createTmpFile();
        // A failed write propagates as an IOException, and the file path is not returned.
        writeBitmap(b, tmp);
        return tmp;
    }
}
