/*
 * Shows a bottom popup with three buttons, displayed as soon as it is constructed: the photo and
 * camera buttons forward to the registered listener, and cancel closes the popup.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;

public class PhotoBottomPop extends BottomPop {

    private PhotoBottomListener photoBottomListener;
    private View contentView;
    private Context mContext;

    /**
     * Neither callback closes the popup, so the listener must call dismiss if the popup should go
     * away.
     */
    public interface PhotoBottomListener{
        void onTakePhoto();
        void onCamera();
    }

    public PhotoBottomPop(Context context) {
        super(context);
        mContext = context;
        init();
        initEvent();
    }

    /**
     * Builds a full-width bottom panel with a transparent background and shows it at once; a
     * listener set right after construction is in place before any tap can arrive.
     */
    private void init(){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_photo, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((view, motionEvent) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only cancel dismisses; the other two buttons leave the popup open and do nothing until a
     * listener is set.
     */
    private void initEvent(){
        Button photoButton = contentView.findViewById(R.id.tkphoto);
        Button cameraButton = contentView.findViewById(R.id.tkcamera);
        Button cancelButton = contentView.findViewById(R.id.tkcancel);

        photoButton.setOnClickListener(view -> {
            if (photoBottomListener != null){
                photoBottomListener.onTakePhoto();
            }
        });

        cameraButton.setOnClickListener(view -> {
            if (photoBottomListener != null){
                photoBottomListener.onCamera();
            }
        });

        cancelButton.setOnClickListener(view -> dismiss());
    }

    public void setPhotoBottomListener(PhotoBottomListener photoBottomListener) {
        this.photoBottomListener = photoBottomListener;
    }
}
