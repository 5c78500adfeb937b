/*
 * Turns a timer on or off across the devices it controls, updating the matching cloud scene when
 * online and sending mesh commands when needed. startEnable loads the target devices, either
 * linked directly or gathered through the timer's groups. Offline runs go straight to mesh
 * commands; online runs first rewrite and save the cloud scene whose name matches the timer. With
 * a gateway that cloud update alone decides the outcome; without one, ordinary devices are sent
 * commands first and multi-channel ones after, each batch's countdown stretched by the time the
 * earlier step took. onLocalResult then saves the timer or reverts the cloud scene, and reports
 * the success and fail lists to the listener.
 */
package com.galnorex.mesh.managers.edit.timer;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.edit.timer.group.TimerEnableDeviceMulSendCommandManager;
import com.galnorex.mesh.managers.edit.timer.group.TimerEnableDeviceNorSendCommandManager;
import com.galnorex.mesh.managers.edit.timer.group.TimerEnableGroupMulSendCommandManager;
import com.galnorex.mesh.managers.edit.timer.group.TimerEnableGroupNorSendCommandManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.manager.ConditionManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one enable/disable run: the lists and timing fields below fill up during the
 * run and this class never clears them, so calling startEnable again on the same instance adds to
 * them.
 */
public class TimerEnableManager extends RxBusBaseManager {
    private TimerEntity timerEntity;
    /**
     * Devices the run targets; filled on the io thread in initNeedEnableList and read by every
     * later step, including the cloud paths that mark all of them failed or succeeded at once.
     */
    private List<DeviceEntity> needEnableList = new ArrayList<>();
    private HaveProgressAndResultListener listener;
    private boolean isEnable;
    private GroupEntity groupEntity;

    private List<DeviceEntity> mFailList = new ArrayList<>();
    private List<DeviceEntity> mSuccessList = new ArrayList<>();
    /**
     * True when the timer links devices directly; set false only when devices were gathered
     * through groups, which is also when groupEntity gets assigned, so the group managers can read
     * its gid.
     */
    private boolean isDeviceType = true;
    /**
     * Read when startEnable runs, so setIsGatewayType must be called before it to take effect.
     */
    private boolean isGatewayType = false;
    /**
     * Scene matched by timer name; stays null when no scene was found, which makes
     * resumeCloudEnableStatus skip the revert.
     */
    private SceneBean mSceneBean = null;
    /**
     * Set only by a failed modifyScene call and passed unchanged to the listener's onResult.
     */
    private String errCode = "";
    private String errMsg = "";

    /**
     * Start (A) and end (B) stamps, in milliseconds, of the last cloud update or command batch;
     * the next batch adds B minus A, in whole seconds, to the countdown.
     */
    private long actionATime = 0;
    private long actionBTime = 0;


    /**
     * Entry point: stores the arguments and starts loading devices; the outcome arrives later
     * through the listener callbacks, not as a return value.
     */
    public void startEnable(TimerEntity timerEntity, boolean isEnable, HaveProgressAndResultListener listener) {
        this.listener = listener;
        this.timerEntity = timerEntity;
        this.isEnable = isEnable;
        Log.e(TAG, "startEnable: 是否需要使能 = " + isEnable);
        initNeedEnableList(isGatewayType);
    }

    public void setIsGatewayType(boolean isGatewayType) {
        this.isGatewayType = isGatewayType;
    }

