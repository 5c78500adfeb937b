/*
 * Pairs an ImageView with a Rect, both null until set; nothing here keeps the two in step with
 * each other.
 */
package com.galnorex.mesh.bean;

import android.graphics.Rect;
import android.widget.ImageView;

public class RoomCustomViewBean {
    private ImageView iv;
    private Rect rect;

    public ImageView getIv() {
        return iv;
    }

    public void setIv(ImageView iv) {
        this.iv = iv;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
