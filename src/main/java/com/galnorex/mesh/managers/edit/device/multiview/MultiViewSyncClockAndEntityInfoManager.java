/*
 * Syncs the MultiView device's clock, then reconciles its stored hole bindings with the local
 * database. Each binding's dst_address is looked up among device dids, group gids and scene sids.
 * Holes whose target is found get that name resent; the rest are unbound over BLE and dropped from
 * the bind list. Removals run one at a time, each followed by a cloud upload and a local save, and
 * then the renames run one at a time; each step starts the next from its success callback. A
 * failure at any step reports through the base onFail and stops the chain; the base onSuccess is
 * reported after the last rename, or at once when there are no bindings.
 */
package com.galnorex.mesh.managers.edit.device.multiview;

import android.util.Log;

import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.control.multiview.MultiViewDeviceNameManager;
import com.galnorex.mesh.managers.edit.device.SyncClockBleDeviceManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiViewSyncClockAndEntityInfoManager extends RxBusBaseManager {

    private DeviceEntity mvDeviceEntity;
    private List<Integer> needRemoveHole = new ArrayList<>();
    private List<Integer> needRenameHole = new ArrayList<>();
    /**
     * nameMap holds the name to resend for each hole. The other three maps link ids to names from
     * the database and are filled in initData.
     */
    private Map<Integer, String> nameMap = new HashMap<>();
    private Map<Integer, String> deviceMap = new HashMap<>();
    private Map<Integer, String> groupMap = new HashMap<>();
    private Map<Integer, String> sceneMap = new HashMap<>();
    private MulBindType currentRemove;


    public void startSync(DeviceEntity deviceEntity, OperationListener listener) {
        this.mvDeviceEntity = deviceEntity;
        this.listener = listener;
        syncClock();
    }

    /**
     * 同步时钟
     */
    private void syncClock() {
        SyncClockBleDeviceManager manager = new SyncClockBleDeviceManager();
        manager.startSync(mvDeviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 同步时钟成功");
                initData();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 同步时钟失败, msg  = " + msg);
                MultiViewSyncClockAndEntityInfoManager.this.onLocalFail(code, msg);
            }
        });
    }

    private void initData() {
        // With no bindings there is nothing to reconcile, so the sync succeeds right after the
        // clock sync.
        if (mvDeviceEntity.getMulBindMsg().size() > 0) {
            // Loads devices, then groups, then scenes in sequence on the io scheduler, filling one
            // map from each. The classification runs on the main thread once the scenes arrive.
            addDispose(DeviceRepository.getInstance().getAllObservable()
                    .flatMap(deviceEntities -> {
                        for (DeviceEntity data : deviceEntities) {
                            deviceMap.put(data.getDid(), data.getName());
                        }
                        return GroupRepository.getInstance().getAll();
                    })
                    .flatMap(groupEntities -> {
                        for (GroupEntity data : groupEntities) {
                            groupMap.put(data.getGid(), data.getName());
                        }
                        return SceneRepository.getInstance().getAll();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sceneEntities -> {
                        for (SceneEntity data : sceneEntities) {
                            sceneMap.put(data.getSid(), data.getName());
                        }
                        initNeedRemoveRename();
                    }));
        } else {
            super.onSuccess();
        }
    }

    private void initNeedRemoveRename() {
        for (MulBindType mulBindType : mvDeviceEntity.getMulBindMsg()) {
            if (mulBindType.dst_address <= 0) { //未绑定的孔跳过
                continue;
            }
            // Lookup order is device, then group, then scene, so an address present in more than
            // one map takes the device name. An address found in none of them marks the hole for
            // removal.
            if (deviceMap.get(mulBindType.dst_address) != null) {
                nameMap.put(mulBindType.bindHole, deviceMap.get(mulBindType.dst_address));
                needRenameHole.add(mulBindType.bindHole);
            } else if (groupMap.get(mulBindType.dst_address) != null) {
                nameMap.put(mulBindType.bindHole, groupMap.get(mulBindType.dst_address));
                needRenameHole.add(mulBindType.bindHole);
            } else if (sceneMap.get(mulBindType.dst_address) != null) {
                nameMap.put(mulBindType.bindHole, sceneMap.get(mulBindType.dst_address));
                needRenameHole.add(mulBindType.bindHole);
            } else {
                needRemoveHole.add(mulBindType.bindHole);
            }
        }
        Log.e(TAG, "initNeedRemoveRename: 需要删除的孔数 = " + needRemoveHole.size() + " / 重发名字数 = " + needRenameHole.size());
        // Removals come before renames; processRemoveEntry starts processRenameEntry once its list
        // is empty.
        processRemoveEntry();
    }

    private void processRemoveEntry() {
        if (needRemoveHole.size() > 0) {
            int hole = needRemoveHole.remove(0);
            MultiViewUnBindManager manager = new MultiViewUnBindManager();
            // Only the BLE binding is cleared here. The bind list change and the upload follow in
            // processRemoveDatabase, and an unbind failure ends the whole sync.
            manager.unBindBleLocal(mvDeviceEntity, hole, new OperationListener() {
                @Override
                public void onSuccess() {
                    // 上传并保存完成后继续下一个
                    processRemoveDatabase(hole);
                }

                @Override
                public void onFail(String code, String msg) {
                    onLocalFail(code, msg);
                }
            });
        } else { //删除结束
            processRenameEntry();
        }
    }


    private void processRemoveDatabase(int hole) {
        currentRemove = null;
        List<MulBindType> removedEntries = new ArrayList<>();
        // Removes every record with this hole, not just the first, and keeps them in
        // removedEntries so they can be restored if the upload fails.
        Iterator<MulBindType> mulBindTypeIterator = mvDeviceEntity.getMulBindMsg().iterator();
        while (mulBindTypeIterator.hasNext()) {
            MulBindType mulBindType = mulBindTypeIterator.next();
            if (mulBindType.bindHole == hole) {
                currentRemove = mulBindType;
                removedEntries.add(mulBindType);
                mulBindTypeIterator.remove();
            }
        }
        PropertyUploadManager manager = new PropertyUploadManager();
        // Saves locally only after the upload succeeds, then moves on to the next hole.
        manager.startUpload(mvDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "updateCloudProperty: 更新云端属性成功");
                addDispose(DeviceRepository.getInstance().createOrUpdate(mvDeviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                    Log.e(TAG, "onSuccess: 保存本地数据库成功");
                    processRemoveEntry();
                }));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 更新云端属性失败, msg = " + msg + ", retry = " + retryCount);
                // On upload failure, the removed entries are put back into the in-memory list by
                // appending them, so their positions may change. The BLE unbind has already happened.
                mvDeviceEntity.getMulBindMsg().addAll(removedEntries);
                onLocalFail(code, msg);
            }
        });
    }

    private void processRenameEntry() {
        if (needRenameHole.size() > 0) {
            int hole = needRenameHole.remove(0);
            MultiViewDeviceNameManager manager = new MultiViewDeviceNameManager();
            // Sends the name found for the hole. A failure ends the sync, so later holes are not
            // renamed.
            manager.startConfig(mvDeviceEntity, hole, nameMap.get(hole), new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 重新同步名字成功， " + nameMap.get(hole));
                    processRenameEntry();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onSuccess: 重新同步名字失败， " + nameMap.get(hole));
                    onLocalFail(code, msg);
                }
            });
        } else { //名字同步结束
            // Reached only after every removal and rename has succeeded.
            super.onSuccess();
        }
    }


    /**
     * The anonymous listeners have their own onFail, so they call this wrapper by a plain name to
     * reach the manager's base onFail.
     */
    private void onLocalFail(String code, String msg) {
        super.onFail(code, msg);
    }
}
