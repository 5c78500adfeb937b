/*
 * Reads a whole file into memory through a RandomAccessFile and closes it quietly afterwards.
 */
package com.galnorex.mesh.hardware;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;

public class FileUtil {
    public static byte[] readFile(File file) {
        Log.e("AAAA", file.length() + "");
        byte[] data = null;
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file, "r");
            // The buffer is sized once from the length at open time, and readFully either fills it
            // completely or throws.
            data = new byte[(int) rf.length()];
            rf.readFully(data);
            Log.e("AAAA", data.length + "");
        } catch (Exception e) {
            // 读取失败时返回null
            data = null;
        } finally {
            // Runs on both paths; if the open itself failed, rf is still null, which closeQuietly
            // accepts.
            closeQuietly(rf);
        }
        return data;
    }

    public static void closeQuietly(Closeable closeable) {
        // Exceptions from close are swallowed, so callers never see them.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }
}
