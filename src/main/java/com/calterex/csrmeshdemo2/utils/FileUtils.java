package com.calterex.csrmeshdemo2.utils;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Files of the place export and import, kept in the app's own folder on external storage (its
 * internal files folder when there is no external storage).
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * The folder the export and import files go to.
     */
    public static String getRootAbsolutePath() {
        File root = App.get().getExternalFilesDir(null);
        if (root == null) {
            root = App.get().getFilesDir();
        }
        return root.getAbsolutePath();
    }

    /**
     * Writes data (UTF-8) to fileName in the root folder, replacing an older file. Returns the
     * file, or null when it could not be written.
     */
    public static File writeToSDFile(String fileName, String data) {
        if (data == null) {
            return null;
        }
        File root = new File(getRootAbsolutePath());
        if (!root.isDirectory() && !root.mkdirs()) {
            return null;
        }
        File file = new File(root, fileName);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write(data);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + file, e);
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot close " + file, e);
                }
            }
        }
    }

    /**
     * The extension of the file's name with its dot (".zip"), or "" when it has none.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
