/*
 * Checks a gateway's firmware through the Tuya home SDK and runs its over-the-air upgrade,
 * reporting to an IGetOtaInfoCallback and an OnGatewayUpdateListener. requestUpdateInfo stores the
 * device ID and callback and loads the home's device list. Only if the ID is in that list does it
 * create a fresh ITuyaOta and ask for upgrade info, with a 15 s timeout. initListener and startOTa
 * then act on that ITuyaOta. Near the end of progress the manager polls upgrade info to decide the
 * result, and a pair of flags lets through only the first success or failure of each run.
 */
package com.galnorex.mesh.utils.firmwareupdate;

import android.os.Handler;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.OTAErrorMessageBean;

import java.util.List;

public class GatewayOtaManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the unknown-version resource string until a type-0 entry is read from upgrade info.
     */
    private String currentVersion = App.get().getApplicationContext().getString(R.string.unknown);
    private ITuyaOta iTuyaOta;
    private OnGatewayUpdateListener listener;
    /**
     * Stays empty until requestUpdateInfo, and an empty ID never matches a device, so the lookup
     * reports that the device does not exist.
     */
    private String mDevId = "";

    public String getCurrentVersion() {
        return currentVersion;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    /**
     * Set from the first type-0 entry of the latest info request; startUpdate clears it and
     * flagGatewayFound before each request.
     */
    boolean isNeedUpdate = false;
    boolean flagGatewayFound = false;
    /**
     * Whichever of onSuccess or onFailure runs first sets its flag, and after that the listener
     * hears no result until the next startOTa.
     */
    boolean isProcessSuccess = false;
    boolean isProcessFail = false;

    /**
     * Loads the home named by NortazoManager.homeID; a failed load goes to the private onFailure,
     * so it reaches the OnGatewayUpdateListener, not the info callback.
     */
    private void requestHomeAllDeviceList() {
        Log.e(TAG, "开始请求HomeList ");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Log.e(TAG, "开始请求HomeList 成功 = " + bean.getDeviceList().size());
                judgeCloudIsExist(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "开始请求HomeList 失败 = " + errorMsg);
                onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Compares mDevId with each device ID in the home, skipping null IDs. A match starts the info
     * request and arms the timeout; no match reports code "10000" to the info callback.
     */
    private void judgeCloudIsExist(HomeBean bean) {
        boolean isExist = false;
        for (DeviceBean deviceBean : bean.getDeviceList()) {
            if (deviceBean.getDevId() != null && !mDevId.isEmpty() && deviceBean.getDevId().equals(mDevId)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            Log.e(TAG, "设备存在，开始请求更新信息");
            startUpdate(mDevId, callback);
            // Either result of getOtaInfo removes this runnable, so the timeout fires only if
            // neither arrives within 15000 ms.
            handler.postDelayed(checkUpdateInfoRunnable, 15000);
        } else {
            Log.e(TAG, "设备不存在，返回onFailure");
            if (callback != null) {
                callback.onFailure("10000", App.get().getApplicationContext().getString(R.string.callback_fail_cloud_device_not_exist));
            }
        }
    }

    private IGetOtaInfoCallback callback;

    /**
     * Must run before initListener and startOTa, because the device lookup it starts is what
     * creates the ITuyaOta they use.
     */
    public void requestUpdateInfo(String devId, IGetOtaInfoCallback callback) {
        this.mDevId = devId;
        this.callback = callback;
        requestHomeAllDeviceList();
    }

    /**
     * Destroys any earlier ITuyaOta before creating a new one, so a listener set on the old
     * instance is lost and initListener has to be called again afterwards.
     */
    private void startUpdate(String devId, IGetOtaInfoCallback callback) {
        flagGatewayFound = false;
        isNeedUpdate = false;
        if (iTuyaOta != null) {
            iTuyaOta.onDestroy();
        }
        iTuyaOta = TuyaHomeSdk.newOTAInstance(devId);
        iTuyaOta.getOtaInfo(new IGetOtaInfoCallback() {
            @Override
            public void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans) {
                handler.removeCallbacks(checkUpdateInfoRunnable);
                // Only the first type-0 entry sets flagGatewayFound, currentVersion and
                // isNeedUpdate, while the callback still receives the whole list.
                for (UpgradeInfoBean bean : upgradeInfoBeans) {
                    if (bean.getType() != 0) {// 判断此固件是属于网关还是子设备，如果是子设备，continue下一次循环
                        continue;
                    }
                    flagGatewayFound = true;
                    currentVersion = bean.getCurrentVersion();
                    if (bean.getUpgradeStatus() == 1) {// 升级状态 0：不需要升级，1：需要升级
                        isNeedUpdate = true;
                    }
                    Log.e("请求更新info成功", bean.getCurrentVersion() + " / version = " + bean.getVersion());
                    Log.e(TAG, "bean.getVersion() = " + bean.getVersion());
                    Log.e(TAG, "bean.getUpgradeStatus() = " + bean.getUpgradeStatus());
                    Log.e(TAG, "bean.getTimeout() = " + bean.getTimeout());
                    Log.e(TAG, "bean.getUpgradeType() = " + bean.getUpgradeType());
                    Log.e(TAG, "bean.getType() = " + bean.getType());
                    Log.e(TAG, "bean.getTypeDesc() = " + bean.getTypeDesc());
                    Log.e(TAG, "bean.getLastUpgradeTime() = " + bean.getLastUpgradeTime());
                    Log.e(TAG, "bean.getDesc() = " + bean.getDesc());
                    break;
                }
                if (callback != null) {
                    callback.onSuccess(upgradeInfoBeans);
                }
            }

            @Override
            public void onFailure(String code, String error) {
                handler.removeCallbacks(checkUpdateInfoRunnable);
                Log.e("请求更新info失败, error = ", error);
                if (callback != null) {
                    callback.onFailure(code, error);
                }
            }
        });
    }

    /**
     * The listener is always stored, but the SDK listener is attached only if an ITuyaOta already
     * exists.
     */
    public void initListener(OnGatewayUpdateListener listener) {
        this.listener = listener;
        setOtaListener();
    }

    private void setOtaListener() {
        if (iTuyaOta != null) {
            iTuyaOta.setOtaListener(new IOtaListener() {
                @Override
                public void onSuccess(int otaType) {
                    Log.e(TAG, "更新成功 otaType = " + otaType);
                    GatewayOtaManager.this.onSuccess();
                }

                @Override
                public void onFailure(int otaType, String code, String error) {
                    Log.e(TAG, "更新失败 code = " + code + " /error = " + error);
                    GatewayOtaManager.this.onFailure(code, error);
                }

                @Override
                public void onFailureWithText(int otaType, String code, OTAErrorMessageBean messageBean) {

                }

                @Override
                public void onProgress(int otaType, int progress) {
                    if (GatewayOtaManager.this.listener != null) {
                        GatewayOtaManager.this.listener.onProgress(progress);
                    }
                    // Each progress value of 98, 99 or 100 schedules checkUpgradeResult 15 s
                    // later, so the outcome is also decided by polling the upgrade status.
                    if (progress > 97) {
                        handler.postDelayed(checkSuccessRunnable, 15000);
                    }
                }

                @Override
                public void onStatusChanged(int otaStatus, int otaType) {

                }

                @Override
                public void onTimeout(int otaType) {

                }
            });
        }
    }

    /**
     * First result wins: for example, an SDK onSuccess that arrives after checkUpgradeResult has
     * already reported failure is dropped.
     */
    private void onSuccess() {
        if (isProcessSuccess || isProcessFail) return;
        isProcessSuccess = true;
        if (GatewayOtaManager.this.listener != null) {
            GatewayOtaManager.this.listener.onSuccess();
        }
    }

    /**
     * Shares the once-per-run guard with success; both flags are reset by startOTa.
     */
    private void onFailure(String code, String error) {
        if (isProcessSuccess || isProcessFail) return;
        isProcessFail = true;
        if (GatewayOtaManager.this.listener != null) {
            GatewayOtaManager.this.listener.onFail(code, error);
        }
    }

    /**
     * The no-argument constructor binds this Handler to the looper of the thread that builds the
     * manager, and every delayed check runs there.
     */
    private Handler handler = new Handler();
    /**
     * Reports the timeout to the info callback with an empty code; only judgeCloudIsExist posts
     * it.
     */
    private Runnable checkUpdateInfoRunnable = () -> {
        Log.e(TAG, "请求更新信息超时");
        if (callback != null) {
            callback.onFailure("", App.get().getApplicationContext().getString(R.string.callback_fail_request_ota_timeout));
        }
    };

    private Runnable checkSuccessRunnable = () -> {
        checkUpgradeResult();
    };


    /**
     * Creates an ITuyaOta from mDevId if none exists, then reads the first type-0 entry. Status 0
     * reports success, 1 reports failure with the literal strings "code" and "error", and 2 polls
     * again in 10 s. Any other status only logs.
     */
    private void checkUpgradeResult() {
        if (iTuyaOta == null) {
            iTuyaOta = TuyaHomeSdk.newOTAInstance(mDevId);
        }
        iTuyaOta.getOtaInfo(new IGetOtaInfoCallback() {
            @Override
            public void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans) {
                for (UpgradeInfoBean bean : upgradeInfoBeans) {
                    if (bean.getType() != 0) {// 判断此固件是属于网关还是子设备，如果是子设备，continue下一次循环
                        continue;
                    }
                    currentVersion = bean.getCurrentVersion();
                    if (bean.getUpgradeStatus() == 0) {
                        GatewayOtaManager.this.onSuccess();
                    } else if (bean.getUpgradeStatus() == 2) {
                        handler.postDelayed(checkSuccessRunnable, 10000);
                    } else if (bean.getUpgradeStatus() == 1) {
                        GatewayOtaManager.this.onFailure("code", "error");
                    }
                    Log.e("请求更新info成功", bean.getCurrentVersion() + " / version = " + bean.getVersion());
                    Log.e(TAG, "bean.getVersion() = " + bean.getVersion());
                    Log.e(TAG, "bean.getUpgradeStatus() = " + bean.getUpgradeStatus());
                    Log.e(TAG, "bean.getTimeout() = " + bean.getTimeout());
                    Log.e(TAG, "bean.getUpgradeType() = " + bean.getUpgradeType());
                    Log.e(TAG, "bean.getType() = " + bean.getType());
                    Log.e(TAG, "bean.getTypeDesc() = " + bean.getTypeDesc());
                    Log.e(TAG, "bean.getLastUpgradeTime() = " + bean.getLastUpgradeTime());
                    Log.e(TAG, "bean.getDesc() = " + bean.getDesc());
                    break;
                }
            }

            @Override
            public void onFailure(String code, String error) {
                Log.e("请求更新info失败, error = ", error);
                // Retry a few times before reporting the failure
                if (checkVersionCount++ < 3) {
                    checkUpgradeResult();
                } else {
                    GatewayOtaManager.this.onFailure(code, error);
                }
            }
        });
    }

    private int checkVersionCount = 0;

    /**
     * Clears the per-run flags and the retry count, then starts the SDK upgrade; with no ITuyaOta
     * it does nothing, so requestUpdateInfo must have found the device first.
     */
    public void startOTa() {
        isProcessSuccess = false;
        isProcessFail = false;
        checkVersionCount = 0;
        if (iTuyaOta != null) {
            iTuyaOta.startOta();
        }
    }

    /**
     * Cancels any pending timeout or result check, then releases the SDK instance.
     */
    public void onDestroy() {
        handler.removeCallbacks(checkUpdateInfoRunnable);
        handler.removeCallbacks(checkSuccessRunnable);
        if (iTuyaOta != null) {
            iTuyaOta.onDestroy();
        }
    }
}
