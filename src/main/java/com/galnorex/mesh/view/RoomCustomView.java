package com.galnorex.mesh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layer over a room picture holding the device icons (RemoteImageView). Icons sit at the top left
 * and are moved by their x/y, so a place set on an icon survives later layouts; the layer takes
 * drops of dragged icons through its drag listener.
 */
public class RoomCustomView extends FrameLayout {

    public RoomCustomView(Context context) {
        super(context);
    }

    public RoomCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
