package com.calterex.csrmeshdemo2.utils;

import android.util.Log;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Packing of an exported place: gzip of the JSON sent to another controller over the mesh, and
 * AES-encrypted zip files (password: the mesh id) for sharing as a file.
 */
public class ZipUtils {

    private static final String TAG = "ZipUtils";

    /**
     * The UTF-8 bytes of text, gzip-compressed.
     */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        try {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            gzip.close();
        }
        return bytes.toByteArray();
    }

    /**
     * The text that compress turned into these bytes.
     */
    public static String decompress(byte[] compressed) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = gzip.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            gzip.close();
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Zips the file at sourcePath into zipName, in the same folder, encrypted with AES-256 under
     * password. An older file of that name is replaced. Returns the zip, or null on failure.
     */
    public static ZipFile zip(String sourcePath, String zipName, String password) {
        File source = new File(sourcePath);
        File target = new File(source.getParentFile(), zipName);
        if (target.exists() && !target.delete()) {
            Log.e(TAG, "Cannot replace " + target);
            return null;
        }
        try {
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            parameters.setPassword(password);
            ZipFile zipFile = new ZipFile(target);
            zipFile.addFile(source, parameters);
            return zipFile;
        } catch (ZipException e) {
            Log.e(TAG, "Cannot zip " + sourcePath, e);
            return null;
        }
    }

    /**
     * Extracts every file of the zip at zipPath into destinationPath, using password when the
     * zip is encrypted. Returns false (and logs) on failure.
     */
    public static boolean unzip(String zipPath, String destinationPath, String password) {
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            zipFile.extractAll(destinationPath);
            return true;
        } catch (ZipException e) {
            Log.e(TAG, "Cannot unzip " + zipPath, e);
            return false;
        }
    }
}
