/*
 * Test screen that shows the activity_talk layout and uses the Tuya home SDK to fetch the home
 * identified by NortazoManager.homeID. From that home it loads into an ImageView the icon of the
 * first group whose icon URL contains private. Glide loads that URL as a bitmap and logs its width
 * and height when it is ready. clickAllOn wires the fetch to the allOnTv view.
 */
package com.galnorex.mesh.ui.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import au.com.nortazo.www.NortazoManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galnorex.mesh.base.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.GroupBean;

public class OtauTest2Activity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private ImageView mIv_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galnorex.ble.R.layout.activity_talk);
    }


    private void requestHomeAllDeviceList() {
        Log.e(TAG, "开始请求HomeList ");

        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                // Logs the device count, but the search below walks the group list instead.
                Log.e(TAG, "开始请求HomeList 成功 = " + homeBean.getDeviceList().size());
                for (GroupBean deviceBean : homeBean.getGroupList()) {
                    // Stops at the first match; if no group icon URL contains private, nothing is
                    // loaded.
                    if (deviceBean.getIconUrl().contains("private")) {
                        showPic(deviceBean.getIconUrl());
                        break;
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "开始请求HomeList 失败 = " + errorMsg);
            }
        });
    }

    private void showPic(String url) {
        Log.e(TAG, url);
        // fitCenter scales the image to fit inside the view, and DiskCacheStrategy.ALL keeps both
        // the source data and the transformed bitmap in the disk cache.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e(TAG + "width = ", "" + resource.getWidth());
                        Log.e(TAG + "height = ", "" + resource.getHeight());
                        return false;
                    }
                })
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIv_img);

    }

    private void clickAllOn() {
        findViewById(com.galnorex.ble.R.id.allOnTv).setOnClickListener((v) -> {
            requestHomeAllDeviceList();

        });
    }


}
