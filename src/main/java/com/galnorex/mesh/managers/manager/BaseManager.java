/*
 * Shared base for managers that run a chain of asynchronous cloud requests for the mesh gateway
 * and report one result to an UploadListener. The constructor binds a device handle to the gateway
 * when one is known and derives the local mesh name and password from the current place.
 * Subclasses set listener, start their requests, register subscriptions through addDispose, and
 * end a chain with onSuccess or onFail. Both release the subscriptions, notify the listener and
 * close the loading dialog. The gateway listener watches for one data point key, set through
 * setDeviceCommand.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseManager {
    protected final String TAG = this.getClass().getSimpleName();
    protected Activity activity;
    protected UploadListener listener;
    /**
     * Handle on the gateway device. It stays null when no gateway bean was known at construction,
     * and the methods here that use it check for that.
     */
    protected ITuyaDevice mTuyaDevice;
    //防止Loading 重复弹出
    private ProgressTipDialog progressTipDialog;
    private ConfirmDialog confirmDialog;
    protected CompositeDisposable compositeDisposable;
    protected PlaceEntity placeEntity;
    protected GroupEntity groupEntity;
    protected RoomEntity roomEntity;
    protected DeviceEntity deviceEntity;
    protected TimerEntity timerEntity;
    protected SceneEntity sceneEntity;
    protected ScheduleEntity scheduleEntity;

    protected List<PlaceEntity> placeEntities = new ArrayList<>();
    protected List<DeviceEntity> deviceEntities = new ArrayList<>();
    protected List<GroupEntity> groupEntities = new ArrayList<>();
    protected List<RoomEntity> roomEntities = new ArrayList<>();
    protected List<TimerEntity> timerEntities = new ArrayList<>();
    protected List<SceneEntity> sceneEntities = new ArrayList<>();
    protected List<ScheduleEntity> scheduleEntities = new ArrayList<>();

    //监听的指令
    private String deviceCommand;
    /**
     * Set by registerListener so that unRegisterListener only unregisters after a registration was
     * attempted.
     */
    private boolean isRegister = false;
    /**
     * Becomes true when a gateway update carries the watched command key; after that, further
     * updates are ignored.
     */
    private boolean isReceiveCommand = false;
    /**
     * Built in the constructor as place name, '+', passphrase: name Office and passphrase abc give
     * Office+abc. Stays empty when there is no current place.
     */
    protected String localMeshName = "";
    protected String localMeshPwd = "";

    /**
     * Queue consumed front to back by disableAllScenes.
     */
    protected List<SceneBean> disableSceneBeans = new ArrayList<>();
    protected HomeBean baseCurrentHomeBean = new HomeBean();

    public BaseManager(Activity activity) {
        this.activity = activity;
        if (NortazoManager.gatewayBean != null)
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(NortazoManager.gatewayBean.getDevId());
        if (App.get().getCurrentPlace() != null){
            localMeshName = new StringBuffer().append(App.get().getCurrentPlace().getName()).append("+").append(App.get().getCurrentPlace().getPassphrase()).toString();
            localMeshPwd = App.get().getCurrentPlace().getPassphrase();
        }
    }

    public void setDeviceCommand(String deviceCommand) {
        this.deviceCommand = deviceCommand;
    }

    protected void unRegisterListener(){
        if (isRegister && mTuyaDevice != null)
            mTuyaDevice.unRegisterDevListener();
    }

    protected void registerListener(){
        // The flag is set before the null check, so it is true even when no device listener could
        // be registered.
        isRegister = true;
        if (mTuyaDevice == null)
            return;
        mTuyaDevice.registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
                System.out.println("103接收 onDpUpdate = " + devId +" / dpStr = "+dpStr);
                if (isReceiveCommand)
                    return;
                // Only updates from the gateway whose text contains the watched key are parsed.
                // setDeviceCommand must have been called first, since contains needs a non-null
                // argument. The text test is a substring match, so getString can still throw when
                // the key is not a top-level field; that is caught below and leaves the flag
                // unset.
                if (devId != null && devId.equals(NortazoManager.gatewayBean.getDevId()) && dpStr != null && dpStr.contains(deviceCommand)){
                    try {
                        JSONObject jsonObject = new JSONObject(dpStr);
                        String parentCommand = jsonObject.getString(deviceCommand);
                        if (parentCommand != null){
                            //如果获取到了这条父命令，就标识完成了
                            isReceiveCommand = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRemoved(String devId) {
                System.out.println("103接收 onRemoved = "+devId);
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                System.out.println("103接收 onStatusChanged = "+online);
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
                System.out.println("103接收 onNetworkStatusChanged = "+devId);
            }

            @Override
            public void onDevInfoUpdate(String devId) {
                System.out.println("103接收 onDevInfoUpdate = "+devId);
            }
        });
    }

    protected void addDispose(Disposable disponse) {
        // Created lazily because unDispose drops the container, so the manager can take new
        // subscriptions after a run ends.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disponse);
    }

    protected void unDispose() {
        if (compositeDisposable != null) {
            // Clearing disposes every added subscription; nulling makes the next addDispose start
            // a fresh container.
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }

    /**
     * 请求成功
     */
    protected void onSuccess() {
        System.out.println("父类 onSuccess");
        unDispose();
        if (listener != null) {
            listener.onSuccess();
        }
        dismissLoading();
    }

    /**
     * 请求失败
     */
    protected void onFail(String errorCode, String errorMsg) {
        unDispose();
        // Makes the message end with punctuation before the retry text is added. For example,
        // 'Timeout' becomes 'Timeout.' plus the localized retry string, while 'Timeout,' is kept
        // as is. errorMsg must be non-null.
        if (!errorMsg.endsWith(".") && !errorMsg.endsWith("。") && !errorMsg.endsWith(",") && !errorMsg.endsWith("，")) {
            errorMsg = errorMsg + ".";
        }
        errorMsg += App.get().getString(R.string.please_try_again);
        if (listener != null) {
            listener.onFail(errorCode, errorMsg);
        }
        dismissLoading();
    }

    protected void showLoading() {
        if (activity != null) {
            // Dialog work is posted to the UI thread so that SDK callbacks can call this. The
            // existing dialog is reused, so repeated calls do not stack dialogs.
            activity.runOnUiThread(() -> {
                if (progressTipDialog == null) {
                    progressTipDialog = new ProgressTipDialog(activity);
                }
                progressTipDialog.show();
            });
        }
    }

    protected void dismissLoading() {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (progressTipDialog != null && progressTipDialog.isShowing()) {
                    progressTipDialog.dismiss();
                    // Dropping the reference makes the next showLoading build a new dialog.
                    progressTipDialog = null;
                }
            });
        }
    }

    protected void showDialog(String errorMsg){
        if (activity != null) {
            activity.runOnUiThread(() -> {
                StringBuffer shpwoMsg = new StringBuffer();
                shpwoMsg.append(activity.getString(R.string.tuya_request_fail));
                shpwoMsg.append(errorMsg);
                // Only the first message is shown. While confirmDialog is showing, later calls
                // are ignored until it is closed. Cancel is disabled, so only confirm
                // closes it.
                if (confirmDialog == null || !confirmDialog.isShowing()) {
                    confirmDialog = new ConfirmDialog(activity);
                    confirmDialog.show();
                    confirmDialog.setConfirmTitle(shpwoMsg.toString());
                    confirmDialog.setCancelEnabled(false);
                }
            });
        }
    }

    private void dismissDialog(){
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                    // Cleared so that showDialog finds no dialog and creates a new one.
                    confirmDialog = null;
                }
            });
        }
    }


    //-------------------------------------------场景相关--------------------------------------------
    /**
     * 逐个禁用场景
     */
    protected void disableAllScenes(){
        // Disables one scene per call and recurses from the success callback, so requests run
        // strictly one after another. For example, three queued scenes give three requests and
        // then onSuccess. The first error ends the chain with onFail and leaves the remaining
        // scenes in the list. An empty list goes straight to onSuccess.
        if (disableSceneBeans.size() > 0){
            SceneBean sceneBean = disableSceneBeans.remove(0);
            TuyaHomeSdk.newSceneInstance(sceneBean.getId()).disableScene(sceneBean.getId(), new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    System.out.println("Disable场景失败 error = " + errorMessage);
                    onFail(errorCode,errorMessage);
                }

                @Override
                public void onSuccess() {
                    System.out.println("Disable场景成功");
                    disableAllScenes();
                }
            });
        }else {
            onSuccess();
        }
    }

    /**
     * 是否离线模式
     */
    protected boolean isOffLine(){
       // Reads a global flag; this class never changes it.
       return GlobalBean.offLineMode;
    }
}
