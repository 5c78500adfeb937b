/*
 * Checks that a proposed mesh name and passphrase are not already in use, then creates the mesh as
 * the current local place. startAdd stores the name, passphrase and listener in fields and asks
 * the Tuya cloud for the user's homes. If that query succeeds, the home names are checked. If it
 * fails and GlobalBean.offLineMode is set, the places saved locally for the current user are
 * checked instead. With no clash, createLocalMesh saves a new PlaceEntity, makes it the current
 * place and reports success through the base manager.
 */
package com.galnorex.mesh.managers.add.mesh;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.SigMeshBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MeshAddManager extends RxBusBaseManager {
    /**
     * Set by startAdd and read later by the callbacks, so one instance should run one add at a
     * time.
     */
    private String meshName, meshPwd;

    /**
     * The listener is stored on the inherited field, so the base class's onSuccess and onFail can
     * reach it when the asynchronous chain ends.
     */
    public void startAdd(String meshName, String meshPwd, OperationListener listener) {
        this.meshName = meshName;
        this.meshPwd = meshPwd;
        this.listener = listener;
        requestGetHomeBeanList();
    }


    /**
     * Entry point of the chain: a successful query goes on to compareNamePwdByCloud, and an error
     * may fall back to the local check.
     */
    private void requestGetHomeBeanList() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> list) {
                Log.e(TAG, "onSuccess: 请求HomeList成功");
                compareNamePwdByCloud(list);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求HomeList失败， error" + errorMsg);
                // Only offline mode may go on without the cloud list. Otherwise the error code and
                // message from the SDK are passed straight to the caller.
                if (GlobalBean.offLineMode) {
                    compareNamePwdByLocal();
                } else {
                    // The qualified super call lets this anonymous callback invoke the base-class
                    // onFail of the enclosing manager.
                    MeshAddManager.super.onFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Runs the Room query on the io scheduler and checks the results on the main thread. The
     * subscription is added through addDispose so the base manager can dispose of it.
     */
    private void compareNamePwdByLocal() {
        addDispose(PlaceRepository.getInstance().getPlaceByUid(App.get().getCurrentUser().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(meshs -> {
                    boolean isAddMesh = true;
                    for (PlaceEntity place : meshs) {
                        // The first place that clashes stops the loop. A matching name is reported
                        // with already_exists and a matching passphrase with mesh_already_exist,
                        // both under the code MESH_NAME_EXIST.
                        if (place.getName().equals(meshName)) {
                            MeshAddManager.super.onFail("MESH_NAME_EXIST", App.get().getString(R.string.already_exists));
                            isAddMesh = false;
                            break;
                        } else if (place.getPassphrase().equals(meshPwd)) {
                            MeshAddManager.super.onFail("MESH_NAME_EXIST", App.get().getString(R.string.mesh_already_exist));
                            isAddMesh = false;
                            break;
                        }
                    }
                    if (isAddMesh) {
                        createLocalMesh();
                    }
                }));

    }

    /**
     * Cloud home names hold the name and passphrase joined by "+". For example, "Kitchen+1234"
     * splits into ["Kitchen", "1234"], so meshName "Kitchen" fails as an existing name, and
     * meshPwd "1234" fails as an existing passphrase.
     */
    private void compareNamePwdByCloud(List<HomeBean> list) {
        boolean isAddMesh = true;
        for (HomeBean bean : list) {
            // 云端Home名称格式为 "名称+密码"
            String[] split = bean.getName().split("\\+");
            if (split[0].equals(meshName)) {
                MeshAddManager.super.onFail("MESH_NAME_EXIST", App.get().getString(R.string.already_exists));
                isAddMesh = false;
                break;
            } else if (split.length > 1 && split[1].equals(meshPwd)) {
                MeshAddManager.super.onFail("MESH_NAME_EXIST", App.get().getString(R.string.mesh_already_exist));
                isAddMesh = false;
                break;
            }
        }
        if (isAddMesh) {
            createLocalMesh();
        }
    }

    /**
     * Builds the cloud home name as meshName + "+" + meshPwd, the same form that
     * compareNamePwdByCloud splits. On success it goes on to create a sig mesh in that home and
     * then the local place.
     */
    private void createTuyaHome() {
        ArrayList<String> rooms = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer().append(meshName).append("+").append(meshPwd);
        TuyaHomeSdk.getHomeManagerInstance().createHome(stringBuffer.toString(), 0, 0, "", rooms, new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "onSuccess: 创建TuyaHome成功");
                // The new home's id and bean are stored in NortazoManager's static fields. Other
                // managers, such as the room add managers, read homeID from there to fetch home
                // details.
                NortazoManager.homeID = bean.getHomeId();
                NortazoManager.homeBean = bean;
                createTuyaSigMesh(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 创建TuyaHome失败" + errorMsg);
                MeshAddManager.super.onFail(errorCode, errorMsg);
            }
        });
    }

    private void createTuyaSigMesh(HomeBean bean) {
        TuyaHomeSdk.newHomeInstance(bean.getHomeId()).createSigMesh(new ITuyaResultCallback<SigMeshBean>() {
            @Override
            public void onSuccess(SigMeshBean sigMeshBean) {
                Log.e(TAG, "onSuccess: 创建sigMesh成功");
                // The sig mesh bean is stored before the local place is created, so it is already
                // in place when the success callback runs.
                NortazoManager.sigMeshBean = sigMeshBean;
                createLocalMesh();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Log.e(TAG, "onError: 创建sigMesh失败： " + errorMessage);
                MeshAddManager.super.onFail(errorCode, errorMessage);
            }
        });

    }

    /**
     * The new place is marked as the current network and as offline mode, and it belongs to the
     * current user's uid.
     */
    private void createLocalMesh() {
        PlaceEntity placeEntity = new PlaceEntity();
        placeEntity.setUid(App.get().getCurrentUser().getUid());
        placeEntity.setName(meshName);
        placeEntity.setPassphrase(meshPwd);
        placeEntity.setIsCurrentNetwork(true);
        placeEntity.setOffLineMode(true);
        // The previous current place loses its current flag. Its save runs on io without a result
        // handler, separate from the save of the new place below.
        if (App.get().getCurrentPlace() != null) {
            App.get().getCurrentPlace().setIsCurrentNetwork(false);
            addDispose(PlaceRepository.getInstance().createOrUpdate(App.get().getCurrentPlace())
                    .subscribeOn(Schedulers.io())
                    .subscribe());
            Log.e(TAG, "createLocalMesh: 把旧的MESH置为false选择状态");
        }
        addDispose(PlaceRepository.getInstance().createOrUpdate(placeEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(place -> {
                    // After the new place is saved, it becomes the app's current place. BLE mesh
                    // code is notified, and the mesh library gets the saved passphrase before
                    // success is reported.
                    App.get().setCurrentPlace(place);
                    BleMeshManager.getInstance().notifyPlace();
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(place.getPassphrase());
                    GlobalBean.offLineMode = true;
                    Log.e(TAG, "createLocalMesh: 本地新建MESH成功");
                    MeshAddManager.super.onSuccess();
                }));

    }
}
