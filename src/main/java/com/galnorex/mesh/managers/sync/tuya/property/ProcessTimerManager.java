/*
 * Fills timer entities held in the sync singleton's timerMap from cloud scene beans. Each bean's
 * first action property "100" is decoded from hex. Bytes 5 and 6 give the timer id, bytes 2 to 4
 * the countdown, and bytes 7 to 10, when present, the last start time. Byte 1 or the action's data
 * points decide whether the timer turns its target on. Device actions are judged per product id of
 * the device found in NortazoManager.allDeviceByID, group actions by a fixed data-point order, and
 * the entity is saved only when isReorderUseOldLogic is set.
 */
package com.galnorex.mesh.managers.sync.tuya.property;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

public class ProcessTimerManager {
    private final String TAG = getClass().getSimpleName();

    /**
     * Each bean is parsed on its own; an exception in one is caught inside startParse and the loop
     * goes on.
     */
    public void process(List<SceneBean> sceneBeanList, String meshPwd) {
        for (SceneBean sceneBean : sceneBeanList) {
            startParse(sceneBean, meshPwd);
        }
    }

    private void startParse(SceneBean sceneBean, String meshPwd) {
        if (sceneBean.getActions().size() > 0) {
            try {
                Object value100 = sceneBean.getActions().get(0).getExecutorProperty().get("100");
                if (value100 != null) {

                    byte[] bytes = BinaryUtils.hexStringToBytes(value100.toString());

                    //找到对应的timerEntity 实例
                    String tidHex = BinaryUtils.bytesToHexString(new byte[]{bytes[6], bytes[5]});
                    Objects.requireNonNull(tidHex);
                    // The id is low byte first: 0x03 at byte 5 and 0x01 at byte 6 read as "0103",
                    // timer id 259.
                    int tid = Integer.valueOf(tidHex, 16);
                    Log.e(TAG, "startParse: 解析到的TimerId = " + tid);
                    TimerEntity timerEntity = SyncTuyaAllEntryManager.getInstance().timerMap.get(tid);
                    if (timerEntity != null) {
                        Log.e(TAG, "startParse: 找到单例中的Timer实例，开始赋值");
                        timerEntity.setName(sceneBean.getName());
                        timerEntity.setMeshPwd(meshPwd);
                        timerEntity.setUid(App.get().getCurrentUser().getUid());
                        timerEntity.setTid(tid);
                        timerEntity.setEnable(sceneBean.isEnabled());
                        //倒计时秒数,由时、分、秒三个字节组成
                        int countdownTime = bytes[2] * 3600 + bytes[3] * 60 + bytes[4];

                        // Bytes 2, 3 and 4 are hours, minutes and seconds, so 0x01, 0x1E, 0x0F
                        // give 3600 + 1800 + 15 = 5415 seconds.
                        timerEntity.setCountdownTime(countdownTime);

                        // The action executor picks where on/off comes from: single-device data
                        // points, group data points, or otherwise byte 1; a null executor throws
                        // and skips the rest of this bean.
                        if (sceneBean.getActions().size() > 0 && sceneBean.getActions().get(0).getActionExecutor().equals("dpIssue")) {
                            timerEntity.setDeviceOn(getDeviceTypeOnOff(sceneBean.getActions().get(0)));
                        } else if (sceneBean.getActions().size() > 0 && sceneBean.getActions().get(0).getActionExecutor().equals("deviceGroupDpIssue")) {
                            timerEntity.setDeviceOn(getGroupTypeOnOff(sceneBean.getActions().get(0)));
                        } else {

                            //结束值的第二位如果为0则是关设备，为1则是开设备
                            int deviceOn = bytes[1];
                            if (deviceOn == 0) {
                                timerEntity.setDeviceOn(false);
                            } else {
                                timerEntity.setDeviceOn(true);
                            }

                        }


                        //上次开始的时间，是一个UTC中的秒数
                        if (bytes.length > 10) {
                            //存在一个结束时间的偏差
                            String lastTimeHex = BinaryUtils.bytesToHexString(new byte[]{bytes[10], bytes[9], bytes[8], bytes[7]});
                            Objects.requireNonNull(lastTimeHex);
                            // Bytes 7 to 10 form a 32-bit seconds value, low byte first, read
                            // through a long so it stays positive; at least 11 bytes are needed.
                            long lastTime = Long.valueOf(lastTimeHex, 16);
                            // This reads the countdown set above, so it must stay after
                            // setCountdownTime; lastTime 5000 with a 600-second countdown stores
                            // 4,400,000 milliseconds.
                            timerEntity.setLastStartTime((lastTime - timerEntity.getCountdownTime()) * 1000);
                        }


                        // The save runs on the IO scheduler and is not awaited; without the flag
                        // only the in-memory entity changes.
                        if (SyncTuyaAllEntryManager.getInstance().isReorderUseOldLogic){
                            //数据完成组装,解析部分结束
                            new CompositeDisposable(  TimerRepository.getInstance()
                                    .createOrUpdate(timerEntity)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe());
                        }
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "startParse: 解析场景Device类型出错, msg = " + e.getMessage());
            }

        }
    }


    /**
     * Reads the device from NortazoManager.allDeviceByID and interprets its DPs by product id. An
     * unknown device gives false.
     */
    private boolean getDeviceTypeOnOff(SceneTask sceneBean) {

        String deviceId = sceneBean.getEntityId();
        DeviceBean deviceBean = NortazoManager.allDeviceByID.get(deviceId);
        if (null != deviceBean) {
            // For this product only a "107" of exactly "0000" means off; a missing "107" makes
            // requireNonNull throw, and the caller's catch abandons the whole timer.
            if (deviceBean.getProductId().equals("xdddhvid")) {
                Object dp_107 = sceneBean.getExecutorProperty().get("107");
                return !Objects.requireNonNull(dp_107).toString().equals("0000");
            } else if (deviceBean.getProductId().equals("tb7prezu")) {
                Object dp_104 = sceneBean.getExecutorProperty().get("104");
                Object dp_105 = sceneBean.getExecutorProperty().get("105");
                Object dp_106 = sceneBean.getExecutorProperty().get("106");
                Object dp_107 = sceneBean.getExecutorProperty().get("107");
                // Here the first present key wins: "104" is on when it starts or ends with "01", a
                // present "106" always means on, then "105" or "107" must contain "01".
                if (dp_104 != null) {
                    boolean isOnOff1 = dp_104.toString().startsWith("01");
                    boolean isOnOff2 = dp_104.toString().endsWith("01");
                    return isOnOff1 || isOnOff2;
                }
                if (dp_106 != null) {
                    return true;
                }
                if (dp_105 != null) {
                    return dp_105.toString().contains("01");
                }
                if (dp_107 != null) {
                    return dp_107.toString().contains("01");
                }
                return false;
            } else if (deviceBean.productId.equals("fybufemo") || deviceBean.productId.equals("acqhrjul")) {
                Object dp_1 = sceneBean.getExecutorProperty().get("1");
                Object dp_105 = sceneBean.getExecutorProperty().get("105");
                Object dp_107 = sceneBean.getExecutorProperty().get("107");
                // "1" counts as on only for the text "true" in any case; otherwise "105" or "107"
                // are decoded together, and only a first power state of 1, 2 or 3 means on, other
                // values falling through to false.
                if (dp_1 != null) {
                    return Boolean.parseBoolean(dp_1.toString());
                } else if (dp_105 != null || dp_107 != null) {
                    PanelModeData panelModeData = LUtils.getPanelModeDataByMaps(sceneBean.getExecutorProperty());
                    if (panelModeData.powerStateFirst == 1 || panelModeData.powerStateFirst == 2 || panelModeData.powerStateFirst == 3) {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {

                // Other products read "1" as a boolean first, then "105" equal to "02" means on;
                // with neither key the result is false.
                Object dp_1 = sceneBean.getExecutorProperty().get("1");
                Object dp_105 = sceneBean.getExecutorProperty().get("105");
                if (dp_1 != null) {
                    return Boolean.parseBoolean(dp_1.toString());
                }
                if (dp_105 != null) {
                    return dp_105.toString().equals("02");
                }
            }


        }
        return false;
    }


    /**
     * Group actions carry no product id, so the first present of "1", "105" and "107" decides,
     * with the same rules as the fallback device case plus the "107" check.
     */
    private boolean getGroupTypeOnOff(SceneTask sceneBean) {


        Object dp_1 = sceneBean.getExecutorProperty().get("1");
        Object dp_105 = sceneBean.getExecutorProperty().get("105");
        Object dp_107 = sceneBean.getExecutorProperty().get("107");
        if (dp_1 != null) {
            return Boolean.parseBoolean(dp_1.toString());
        }
        if (dp_105 != null) {
            return dp_105.toString().equals("02");
        }
        if (dp_107 != null) {
            //"0000" 表示关,与单个设备的 107 判断一致
            return !dp_107.toString().equals("0000");
        }
        return false;

    }
}
