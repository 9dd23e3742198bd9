/*
 * Decodes barcodes from Android bitmaps and draws text back into barcode bitmaps with ZXing. For
 * decoding, each bitmap's ARGB pixels become a luminance source with a hybrid binarizer, and a
 * list of candidate images is tried in order until one decodes. For encoding, MultiFormatWriter
 * builds a BitMatrix and BarcodeEncoder paints it. One createQR overload rebuilds a QR code from a
 * decoded Result and carries its error correction level over as a hint.
 */
package com.soltatec.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import juno.util.Convert;

public final class Zxings {
  private static final String TAG = Zxings.class.getSimpleName();

  private Zxings() {
  }

  public static BinaryBitmap binaryBitmap(Bitmap bitmap) {
    Log.d(TAG, "binaryBitmap w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
    // The array holds width × height ints. Passing the width as stride packs the rows end to end,
    // which is the layout RGBLuminanceSource reads.
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    RGBLuminanceSource luminanceSource = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    return new BinaryBitmap(new HybridBinarizer(luminanceSource));
  }

  /**
   * One reader is shared across all images, and the first successful decode is returned. A
   * NotFoundException moves on to the next image, and on the last image it is wrapped and
   * rethrown. Any other exception, such as a checksum or format failure, ends the search at once.
   * With an empty list, last is -1, the loop never runs and the final throw is reached.
   */
  public static Result decodeIn(List<Bitmap> images) throws Exception {
    Log.d(TAG, "decodeIn " + images.size());
    Reader reader = new MultiFormatReader();
    int last = images.size() - 1;
    for (int i = 0; i < images.size(); i++) {
      Bitmap bitmap = images.get(i);
      try {
        return reader.decode(binaryBitmap(bitmap));
      }
      catch (NotFoundException nfe) {
        if (i == last) {
          throw new Exception("No QR found on the image", nfe);
        }
      }
      catch (Exception e) {
        throw e;
      }
    }
    throw new Exception("No QR found on the image");
  }

  public static Result decode(Bitmap bitmap) throws Exception {
    Log.d(TAG, "decode w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
    List<Bitmap> bitmaps = new ArrayList<>();
    bitmaps.add(bitmap);
    // The monochrome copy comes second, so it is decoded only when the original bitmap yields
    // nothing.
    bitmaps.add(ImageUtil.monochrome(bitmap));
    return decodeIn(bitmaps);
  }

  public static Bitmap create(String data, BarcodeFormat format, int w, int h, Map<EncodeHintType, Object> hints) throws WriterException {
    Log.d(TAG, "create data=" + data + " format=" + format + " w=" + w + " h=" + h + " hints=" + hints);
    MultiFormatWriter writer = new MultiFormatWriter();
    BitMatrix bitMatrix = writer.encode(data, format, w, h, hints);
    BarcodeEncoder encoder = new BarcodeEncoder();
    return encoder.createBitmap(bitMatrix);
  }

  public static Bitmap createQR(Result result, int w, int h) throws WriterException {
    // The decoded text is re-encoded in UTF-8, keeping the error correction level that the scan
    // reported when it is present.
    Map<EncodeHintType, Object> hints = hintsOf(result.getResultMetadata());
    return create(result.getText(), BarcodeFormat.QR_CODE, w, h, hints);
  }

  public static Bitmap createQR(String data, int w, int h) throws WriterException {
    Map<EncodeHintType, Object> hints = new HashMap<>();
    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    // Level L is the lowest redundancy, which lets more data fit in a given symbol size.
    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
    return create(data, BarcodeFormat.QR_CODE, w, h, hints);
  }

  private static Map<EncodeHintType, Object> hintsOf(Map<ResultMetadataType, Object> metadata) {
    Map<EncodeHintType, Object> hints = new HashMap<>();
    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    if (metadata != null) {
      Log.d(TAG, "hintsOf " + metadata);
      Object value = metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
      if (value != null) {
        ErrorCorrectionLevel ecLevel = errorCorrectionLevel(value);
        hints.put(EncodeHintType.ERROR_CORRECTION, ecLevel);
      }
    }
    return hints;
  }

  /**
   * The value is turned into a string and matched exactly and case-sensitively: "L", "Q" and "H"
   * map to their levels, and anything else, including "M" or "l", falls back to M.
   */
  public static ErrorCorrectionLevel errorCorrectionLevel(Object value) {
    String erlv = Convert.toString(value);
    switch (erlv) {
      case "L":
        return ErrorCorrectionLevel.L;
      case "Q":
        return ErrorCorrectionLevel.Q;
      case "H":
        return ErrorCorrectionLevel.H;
    }
    return ErrorCorrectionLevel.M;
  }

}
