/*
 * Prepares the app to work on a chosen place, either straight from local data or after matching
 * the place to a cloud home. startDrop stores the place, its name, its passphrase and the listener
 * in inherited fields. Offline places go directly to initLocalMesh; other places query the user's
 * home list, pick the home named after the place, fetch that home's details, and copy them into
 * NortazoManager's static fields before calling initLocalMesh. Any cloud error, or a place with no
 * matching home, goes to onFail.
 */
package com.galnorex.mesh.managers.drop;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.List;

public class DropDownDataManager extends BaseManager {
    private NortazoDataBean nortazoDataBean = new NortazoDataBean();


    public DropDownDataManager(Activity context) {
        super(context);
    }

    /**
     * This must run first, because the later callbacks read placeEntity and the name and
     * passphrase stored here; a second call made before the first finishes overwrites them.
     */
    public void startDrop(PlaceEntity place, UploadListener listener) {
        placeEntity = place;
        this.listener = listener;
        localMeshName = place.getName();
        localMeshPwd = place.getPassphrase();
        if (place.isOffLineMode()) {
            initLocalMesh();
        } else {
            requestGetHomeBeanList();
        }
    }

    public void startDropFirst(UploadListener listener) {


    }


    /**
     * 获取当前用户的Home列表, 然后和local比对
     */
    private void requestGetHomeBeanList() {

        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                compareLocalWithCloud(homeBeans);
            }

            @Override
            public void onError(String errorCode, String error) {
                onFail(errorCode, error);
            }
        });
    }

    /**
     * 下拉localMesh时与云端比对
     */
    private void compareLocalWithCloud(List<HomeBean> homeBeans) {
        // Example: a place named Home with passphrase abc matches only a cloud home named exactly
        // Home+abc; the first matching home wins, and an empty list falls straight through to
        // onFail.
        StringBuffer sb = new StringBuffer();
        sb.append(localMeshName);
        sb.append("+");
        sb.append(localMeshPwd);
        for (HomeBean home : homeBeans) {
            if (home.getName().equals(sb.toString())) {
                requestDeviceListInit(home);
                return;
            }
        }
        onFail("", "No cloud home matches this place");
    }

    /**
     * 请求当前mesh的信息
     */
    private void requestDeviceListInit(HomeBean homeBean) {
        Log.e(TAG, "requestDeviceListInit: init开始请求HomeList");
        // Details are requested for the matched home.
        TuyaHomeSdk.newHomeInstance(homeBean.getHomeId()).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // The home is stored before initNortazoManagerValue is called, because that method
                // reads it.
                baseCurrentHomeBean = bean;
                Log.e(TAG, "onSuccess: init开始请求HomeList 成功");
                initNortazoManagerValue();
                initLocalMesh();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求HomeList失败, msg = " + errorMsg);
                onFail(errorCode, errorMsg);
            }
        });

    }

    private void initNortazoManagerValue() {
        NortazoManager.homeID = baseCurrentHomeBean.getHomeId();
        NortazoManager.homeBean = baseCurrentHomeBean;
    }

    private void initLocalMesh() {

        // Both the offline and the cloud path end here, so success is reported only after the
        // place and passphrase have been applied.
        App.get().setCurrentPlace(placeEntity);
        MeshLibraryManager.getInstance().setNetworkPassPhrase(placeEntity.getPassphrase());
        BleMeshManager.getInstance().notifyPlace();

        super.onSuccess();
    }


}
