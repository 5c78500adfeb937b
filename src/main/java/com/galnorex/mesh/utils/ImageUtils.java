/*
 * Copies a drawable resource, which must be a BitmapDrawable, into app-private storage as a PNG in
 * a folder named after the room id.
 */
package com.galnorex.mesh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {
    public void save(Context context, int drawableId,int roomId) {
        Bitmap originalBitmap = ((BitmapDrawable) (context.getResources().getDrawable(drawableId))).getBitmap();
        // For roomId 7 this is <filesDir>/7/temp_photo.png, and a later save for the same room
        // overwrites it.
        String roomIdPhotoFolderPath = context.getFilesDir() + File.separator + roomId + File.separator+"temp_photo.png";
        try{
            new File(roomIdPhotoFolderPath).getParentFile().mkdirs();
            OutputStream fout = new FileOutputStream(roomIdPhotoFolderPath);
            originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