    private void initNeedEnableList(boolean isGatewayType) {
        addDispose(DeviceRepository.getInstance().getByTimerId(timerEntity.getTid())
                .subscribeOn(Schedulers.io())
                .doOnNext(deviceEntities -> {
                    // A timer linked to devices is handled per device; only when none are linked
                    // does it fall back to the devices of its groups.
                    if (deviceEntities.size() > 0) {
                        isDeviceType = true;
                        needEnableList.addAll(deviceEntities);
                    } else {
                        //如果设备列表为空，则直接获取group的所有设备，以便修改除group Timer
                        List<GroupEntity> groupEntityList = GroupRepository.getInstance().getByTimerIdSynchronized(timerEntity.getTid());
                        // Devices from every linked group are merged, but only the first group's
                        // gid is used when sending group commands.
                        for (GroupEntity groupEntity : groupEntityList) {
                            isDeviceType = false;
                            ArrayList<DeviceEntity> deviceEntityList = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                            needEnableList.addAll(deviceEntityList);
                        }
                        if (groupEntityList.size() > 0) {
                            this.groupEntity = groupEntityList.get(0);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    // Runs on the main thread once the list is built. With a gateway the cloud
                    // scene is always updated; without one, offline goes straight to mesh commands
                    // and online updates the cloud first.
                    if (isGatewayType) {
                        requestCloudSceneList(true);
                    } else {
                        if (isOffLine()) {
                            pureLocalLogicEntry();
                        } else {
                            requestCloudSceneList(false);
                        }
                    }

                }));
    }

    /**
     * Splits targets by product type and sends the two batches one after the other, so the
     * multi-channel batch waits for the ordinary batch's onResult.
     */
    private void pureLocalLogicEntry() {
        List<DeviceEntity> normalTemp = new ArrayList<>();
        List<DeviceEntity> mulTemp = new ArrayList<>();
        for (DeviceEntity deviceEntity : needEnableList) {
            ProductType type = ProductType.getByName(deviceEntity.getHardwareName());
            if (type == ProductType.FAN
                    || type == ProductType.PPT
                    || isT3DimerSwitch(deviceEntity)) {
                //FAN , PTT , T3 Dimmer Switch
                //多通道设备
                mulTemp.add(deviceEntity);
            } else {
                //普通设备
                normalTemp.add(deviceEntity);
            }
        }
        // Online runs already recorded the start time in modifySceneBeanDp100; offline runs record
        // it here so the multi-channel result can write it back.
        if (isOffLine()) {
            setLastStartTime();
        }
        //发送普通设备select/reserve指令
        if (normalTemp.size() > 0) {
            Log.e(TAG, "" + normalTemp.size() + " , 普通开始发送指令...");
            //计算发指令的时间间隔
            int deltaSecond = 0;
            // Example: A = 20000 ms and B = 23500 ms give 3 s, negated to -3, so a 60 s countdown
            // is sent as 63 s. Without a completed earlier step the countdown is sent unchanged.
            if (actionATime != 0 && actionBTime != 0 && actionBTime > actionATime) {
                deltaSecond = (int) ((actionBTime - actionATime) / 1000);
                deltaSecond = 0 - deltaSecond;
            }
            // Marks the start of this batch so the multi-channel batch can measure how long it
            // took.
            setActionA();
            if (isDeviceType) {
                // The device and group managers differ only in the gid argument; both report
                // per-device progress into the shared lists.
                new TimerEnableDeviceNorSendCommandManager().startEnableDisable(timerEntity, timerEntity.getCountdownTime() - deltaSecond,normalTemp, isEnable, new HaveProgressAndResultListener() {
                    @Override
                    public void onSuccessProgress(DeviceEntity newEntity) {
                        Log.e(TAG, "onSuccessProgress: 普通设备成功 = " + newEntity.getName());
                        onLocalSuccessProgress(newEntity);
                    }

                    @Override
                    public void onFailProgress(DeviceEntity newEntity) {
                        Log.e(TAG, "" + newEntity.getName());
                        onLocalFailProgress(newEntity);
                    }

                    @Override
                    public void onResult(String errCode, String errMsg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                        Log.e(TAG, "" + failList.size());
                        // Closes this batch's timing before the multi-channel batch computes its
                        // own delta.
                        setActionB();
                        if (mulTemp.size() > 0) {
                            processMultiDevicesCommandSend(mulTemp);
                        } else {
                            onLocalResult();
                        }
                    }
                });
            } else {
                // groupEntity is non-null here, because isDeviceType is false only after at least
                // one group was found.
                new TimerEnableGroupNorSendCommandManager().startEnableDisable(timerEntity, groupEntity.getGid(),timerEntity.getCountdownTime() - deltaSecond, normalTemp, isEnable, new HaveProgressAndResultListener() {
                    @Override
                    public void onSuccessProgress(DeviceEntity newEntity) {
                        Log.e(TAG, "onSuccessProgress: 普通设备成功 = " + newEntity.getName());
                        onLocalSuccessProgress(newEntity);
                    }

                    @Override
                    public void onFailProgress(DeviceEntity newEntity) {
                        Log.e(TAG, "" + newEntity.getName());
                        onLocalFailProgress(newEntity);
                    }

                    @Override
                    public void onResult(String errCode, String errMsg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                        Log.e(TAG, "" + failList.size());
                        setActionB();
                        if (mulTemp.size() > 0) {
                            processMultiDevicesCommandSend(mulTemp);
                        } else {
                            onLocalResult();
                        }
                    }
                });
            }
        } else {
            // With no ordinary devices no batch runs, so the multi-channel delta comes from the
            // cloud update's stamps online, or is zero offline where both stamps are still 0.
            if (mulTemp.size() > 0) {
                processMultiDevicesCommandSend(mulTemp);
            } else {
                onLocalResult();
            }
        }
    }

    /**
     * Milliseconds at which this run started the timer; set by setLastStartTime and used both for
     * the cloud byte and for the timer's saved start time.
     */
    private long lastStartTargetTimeTarget;


    /**
     * Sends the FAN, PPT and T3 dimmer switch devices after any ordinary batch, with the same
     * countdown adjustment; its onResult always ends the run through onLocalResult.
     */
    private void processMultiDevicesCommandSend(List<DeviceEntity> ptList) {
        Log.e(TAG, "" + ptList.size() + " , 多通道开始发送指令...");
        //计算发指令的时间间隔
        int deltaSecond = 0;
        if (actionATime != 0 && actionBTime != 0 && actionBTime > actionATime) {
            deltaSecond = (int) ((actionBTime - actionATime) / 1000);
            deltaSecond = 0 - deltaSecond;
        }
        setActionA();
        if (isDeviceType) {
            new TimerEnableDeviceMulSendCommandManager().startEnableDisable(timerEntity, timerEntity.getCountdownTime() - deltaSecond, ptList, isEnable, new HaveProgressAndResultListener() {
                @Override
                public void onSuccessProgress(DeviceEntity newEntity) {
                    Log.e(TAG, "onSuccessProgress: 多通道设备成功 = " + newEntity.getName());
                    onLocalSuccessProgress(newEntity);
                }

                @Override
                public void onFailProgress(DeviceEntity newEntity) {
                    Log.e(TAG, "onFailProgress: 多通道设备失败 = " + newEntity.getName());
                    onLocalFailProgress(newEntity);
                }

                @Override
                public void onResult(String errCode, String errMsg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                    Log.e(TAG, "onResult: 多通道设备失败数 =  " + failList.size());
                    //设置这些Timer的最新执行时间
                    timerEntity.setLastStartTime(lastStartTargetTimeTarget);
                    onLocalResult();
                }
            });
        } else {
            new TimerEnableGroupMulSendCommandManager().startEnableDisable(timerEntity, groupEntity.getGid(),timerEntity.getCountdownTime() - deltaSecond, ptList, isEnable, new HaveProgressAndResultListener() {
                @Override
                public void onSuccessProgress(DeviceEntity newEntity) {
                    Log.e(TAG, "onSuccessProgress: 多通道设备成功 = " + newEntity.getName());
                    onLocalSuccessProgress(newEntity);
                }

                @Override
                public void onFailProgress(DeviceEntity newEntity) {
                    Log.e(TAG, "onFailProgress: 多通道设备失败 = " + newEntity.getName());
                    onLocalFailProgress(newEntity);
                }

                @Override
                public void onResult(String errCode, String errMsg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                    Log.e(TAG, "onResult: 多通道设备失败数 =  " + failList.size());
                    //设置这些Timer的最新执行时间
                    timerEntity.setLastStartTime(lastStartTargetTimeTarget);
                    onLocalResult();
                }
            });
        }

    }

    /**
     * Finds the scene whose name equals the timer name, first in NortazoManager's cached map,
     * otherwise by fetching the home's scene list. Failing to fetch or find it marks every target
     * failed.
     */
    private void requestCloudSceneList(boolean isHaveGateway){
        if (NortazoManager.allScenesByName != null && NortazoManager.allScenesByName.get(timerEntity.getName()) != null) {
            mSceneBean = NortazoManager.allScenesByName.get(timerEntity.getName());
            modifySceneBeanDp100(NortazoManager.allScenesByName.get(timerEntity.getName()), isHaveGateway);
        } else {
            TuyaHomeSdk.getSceneManagerInstance().getSceneList(NortazoManager.homeID, new ITuyaResultCallback<List<SceneBean>>() {
                @Override
                public void onSuccess(List<SceneBean> result) {
                    Log.e(TAG, "onSuccess: 请求云端SceneBean成功");
                    boolean isHaveCurrentTimer = false;
                    // Only the first scene with a matching name is modified.
                    for (SceneBean sceneBean : result) {
                        if (timerEntity.getName().equals(sceneBean.getName())) {
                            isHaveCurrentTimer = true;
                            modifySceneBeanDp100(sceneBean, isHaveGateway);
                            mSceneBean = sceneBean;
                            break;
                        }
                    }
                    if (!isHaveCurrentTimer) {
                        Log.e(TAG, "onSuccess: 云端的SceneBean不存在，直接全报错");
                        mFailList.addAll(needEnableList);
                        onLocalResult();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "" + errorMessage);
                    mFailList.addAll(needEnableList);
                    onLocalResult();
                }
            });
        }
    }

    /**
     * 关闭云端的SceneBean
     */
    private void disableTyCloudSceneBean(SceneBean sceneBean, boolean isHaveGateway) {
        // On success a gateway run finishes with every target succeeded, while a run without
        // gateway goes on to mesh commands; an error fails all targets.
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).disableScene(sceneBean.getId(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, "onError: 取消使能SceneBean失败，error = " + error);
                mFailList.addAll(needEnableList);
                onLocalResult();
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 取消使能SceneBean成功");
                if (isHaveGateway) {
                    mSuccessList.addAll(needEnableList);
                    onLocalResult();
                } else {
                    pureLocalLogicEntry();
                }
            }
        });
    }

    /**
     * 开启云端的SceneBean
     */
    private void enableTyCloudSceneBean(SceneBean sceneBean, boolean isHaveGateway) {
        // Same flow as the disable call, switching the scene on instead.
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).enableScene(sceneBean.getId(), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.e(TAG, "onError: 使能SceneBean失败，error = " + error);
                mFailList.addAll(needEnableList);
                onLocalResult();
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 使能SceneBean成功");
                if (isHaveGateway) {
                    mSuccessList.addAll(needEnableList);
                    onLocalResult();
                } else {
                    pureLocalLogicEntry();
                }
            }
        });
    }

    private void setActionA() {
        actionATime = System.currentTimeMillis();
    }

    private void setActionB() {
        actionBTime = System.currentTimeMillis();
    }

    /**
     * 要修改DP没100的值
     * 按照execToTime参数修改DP点100之后的值
     */
    private void modifySceneBeanDp100(SceneBean sceneBean, boolean isHaveGateway) {
        if (sceneBean.getActions() != null) {
            // Start time and stamp A are taken before any change, so the later countdown delta
            // covers the cloud round trip.
            setLastStartTime();
            setActionA();
            for (SceneTask sceneTask : sceneBean.getActions()) {
                // Only actions carrying property 100 are rewritten; others keep their values.
                Object object = sceneTask.getExecutorProperty().get("100");
                if (object == null) continue;
                String dp100 = object.toString();
                StringBuilder sb = new StringBuilder();
                // Keeps the first 14 characters and appends the encoded target time; a value
                // shorter than 14 characters is replaced by an empty string.
                if (dp100.length() >= 14) {
                    sb.append(dp100.substring(0, 14));
                    // Seconds at which the timer should fire, of which only the low 8 bits are
                    // sent. Example: start 5000 ms and countdown 300 give 305, and 305 & 0xFF = 49
                    // (0x31).
                    int execToTime = (int) (lastStartTargetTimeTarget / 1000) + timerEntity.getCountdownTime();
                    sb.append(BinaryUtils.bytesToHexString(new byte[]{(byte) (execToTime & 0xFF)}));
                    sb.append(BinaryUtils.bytesToHexString(new byte[]{}));
                    sb.append(BinaryUtils.bytesToHexString(new byte[]{}));
                    sb.append(BinaryUtils.bytesToHexString(new byte[]{}));
                }
                Log.e(TAG, "modifySceneBeanDp100: 修改DP点100后的值 = " + sb.toString());
                sceneTask.getExecutorProperty().put("100", sb.toString());
            }
            // The enabled flag and a single timer condition, built from the home and timer,
            // replace the old ones, so one modifyScene call carries all changes.
            sceneBean.setEnabled(isEnable);
            List<SceneCondition> conditionList = new ArrayList<>();
            ConditionManager conditionManager = new ConditionManager();
            SceneCondition sceneCondition = conditionManager.getTimerConditions(NortazoManager.homeBean, timerEntity);
            conditionList.add(sceneCondition);
            sceneBean.setConditions(conditionList);
            TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
                @Override
                public void onSuccess(SceneBean result) {
                    Log.e(TAG, "onSuccess: 修改云上Timer成功");
                    // Closes the cloud timing, so the first mesh batch adds the round trip to its
                    // countdown.
                    setActionB();
                    if (isHaveGateway) {
                        mSuccessList.addAll(needEnableList);
                        onLocalResult();
                    } else {
                        pureLocalLogicEntry();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "onError: 修改云上Timer失败 errorMessage = " + errorMessage);
                    // A cloud error fails every target; this is the only place that fills the
                    // error code and message reported to the listener.
                    mFailList.addAll(needEnableList);
                    errCode = errorCode;
                    errMsg = errorMessage;
                    onLocalResult();
                }
            });
        }
    }

    /**
     * Stores one timestamp in both the field and the timer, so the cloud byte and the saved start
     * time agree.
     */
    private void setLastStartTime(){
        long currentTimeMillis = System.currentTimeMillis();
        lastStartTargetTimeTarget = currentTimeMillis;
        timerEntity.setLastStartTime(currentTimeMillis);
    }

    /**
     * A single success is enough to save the timer with the new enabled flag, and the listener
     * hears only after the save completes. With no successes the timer isn't saved and, online,
     * the cloud scene is flipped back first.
     */
    private void onLocalResult() {
        if(mSuccessList.size() > 0) {
            timerEntity.setEnable(isEnable);
            addDispose(TimerRepository.getInstance().createOrUpdate(timerEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(timerEntity -> {
                        if (listener != null) {
                            listener.onResult(errCode, errMsg, mSuccessList, mFailList);
                        }
                    }));
        } else {
            //其实就是全部失败，要恢复云端状态为原来的
            //如果要是离线模式，就是无需回复状态的
            if(!GlobalBean.offLineMode) {
                // Online runs may already have changed the scene's enabled flag in the cloud, so
                // it is set back.
                resumeCloudEnableStatus();
            }
            listener.onResult(errCode, errMsg, mSuccessList, mFailList);
        }
    }

    /**
     * 恢复全失败的云端状态
     */
    private void resumeCloudEnableStatus() {
        //云端的SceneBean未找到时无需恢复
        if (mSceneBean == null) {
            return;
        }
        // Reverses whatever the run requested; both calls pass null callbacks, so their outcome is
        // not reported anywhere.
        if (isEnable) {
            //如果在全失败的情况下，最后一个是Enable，那么就要还原为Disable
            TuyaHomeSdk.newSceneInstance(mSceneBean.getId()).disableScene(mSceneBean.getId(), null);
        } else {
            //如果在全失败的情况下，最后一个是Disable，那么就要还原为Enable
            TuyaHomeSdk.newSceneInstance(mSceneBean.getId()).enableScene(mSceneBean.getId(), null);
        }
    }

    private void onLocalFailProgress(DeviceEntity deviceEntity) {
        // contains relies on DeviceEntity equality, so a device reported twice is listed once,
        // while the listener still sees every report.
        if (!mFailList.contains(deviceEntity)) {
            mFailList.add(deviceEntity);
        }
        if (listener != null) {
            listener.onFailProgress(deviceEntity);
        }
    }

    private void onLocalSuccessProgress(DeviceEntity deviceEntity) {
        // Same de-duplication as the fail path; a device can end up in both lists if different
        // batches report it differently.
        if (!mSuccessList.contains(deviceEntity)) {
            mSuccessList.add(deviceEntity);
        }
        if (listener != null) {
            listener.onSuccessProgress(deviceEntity);
        }
    }

}
