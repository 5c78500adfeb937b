package com.galnorex.mesh.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for room and floor backgrounds.
 */
public class ABTextUtil {

    /**
     * A copy of the bitmap drawn with the given opacity (0..1), e.g. 0.3f for a faded background.
     */
    public static Bitmap alphaLowerBitmap(Bitmap bitmap, float alpha) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(Math.max(0, Math.min(255, Math.round(alpha * 255))));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * The bitmap scaled by the factor in both directions (at least 1x1 pixel).
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (Math.round(bitmap.getWidth() * scale) < 1 || Math.round(bitmap.getHeight() * scale) < 1) {
            return Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as PNG to the path; the file, or null when the write fails.
     */
    public static File saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
