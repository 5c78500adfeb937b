package com.galnorex.mesh.utils;

import android.net.Uri;

import com.calterex.csrmeshdemo2.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Files the app keeps for images and synced data, all under the app's files directory.
 */
public class FileUtil {

    /**
     * The folder for the images of one item (room id, 0 for the user) of one user in one network:
     * files/images/&lt;uid&gt;/&lt;network pin&gt;/&lt;id&gt;, created when missing.
     */
    public static File createImageFile(int id, int uid, String pass) {
        File dir = new File(App.get().getFilesDir(), "images" + File.separator + uid + File.separator
                + (pass == null ? "" : pass) + File.separator + id);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Keeps the last synced data text in files/log/sync_data.txt (replacing the former one).
     */
    public static File saveLog(String text) {
        File dir = new File(App.get().getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "sync_data.txt");
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes image bytes to files/images/&lt;fileName&gt; and returns its file Uri, or null when
     * there is nothing to write or the write fails.
     */
    public static Uri saveImage(String fileName, byte[] bytes) {
        if (fileName == null || bytes == null || bytes.length == 0) {
            return null;
        }
        File dir = new File(App.get().getFilesDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(bytes);
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
