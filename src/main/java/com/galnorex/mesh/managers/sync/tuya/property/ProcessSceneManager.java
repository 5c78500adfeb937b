/*
 * Copies scene details from cloud scene beans onto scene entities already held in the sync
 * singleton's sceneMap. For each bean, the hex string in the first action's property "100" is
 * decoded to bytes, and a scene id read from it selects the entity. That entity then gets name,
 * mesh password, current user id, icon and the schedules linked to that id in
 * scheduleSceneTypeMap. Beans with no actions, no property "100" or no matching entity change
 * nothing. The entity is saved only when isReorderUseOldLogic is set.
 */
package com.galnorex.mesh.managers.sync.tuya.property;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.SceneTypeProvider;
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

public class ProcessSceneManager {
    private final String TAG = getClass().getSimpleName();

    /**
     * Beans are handled in list order; a null list throws here, since only the per-bean work is
     * guarded.
     */
    public void process(List<SceneBean> sceneBeanList,String meshPwd){
        for (SceneBean sceneBean:sceneBeanList) {
            startParse(sceneBean,meshPwd);
        }
    }

    private void startParse(SceneBean sceneBean,String meshPwd) {
        if (sceneBean.getActions().size() > 0) {
            try {
                Object value100 = sceneBean.getActions().get(0).getExecutorProperty().get("100");
                if (value100 != null) {

                    byte[] bytes = BinaryUtils.hexStringToBytes(value100.toString());

                    //找到对应的sceneEntity 实例
                    String sidHex = BinaryUtils.bytesToHexString(new byte[]{bytes[3], bytes[2]});
                    Objects.requireNonNull(sidHex);
                    // Bytes 2 and 3 hold the scene id low byte first, so 0x05 at byte 2 and 0x01
                    // at byte 3 give hex "0105", which is id 261.
                    int sid = Integer.valueOf(sidHex, 16);
                    Log.e(TAG, "startParse: 解析到的SceneId = " + sid);
                    SceneEntity sceneEntity = SyncTuyaAllEntryManager.getInstance().sceneMap.get(sid);
                    if (sceneEntity != null) {
                        Log.e(TAG, "startParse: 找到单例中的Scene实例，开始赋值");
                        sceneEntity.setName(sceneBean.getName());
                        sceneEntity.setMeshPwd(meshPwd);
                        sceneEntity.setUid(App.get().getCurrentUser().getUid());
                        sceneEntity.setSid(sid);
                        // Byte 6 carries the icon number; a positive value is shifted down by one
                        // to a 0-based index, so 3 selects index 2, while 0 stays 0.
                        int iconNortazo = bytes[6];
                        Log.e(TAG, "startParse: 解析到的iconType = " + iconNortazo);
                        //如果是0，则不用该处理
                        if (iconNortazo > 0) {
                            iconNortazo= iconNortazo -1;
                        }

                        String iconStr = new SceneTypeProvider().providerIconStrByIndex(iconNortazo);
                        if (!iconStr.isEmpty()) {
                            sceneEntity.setIcon(NortazoIosIconBridge.sceneIcon2Android(iconStr));
                        }

                        // Both lists are cleared before refilling so syncing the same scene again
                        // does not append duplicate schedule links.
                        sceneEntity.getScheduleId().clear();
                        sceneEntity.getScheduleItems().clear();
                        //如果在场景包含的计划里面,进行处理
                        List<ScheduleItemState> items = SyncTuyaAllEntryManager.getInstance().scheduleSceneTypeMap.get(sid);
                        if (items != null) {
                            sceneEntity.getScheduleItems().addAll(items);
                            //更新计划id列表
                            for (ScheduleItemState item : items) {
                                sceneEntity.getScheduleId().add(item.sid);
                            }
                        }

                        //数据完成组装,解析部分结束
                        if (SyncTuyaAllEntryManager.getInstance().isReorderUseOldLogic){
                            // The save runs on the IO scheduler and is not awaited; when the flag
                            // is off the entity is only updated in memory inside sceneMap.
                            new CompositeDisposable(  SceneRepository.getInstance().createOrUpdate(sceneEntity)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe());
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure, such as fewer than seven bytes or a non-hex id, skips the rest of
                // this bean, but setters already run keep their values.
                Log.e(TAG, "startParse: 解析场景Device类型出错, msg = " + e.getMessage());
            }
        }
    }
}
