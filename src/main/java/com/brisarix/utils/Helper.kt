/*
 * Saves bitmaps to storage and reserves MediaStore image rows. toFile writes a PNG on a background
 * coroutine and returns before the write finishes. saveBitmapByMediaStore inserts a JPEG row and
 * streams the bitmap into it on the calling thread. createPhotoUri only inserts a row holding a
 * timestamped name, on the IO dispatcher, and returns its Uri for a caller to fill.
 */
package com.brisarix.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun Bitmap.toFile(path: String) {
    // Callers get no signal when the write finishes, and a failure shows up only as a printed
    // IOException.
    GlobalScope.launch {
        try {
            val file = File(path)
            val fOut = FileOutputStream(file)
            try {
                // PNG is lossless, so the quality value 0 does not lower image quality.
                compress(Bitmap.CompressFormat.PNG,0, fOut)
                fOut.flush()
            } finally {
                fOut.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

fun saveBitmapByMediaStore(bitmap: Bitmap, context: Context): String {
    val name = "camera-${System.currentTimeMillis()}.jpg"
    // This path is built from the external storage root and the same file name; it is not read
    // back from the inserted row.
    val path = Environment.getExternalStorageDirectory().toString() +
            "/Pictures/icom/$name"
    val resolver = context.contentResolver
    val values = ContentValues()
    // RELATIVE_PATH exists only from Android 10, so older versions leave the folder unset here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/icom/")
    }
    values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    values.put(MediaStore.Images.Media.WIDTH, bitmap.width)
    values.put(MediaStore.Images.Media.HEIGHT, bitmap.height)

    val image = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    // A null Uri means nothing is written, yet the path is still returned.
    if (image != null) {
        var out: OutputStream? = null
        try {
            out = resolver.openOutputStream(image)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            try {
                out?.flush()
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }
    return path
}

suspend fun createPhotoUri(context: Context): Uri? {
    // From Android 10 the primary external volume is named explicitly; older versions use the
    // shared external images collection.
    val imageCollection: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    return withContext(Dispatchers.IO) {
        val photoName = "camera-${System.currentTimeMillis()}.jpg"
        val newImage = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, photoName)
        }
        context.contentResolver.insert(imageCollection, newImage)
    }
}
