/*
 * Turns a picture into the text of the first barcode ZXing finds in it, across several formats.
 * The path overload first reads only the image size, picks a power-of-two sample size so that
 * neither side exceeds MAX_DECODE_SIDE, decodes the scaled bitmap and passes it to the bitmap
 * overload. That overload copies the pixels into an RGB luminance source and decodes them with the
 * shared hints. It tries HybridBinarizer first and falls back to GlobalHistogramBinarizer when
 * that finds nothing.
 */
package com.galnorex.mesh.zxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes a code from a picture (a picked photo) on the calling thread; callers run it off the
 * main thread. Returns the text, or null when no code is found.
 */
public final class QRCodeParseUtils {

    /** Larger pictures are read scaled down to at most this many pixels a side. */
    private static final int MAX_DECODE_SIDE = 1024;

    /**
     * Filled once in the static block and only read afterwards; each call hands it to a reader of
     * its own.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    private QRCodeParseUtils() {
    }

    public static String syncDecodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so this array grows with the bitmap; pictures loaded through the path
        // overload keep it near 1024 by 1024 at most.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(HINTS);
        Result result = null;
        try {
            // HybridBinarizer thresholds the picture block by block, while the fallback,
            // GlobalHistogramBinarizer, uses one threshold for the whole picture.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Clears state left by the failed attempt before the second try; the finally block
            // resets the reader again on every path.
            reader.reset();
            try {
                result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (ReaderException e2) {
                result = null;
            }
        } finally {
            reader.reset();
        }
        return result != null ? result.getText() : null;
    }

    public static String syncDecodeQRCode(String picturePath) {
        if (picturePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. If the file is not a readable image, they stay negative, the loop below does
        // not run, and the final decode yields null, which the bitmap overload returns as null.
        BitmapFactory.decodeFile(picturePath, options);
        int sampleSize = 1;
        // Doubles until both sides fit. A 3000 by 2000 photo gives 1500 by 1000 at 2, still too
        // wide, then 750 by 500 at 4, so sampleSize ends at 4.
        while (options.outWidth / sampleSize > MAX_DECODE_SIDE || options.outHeight / sampleSize > MAX_DECODE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return syncDecodeQRCode(BitmapFactory.decodeFile(picturePath, options));
    }
}
