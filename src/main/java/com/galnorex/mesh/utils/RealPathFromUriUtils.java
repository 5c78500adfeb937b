/*
 * Turns a picked Uri into a file-system path by trying, in order, the file scheme, the media and
 * downloads document providers, and then plain content Uris. Each lookup except the file scheme
 * goes through getDataColumn, which reads the _data column of the first matching row. Any Uri that
 * cannot be resolved gives null rather than an exception.
 */
package com.galnorex.mesh.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path behind a picked image Uri.
 */
public class RealPathFromUriUtils {

    /**
     * file:// Uris give their path; media and document Uris are resolved through the media store
     * (_data column). Null when no path can be found.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.providers.media.documents".equals(authority)) {
                // A media document id such as "image:42" gives "42"; an id without a colon is used
                // whole as the row id.
                String id = documentId.contains(":") ? documentId.split(":")[1] : documentId;
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{id});
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // Download document ids must be numeric; a non-numeric id is caught below and
                    // gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // Documents from any other provider are not resolved.
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        // try-with-resources closes the cursor on every path, and only the first row is read.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the provider has no _data column, and that case
                // gives null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // A failing query is logged and falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
