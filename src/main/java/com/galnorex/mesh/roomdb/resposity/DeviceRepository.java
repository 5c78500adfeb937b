/*
 * Persists and reads device rows through a DeviceDao, and almost every query is scoped to the
 * current user's uid and the current place's passphrase, both read from App when the work runs. A
 * single shared instance lives in a holder class; reInit swaps in a fresh one built from the
 * current AppDatabase. Every method except deleteAll locks on the DAO object, so a read followed
 * by a write stays together relative to other calls through the same instance. Observable and
 * Flowable variants do nothing until subscribed, then emit one item; of these only getById also
 * signals completion. Several lookups return a placeholder with did -1 instead of null, and
 * getMultiViewKeyConfigs turns multi-view bind slots into paged UI key configs.
 */
package com.galnorex.mesh.roomdb.resposity;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.MultiViewGroupRoomUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.dao.DeviceDao;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.lordario.SLog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceRepository {

    /**
     * Shared sentinel constant; as a bare Object it carries no data and can only be compared by
     * reference.
     */
    public static final Object NOTHING = new Object();

    /**
     * Log tag taken from the runtime class's simple name; createList and deleteAllByMeshPwd use
     * it, while most other logs here pass literal tags.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Lazy holder: the JVM initializes this nested class, and so calls AppDatabase.getInstance(),
     * only on the first access to mInstance through getInstance, reInit or readResolve. Class
     * initialization is itself thread-safe. The field is not final so that reInit can replace the
     * instance.
     */
    private static class Builder {
        private static DeviceRepository mInstance = new DeviceRepository(AppDatabase.getInstance().deviceDao());
    }

    /**
     * Serves both as the data source and as the monitor every method locks on. An instance made by
     * reInit locks on whatever DAO it was given, so calls through old and new instances exclude
     * each other only if both hold the same DAO object.
     */
    private final DeviceDao dao;

    private DeviceRepository(DeviceDao deviceDao) {
        this.dao = deviceDao;
    }

    /**
     * Returns whatever the holder holds at this moment; a caller that keeps the returned reference
     * goes on using the older instance after reInit.
     */
    public static DeviceRepository getInstance() {
        return Builder.mInstance;
    }


    /**
     * Builds a new repository from AppDatabase.getInstance() again, so a database instance
     * re-created since the first access is picked up by later getInstance calls.
     */
    public static void reInit() {
        Builder.mInstance = new DeviceRepository(AppDatabase.getInstance().deviceDao());
    }

    /**
     * Java serialization hook: if an instance is ever deserialized, the stream yields the current
     * singleton in place of the new copy.
     */
    private Object readResolve() throws ObjectStreamException {
        //此处代码返回单例对象
        return Builder.mInstance;
    }


    /**
     * Upsert keyed on did plus the current uid and passphrase. When a row exists, only its roomIds
     * and groupIndexBeans are replaced by the incoming ones and every other stored field is kept.
     * When no row exists, the whole incoming entity is inserted.
     */
    public void updateRoomIndex(DeviceEntity deviceEntity) {
        int uid = App.get().getCurrentUser().getUid();
        int did = deviceEntity.getDid();
        // Lookup and write share one lock, so no other repository call can insert or change the
        // same device between them.
        synchronized (dao) {
            DeviceEntity deviceEntity1 = dao.getById(did, uid, App.get().getCurrentPlace().getPassphrase());
            if (deviceEntity1 != null) {
                // Clear followed by addAll replaces the contents instead of merging them: stored
                // [1, 2] with incoming [3] ends as [3].
                deviceEntity1.getRoomIds().clear();
                deviceEntity1.getRoomIds().addAll(deviceEntity.getRoomIds());
                deviceEntity1.getGroupIndexBeans().clear();
                deviceEntity1.getGroupIndexBeans().addAll(deviceEntity.getGroupIndexBeans());
                int update = dao.update(deviceEntity1);
                // The count returned by dao.update is appended to the log tag, which shows whether
                // the write matched a row.
                Log.e("数据库deviceEntity update" + update, deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
            } else {
                // A new row gets the current uid and passphrase stamped on it; without them, later
                // getById and getAll calls, which filter on both, would not find it.
                deviceEntity.setUid(uid);
                deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                Log.e("数据库deviceEntity insert", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
                dao.insertReturnId(deviceEntity);
            }
        }
    }

    /**
     * Same upsert as updateRoomIndex, except that the copied list is groupIds instead of roomIds;
     * groupIndexBeans is replaced in both.
     */
    public void updateGroupIndex(DeviceEntity deviceEntity) {
        int uid = App.get().getCurrentUser().getUid();
        int did = deviceEntity.getDid();
        synchronized (dao) {
            DeviceEntity deviceEntity1 = dao.getById(did, uid, App.get().getCurrentPlace().getPassphrase());
            if (deviceEntity1 != null) {
                // Replaces the stored group ids with the incoming ones, for example stored [4, 7]
                // and incoming [7, 9] gives [7, 9].
                deviceEntity1.getGroupIds().clear();
                deviceEntity1.getGroupIds().addAll(deviceEntity.getGroupIds());
                deviceEntity1.getGroupIndexBeans().clear();
                deviceEntity1.getGroupIndexBeans().addAll(deviceEntity.getGroupIndexBeans());
                int update = dao.update(deviceEntity1);
                Log.e("数据库deviceEntity update" + update, deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
            } else {
                // Stamps uid and passphrase so the inserted row matches the scope of later
                // queries.
                deviceEntity.setUid(uid);
                deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                Log.e("数据库deviceEntity insert", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
                dao.insertReturnId(deviceEntity);
            }
        }
    }

    /**
     * Blocking upsert on the calling thread. When the did exists, the caller's entity is written
     * as given; unlike createOrUpdate it does not copy dbId from the stored row, so the caller's
     * object decides which row the update matches.
     */
    public void createOrUpdateSync(DeviceEntity deviceEntity) {
        int uid = App.get().getCurrentUser().getUid();
        int did = deviceEntity.getDid();
        synchronized (dao) {
            DeviceEntity deviceEntity1 = dao.getById(did, uid, App.get().getCurrentPlace().getPassphrase());
            if (deviceEntity1 != null) {
                int update = dao.update(deviceEntity);
                Log.e("数据库deviceEntity update" + update, deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
            } else {
                // New rows are stamped with the current uid and passphrase before insertion.
                deviceEntity.setUid(uid);
                deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                Log.e("数据库deviceEntity insert", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
                dao.insertReturnId(deviceEntity);
                dao.getById(deviceEntity.getDid(), uid, App.get().getCurrentPlace().getPassphrase());
            }
        }
    }

    /**
     * Deferred upsert: nothing is read or written until subscription. On the update path the
     * stored row's dbId is copied onto the caller's entity before writing, and that same object is
     * emitted. On the insert path the row is read back and emitted.
     */
    public Observable<DeviceEntity> createOrUpdate(DeviceEntity deviceEntity) {
        return Observable.create(emitter -> {
            int uid = App.get().getCurrentUser().getUid();
            int did = deviceEntity.getDid();
            // uid is read before the lock, while the passphrase is read inside it at query time.
            synchronized (dao) {
                DeviceEntity deviceEntity1 = dao.getById(did, uid, App.get().getCurrentPlace().getPassphrase());
                if (deviceEntity1 != null) {
                    // Carries the stored row's dbId into the caller's object, so the update
                    // targets that existing row and the emitted entity holds a dbId.
                    deviceEntity.dbId = deviceEntity1.dbId;
                    int update = dao.update(deviceEntity);
                    Log.e("数据库deviceEntity update" + update, deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
                    emitter.onNext(deviceEntity);
                } else {
                    // Stamps the current user and mesh passphrase so the read-back below, which
                    // filters on both, finds the new row.
                    deviceEntity.setUid(uid);
                    deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                    Log.e("数据库deviceEntity insert", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
                    dao.insertReturnId(deviceEntity);

                    // Reads the new row back so subscribers get it as the database returns it,
                    // with fields the database assigned, instead of the caller's object.
                    DeviceEntity newDeviceEntity = dao.getById(deviceEntity.getDid(), uid, App.get().getCurrentPlace().getPassphrase());
                    emitter.onNext(newDeviceEntity);
                }
            }
        });
    }

    /**
     * 1
     * 将MulBind的数据换成UI要展示的数据
     * 2
     * 补充默认数据
     *
     * @param bindTypeList
     * @param keyConfigList
     * @return
     */
    public Observable<List<MultiviewControlUiBean.KeyConfig>> getMultiViewKeyConfigs(List<MulBindType> bindTypeList, List<MultiviewControlUiBean.KeyConfig> keyConfigList) {
        // Builds one KeyConfig for each bind slot, indexed by bindHole in a map, and tracks the
        // highest hole seen. Caller-supplied configs then override by hole. Finally a list of full
        // pages of four slots is emitted, with empty configs for holes that have no entry.
        // Repository lookups run per slot, each under its own short lock.
        return Observable.create(emitter -> {
            Map<Integer, MultiviewControlUiBean.KeyConfig> map = new HashMap<>();
            // Highest bindHole across both input lists; it alone decides how many slots are
            // emitted.
            int maxBindKey = 0;
            /**
             * 1
             * 将MulBind的数据换成UI要展示的数据
             */
            for (MulBindType mulBindType : bindTypeList) {
                // Every bind slot gets at least a config carrying its hole number, even if nothing
                // else is filled in below.
                MultiviewControlUiBean.KeyConfig keyConfig = new MultiviewControlUiBean.KeyConfig();
                keyConfig.bindHole = mulBindType.bindHole;
                map.put(mulBindType.bindHole, keyConfig);
                maxBindKey = mulBindType.bindHole > maxBindKey ? mulBindType.bindHole : maxBindKey;
                // A non-positive destination leaves the config with only its hole set, so the slot
                // shows as unbound.
                if (mulBindType.dst_address <= 0) continue;

                if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE) {
                    // getByIdSynchronized returns a placeholder with did -1 when nothing matches,
                    // so the did > 0 check below skips devices missing from the current place.
                    DeviceEntity deviceEntity = getInstance().getByIdSynchronized(mulBindType.dst_address);
                    if (deviceEntity.getDid() > 0) {
                        // Default icon and send key come from the device's icon key through
                        // DeviceUiMap; the product-specific branches below may override them.
                        DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                        keyConfig.bindModelName = deviceEntity.getName();
                        keyConfig.rc_index = mulBindType.rc_index;
                        keyConfig.bindModelIconRes = uiMap.multiViewIcon;
                        keyConfig.dst_address = mulBindType.dst_address;
                        keyConfig.imgIndex = uiMap.multiViewSendKey;
                        keyConfig.rcIndex = mulBindType.rc_index_bit;

                        if (mulBindType.dst_address >= 0) {
                            keyConfig.isBind = true;
                        }

                        // The product type is derived from the hardware name. For fan, curtain and
                        // PPT devices, rc_index_bit 0, 1 and 2 each pick their own icon and send
                        // key; bits 0 and 1 also append a localized suffix to the name, while bit
                        // 2 keeps the plain device name. Other bit values and other product types
                        // keep the DeviceUiMap defaults.
                        ProductType productType = ProductType.getByGatewayName(deviceEntity.getHardwareName());

                        if (ProductType.FAN == productType) {
                            if (mulBindType.rc_index_bit == 0) {
                                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_fan);
                                keyConfig.imgIndex = 72;
                                keyConfig.bindModelIconRes = R.drawable.device_fan;
                            } else if (mulBindType.rc_index_bit == 1) {
                                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_lamp);
                                keyConfig.imgIndex = 74;
                                keyConfig.bindModelIconRes = R.drawable.device_fanlight;
                            } else if (mulBindType.rc_index_bit == 2) {
                                keyConfig.imgIndex = 73;
                                keyConfig.bindModelIconRes = R.drawable.device_fanandlight;
                            }
                        } else if (ProductType.CURTAIN == productType) {
                            if (mulBindType.rc_index_bit == 0) {
                                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_open);
                                keyConfig.imgIndex = 66;
                                keyConfig.bindModelIconRes = R.drawable.device_curtainopen;
                            } else if (mulBindType.rc_index_bit == 1) {
                                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_close);
                                keyConfig.imgIndex = 65;
                                keyConfig.bindModelIconRes = R.drawable.device_curtainclose;
                            } else if (mulBindType.rc_index_bit == 2) {
                                keyConfig.imgIndex = 64;
                                keyConfig.bindModelIconRes = R.drawable.device_curtain;
                            }
                        } else if (ProductType.PPT == productType) {
                            if (mulBindType.rc_index_bit == 0) {
                                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_left);
                                keyConfig.imgIndex = 91;
                                keyConfig.bindModelIconRes = R.drawable.device_powerpoint_horizontal_left;
                            } else if (mulBindType.rc_index_bit == 1) {
                                keyConfig.bindModelName = keyConfig.bindModelName + App.get().getString(R.string.multi_vue_end_right);
                                keyConfig.imgIndex = 90;
                                keyConfig.bindModelIconRes = R.drawable.device_powerpoint_horizontal_right;
                            } else if (mulBindType.rc_index_bit == 2) {
                                keyConfig.imgIndex = 88;
                                keyConfig.bindModelIconRes = R.drawable.device_powerpoint_horizontal;
                            }
                        }
                    }
                } else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP) {
                    // Group target: the slot is filled only when the returned group has a positive
                    // gid; otherwise it stays a bare config with just its hole.
                    GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                    if (groupEntity.getGid() > 0) {
                        // The icon and send key come from the group's icon key; groups and rooms
                        // share MultiViewGroupRoomUiMap.
                        MultiViewGroupRoomUiMap uiMap = MultiViewGroupRoomUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        keyConfig.bindModelIconRes = uiMap.multiViewIcon;
                        keyConfig.bindModelName = groupEntity.getName();
                        keyConfig.dst_address = mulBindType.dst_address;
                        keyConfig.imgIndex = uiMap.multiViewSendKey;
                        keyConfig.rcIndex = mulBindType.rc_index_bit;
                        keyConfig.rc_index = mulBindType.rc_index;
                        if (mulBindType.dst_address >= 0) {
                            keyConfig.isBind = true;
                        }
                    }
                } else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE) {
                    // Scene target: unlike the device and group branches there is no id check
                    // here, so the fields are taken from whatever SceneRepository returns.
                    SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                    SceneUiMap uiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());

                    keyConfig.bindModelIconRes = uiMap.multiViewIcon;
                    keyConfig.bindModelName = sceneEntity.getName();
                    keyConfig.dst_address = mulBindType.dst_address;
                    keyConfig.imgIndex = uiMap.multiViewSendKey;
                    keyConfig.rcIndex = mulBindType.rc_index_bit;
                    keyConfig.rc_index = mulBindType.rc_index;

                    if (mulBindType.dst_address >= 0) {
                        keyConfig.isBind = true;
                    }
                } else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM) {
                    // Room target, handled like the scene branch: the fields are copied from the
                    // returned room without checking its id.
                    RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                    MultiViewGroupRoomUiMap uiMap = MultiViewGroupRoomUiMap.getUiMapWithEmptyCheck(roomEntity.getIcon());

                    keyConfig.bindModelIconRes = uiMap.multiViewIcon;
                    keyConfig.bindModelName = roomEntity.getName();
                    keyConfig.dst_address = mulBindType.dst_address;
                    keyConfig.imgIndex = uiMap.multiViewSendKey;
                    keyConfig.rcIndex = mulBindType.rc_index_bit;
                    keyConfig.rc_index = mulBindType.rc_index;

                    if (mulBindType.dst_address >= 0) {
                        keyConfig.isBind = true;
                    }
                }
            }

            // Caller-supplied configs are put after the built ones, so for the same bindHole the
            // caller's config replaces the one built from the bind list; they can also raise
            // maxBindKey.
            for (MultiviewControlUiBean.KeyConfig keyConfig : keyConfigList) {
                map.put(keyConfig.bindHole, keyConfig);
                maxBindKey = keyConfig.bindHole > maxBindKey ? keyConfig.bindHole : maxBindKey;
            }

            // Page count from the highest hole: maxBindKey 7 gives 7/4+1 = 2 pages and 8 slots;
            // maxBindKey 3 gives 1 page and 4 slots. With both lists empty, maxBindKey stays 0,
            // the one page is reduced to 0, and an empty list is emitted.
            int pageCountDefault = maxBindKey / 4 + 1;
            if (maxBindKey % 4 == 0) {
                pageCountDefault = pageCountDefault - 1;
            }

            List<MultiviewControlUiBean.KeyConfig> keyConfigResultList = new ArrayList<>();
            // Slots run from hole 0 to pages*4-1 in order; a hole with no map entry gets a default
            // KeyConfig, so positions in the list match hole numbers.
            for (int i = 0; i < pageCountDefault * 4; i++) {
                if (map.get(i) != null) {
                    keyConfigResultList.add(map.get(i));
                } else {
                    keyConfigResultList.add(new MultiviewControlUiBean.KeyConfig());
                }
            }
            emitter.onNext(keyConfigResultList);
        });
    }

    /**
     * Batch upsert under one lock for the whole list. uid is read once and the passphrase once per
     * item. Existing devices are written from the caller's object without copying dbId, and
     * inserted ones are added to the result as the caller's object, not re-read. The emitted list
     * follows input order.
     */
    public Observable<List<DeviceEntity>> createOrUpdate(List<DeviceEntity> deviceEntitys) {
        return Observable.create(emitter -> {
            int uid = App.get().getCurrentUser().getUid();
            synchronized (dao) {
                List<DeviceEntity> entityList = new ArrayList<>();
                for (DeviceEntity deviceEntity : deviceEntitys) {
                    int did = deviceEntity.getDid();
                    DeviceEntity deviceEntity1 = dao.getById(did, uid, App.get().getCurrentPlace().getPassphrase());
                    if (deviceEntity1 != null) {
                        // The update count is only logged; the entity is added to the result
                        // whether or not a row changed.
                        int update = dao.update(deviceEntity);
                        Log.e("数据库deviceEntity update", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getBlue() + " result: " + update);
                        entityList.add(deviceEntity);
                    } else {
                        // Stamps user and mesh onto the new row before inserting it.
                        deviceEntity.setUid(uid);
                        deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                        Log.e("数据库deviceEntity insert", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getBlue());
                        dao.insertReturnId(deviceEntity);

                        entityList.add(deviceEntity);
                    }
                }
                emitter.onNext(entityList);
            }
        });
    }

    /**
     * Plain batch insert: no existence check and no uid or passphrase stamping, so entities must
     * already carry those fields to be found later by the scoped queries. The ids returned by the
     * DAO are only logged, and the caller's objects are emitted in input order.
     */
    public Observable<List<DeviceEntity>> createList(List<DeviceEntity> deviceEntities) {
        return Observable.create(emitter -> {
            List<DeviceEntity> entityList = new ArrayList<>();
            synchronized (dao) {
                for (DeviceEntity deviceEntity : deviceEntities) {
                    long insertReturnId = dao.insertReturnId(deviceEntity);
                    entityList.add(deviceEntity);
                    Log.e(TAG, "createList: " + "新建Device = " + deviceEntity.getName() + " / dbId = " + insertReturnId);
                }
                emitter.onNext(entityList);
            }
        });
    }

    /**
     * Blocking batch upsert on the calling thread. Existing rows take the stored dbId before the
     * update, and new rows are stamped with uid and passphrase, then inserted and read back. uid
     * and passphrase are read once per item.
     */
    public void createOrUpdateListSync(List<DeviceEntity> deviceEntities) {
        List<DeviceEntity> resultList = new ArrayList<>();
        synchronized (dao) {
            synchronized (dao) {
                for (DeviceEntity deviceEntity : deviceEntities) {
                    int uid = App.get().getCurrentUser().getUid();
                    int did = deviceEntity.getDid();
                    DeviceEntity deviceFromDB = dao.getById(did, uid, App.get().getCurrentPlace().getPassphrase());
                    if (deviceFromDB != null) {
                        // Copies the stored primary row id so the update overwrites the existing
                        // row instead of relying on the caller's dbId.
                        deviceEntity.dbId = deviceFromDB.dbId;
                        int update = dao.update(deviceEntity);
                        Log.e("数据库deviceEntity update" + update, deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());

                        resultList.add(deviceEntity);
                    } else {
                        // The new row gets the current scope so the read-back below can find it.
                        deviceEntity.setUid(uid);
                        deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                        Log.e("数据库deviceEntity insert", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
                        dao.insertReturnId(deviceEntity);

                        resultList.add(dao.getById(deviceEntity.getDid(), uid, App.get().getCurrentPlace().getPassphrase()));
                    }
                }
            }
        }
    }

    /**
     * Deferred batch upsert, like createOrUpdateListSync, that emits the collected list once after
     * every item has been processed. Updated items appear as the caller's objects with the stored
     * dbId; inserted items appear as the rows read back.
     */
    public Observable<List<DeviceEntity>> createOrUpdateList(List<DeviceEntity> deviceEntities) {
        return Observable.create(emitter -> {
            List<DeviceEntity> resultList = new ArrayList<>();
            synchronized (dao) {
                synchronized (dao) {
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        int uid = App.get().getCurrentUser().getUid();
                        int did = deviceEntity.getDid();
                        DeviceEntity deviceFromDB = dao.getById(did, uid, App.get().getCurrentPlace().getPassphrase());
                        if (deviceFromDB != null) {
                            // Aligns the caller's dbId with the stored row so the update hits that
                            // row.
                            deviceEntity.dbId = deviceFromDB.dbId;
                            int update = dao.update(deviceEntity);
                            Log.e("数据库deviceEntity update" + update, deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());

                            resultList.add(deviceEntity);
                        } else {
                            deviceEntity.setUid(uid);
                            deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                            Log.e("数据库deviceEntity insert", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getFanLastSwitch());
                            dao.insertReturnId(deviceEntity);

                            // Inserted devices are represented by the row read back, so the
                            // emitted list carries what the database stored.
                            resultList.add(dao.getById(deviceEntity.getDid(), uid, App.get().getCurrentPlace().getPassphrase()));
                        }
                    }
                    // The result is emitted while the lock is still held, so a downstream observer
                    // running synchronously on this thread sees the state before any other
                    // repository call can change it.
                    emitter.onNext(resultList);
                }
            }
        });
    }

    /**
     * Inserts as given and returns the DAO's id; no uid or passphrase is stamped here.
     */
    public long insert(DeviceEntity deviceEntity) {
        synchronized (dao) {
            return dao.insertReturnId(deviceEntity);
        }
    }

    /**
     * Writes the entity as given, with no existence check, and emits the same object after the
     * write.
     */
    public Observable<DeviceEntity> update(DeviceEntity deviceEntity) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                dao.update(deviceEntity);
                Log.e("数据库更新 update", deviceEntity.getName() + "     " + deviceEntity.getDid() + "     " + deviceEntity.getBlue() + "    " + deviceEntity.getGreen());
                emitter.onNext(deviceEntity);
            }
        });
    }

    /**
     * Blocking form of update, on the calling thread, with no result.
     */
    public void updateSync(DeviceEntity deviceEntity) {
        synchronized (dao) {
            dao.update(deviceEntity);
        }
    }

    /**
     * Removes every device of the current user whose mesh passphrase equals the argument,
     * whichever place is current.
     */
    public void deleteByMeshSync(String mesh) {
        synchronized (dao) {
            dao.deleteByUidMesh(App.get().getCurrentUser().getUid(), mesh);
        }
    }

    /**
     * Devices of the current user in the given mesh, keyed by MAC. If two rows share a MAC, the
     * later one in the DAO's order replaces the earlier.
     */
    public Observable<HashMap<String, DeviceEntity>> getMapByMesh(String meshPwd) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> deviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), meshPwd);
                HashMap<String, DeviceEntity> deviceMap = new HashMap<>();
                for (DeviceEntity deviceEntity : deviceEntities) {
                    deviceMap.put(deviceEntity.getMac(), deviceEntity);
                }
                emitter.onNext(deviceMap);
            }
        });
    }

    /**
     * Same MAC-keyed map, but across every place of the current user, since only uid is passed to
     * the DAO.
     */
    public Observable<HashMap<String, DeviceEntity>> getAllMap() {
        return Observable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> deviceEntities = dao.getAllByCurrentUid(App.get().getCurrentUser().getUid());
                HashMap<String, DeviceEntity> deviceMap = new HashMap<>();
                for (DeviceEntity deviceEntity : deviceEntities) {
                    deviceMap.put(deviceEntity.getMac(), deviceEntity);
                }
                emitter.onNext(deviceMap);
            }
        });
    }

    /**
     * Looks the device up by did in the current scope and deletes the stored row instead of the
     * caller's object. The caller's dbId is updated as a side effect. The string "complete" is
     * emitted whether or not a row was found.
     */
    public Observable<String> delete(DeviceEntity deviceEntity) {
        return Observable.create(emitter -> {
            int uid = App.get().getCurrentUser().getUid();
            int did = deviceEntity.getDid();
            synchronized (dao) {
                DeviceEntity deviceFromDB = dao.getById(did, uid, App.get().getCurrentPlace().getPassphrase());
                if (deviceFromDB != null) {
                    deviceEntity.dbId = deviceFromDB.dbId;
                    dao.delete(deviceFromDB);
                    Log.e("数据库删除Device", deviceFromDB.getName() + " / did = " + deviceFromDB.getDid());
                } else {
                    Log.e("数据库删除Device", "删除对象居然为空！");
                }
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Deletes the current user's devices in the given place's mesh, matched by its passphrase.
     */
    public Observable<String> deleteByPlace(PlaceEntity placeEntity) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                dao.deleteByUidMesh(App.get().getCurrentUser().getUid(), placeEntity.getPassphrase());
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Same deletion as deleteByMeshSync, run deferred, and it emits "complete".
     */
    public Observable<String> deleteAllByMeshPwd(String meshPwd) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                dao.deleteByUidMesh(App.get().getCurrentUser().getUid(), meshPwd);
                emitter.onNext("complete");
                Log.e(TAG, "deleteAllByMeshPwd: " + "删除设备成功");
            }
        });
    }

    /**
     * Deletes by device id within the current user and current place.
     */
    public Observable<String> deleteByDeviceId(int deviceId) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                dao.deleteByDeviceId(deviceId, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                emitter.onNext("complete");
            }
        });
    }

    /**
     * The node id is parsed as hexadecimal before any Observable is built, so a malformed string
     * throws NumberFormatException, without a message, to the caller right away. For example "1A"
     * becomes device id 26 when the subscription runs.
     */
    public Observable<String> deleteByNodeId(String nodeId) {
        try {
            Integer.valueOf(nodeId, 16);
        } catch (Exception e) {
            throw new NumberFormatException();
        }
        return Observable.create(emitter -> {
            synchronized (dao) {
                // The string is parsed again inside the subscription; the check above has already
                // ensured this parse succeeds.
                dao.deleteByDeviceId(Integer.valueOf(nodeId, 16), App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Removes a timer from every device in the current place: both its id in the timer-id list and
     * any TimerItemState with the matching tid. Only devices that changed are written back. Emits
     * "ok".
     */
    public Observable<String> deleteTimerByTimerId(int timerId) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> deviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());

                if (deviceEntities != null) {
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        boolean isNeedUpdate = false;
                        if (deviceEntity.getTimerId().contains(timerId)) {
                            // The Integer cast selects remove(Object), which deletes the value;
                            // with an int argument List.remove would delete by index instead, e.g.
                            // [5, 9].remove(1) would drop 9.
                            deviceEntity.getTimerId().remove((Integer) timerId);
                            isNeedUpdate = true;
                        }

                        List<TimerItemState> timerItems = deviceEntity.getTimerItems();
                        if (timerItems != null) {
                            // Removal through the iterator avoids the
                            // ConcurrentModificationException a remove on the list during a
                            // for-each loop would throw.
                            for (Iterator<TimerItemState> iterator = timerItems.iterator(); iterator.hasNext(); ) {
                                TimerItemState timerItemState = iterator.next();
                                if (timerItemState.tid == timerId) {
                                    iterator.remove();
                                    isNeedUpdate = true;
                                }
                            }
                        }

                        // Skips the DAO write for devices that did not reference the timer.
                        if (isNeedUpdate) {
                            dao.update(deviceEntity);
                        }
                    }
                }

                emitter.onNext("ok");
            }
        });
    }

    /**
     * Blocking twin of deleteTimerByTimerId with the same matching rules, run on the calling
     * thread.
     */
    public void deleteTimerByTimerIdSync(int timerId) {
        synchronized (dao) {
            List<DeviceEntity> deviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());

            if (deviceEntities != null) {
                for (DeviceEntity deviceEntity : deviceEntities) {
                    boolean isNeedUpdate = false;
                    if (deviceEntity.getTimerId().contains(timerId)) {
                        // Boxed cast so the value scheduleless timer id is removed by value, not
                        // used as a list index.
                        deviceEntity.getTimerId().remove((Integer) timerId);
                        isNeedUpdate = true;
                    }

                    List<TimerItemState> timerItems = deviceEntity.getTimerItems();
                    if (timerItems != null) {
                        for (Iterator<TimerItemState> iterator = timerItems.iterator(); iterator.hasNext(); ) {
                            TimerItemState timerItemState = iterator.next();
                            if (timerItemState.tid == timerId) {
                                iterator.remove();
                                isNeedUpdate = true;
                            }
                        }
                    }

                    if (isNeedUpdate) {
                        dao.update(deviceEntity);
                    }
                }
            }
        }
    }

    /**
     * Removes a schedule id, and schedule items with that sid, from every device in the current
     * place, writing back only the devices that changed.
     */
    public Observable<String> deleteScheduleByScheduleId(int scheduleId) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> deviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());

                if (deviceEntities != null) {
                    for (DeviceEntity deviceEntity : deviceEntities) {
                        boolean isNeedUpdate = false;
                        if (deviceEntity.getScheduleId().contains(scheduleId)) {
                            // Boxed cast so the list drops the schedule id by value instead of by
                            // index.
                            deviceEntity.getScheduleId().remove((Integer) scheduleId);
                            isNeedUpdate = true;
                        }

                        List<ScheduleItemState> scheduleItemStates = deviceEntity.getScheduleItems();
                        for (Iterator<ScheduleItemState> iterator = scheduleItemStates.iterator(); iterator.hasNext(); ) {
                            ScheduleItemState scheduleItemState = iterator.next();
                            if (scheduleItemState.sid == scheduleId) {
                                iterator.remove();
                                isNeedUpdate = true;
                            }
                        }

                        if (isNeedUpdate) {
                            dao.update(deviceEntity);
                        }
                    }
                }
                emitter.onNext("ok");
            }
        });
    }

    /**
     * Deferred lookup in the current scope. A missing row becomes a new DeviceEntity with did -1,
     * so subscribers test did instead of null. The only Observable here that also calls
     * onComplete.
     */
    public Observable<DeviceEntity> getById(int deviceId) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                DeviceEntity deviceEntity = dao.getById(deviceId, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                if (deviceEntity == null) {
                    DeviceEntity deviceEntity1 = new DeviceEntity();
                    deviceEntity1.setDid(-1);
                    deviceEntity = deviceEntity1;
                }
                emitter.onNext(deviceEntity);
                emitter.onComplete();
            }
        });
    }

    /**
     * Blocking lookup with the same did -1 placeholder for a missing row; getMultiViewKeyConfigs
     * relies on that by checking did > 0.
     */
    public DeviceEntity getByIdSynchronized(int deviceId) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(deviceId, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (deviceEntity == null) {
                DeviceEntity deviceEntity1 = new DeviceEntity();
                deviceEntity1.setDid(-1);
                deviceEntity = deviceEntity1;
            }
            return deviceEntity;
        }
    }

    /**
     * Looks up by hardware id only; no uid or passphrase is passed, so the match is not limited to
     * the current user or place. A miss gives the did -1 placeholder.
     */
    public DeviceEntity getByHardwareIdSynchronized(int hardwareId) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getByHardwareId(hardwareId);
            if (deviceEntity == null) {
                DeviceEntity deviceEntity1 = new DeviceEntity();
                deviceEntity1.setDid(-1);
                deviceEntity = deviceEntity1;
            }
            return deviceEntity;
        }
    }

    /**
     * Deferred form of getByHardwareIdSynchronized with the same unscoped query and placeholder.
     */
    public Observable<DeviceEntity> getByHardwareId(int hardwareId) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                DeviceEntity deviceEntity = dao.getByHardwareId(hardwareId);
                if (deviceEntity == null) {
                    DeviceEntity deviceEntity1 = new DeviceEntity();
                    deviceEntity1.setDid(-1);
                    deviceEntity = deviceEntity1;
                }
                emitter.onNext(deviceEntity);
            }
        });
    }

    /**
     * Emits the DAO's list of devices with this MAC in the current scope, unfiltered.
     */
    public Observable<List<DeviceEntity>> getDeviceByMac(String mac) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> entities = new ArrayList<>();
                List<DeviceEntity> results = dao.getDeviceByMac(mac, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                emitter.onNext(results);
            }
        });
    }

    /**
     * Lookup by database row id, with no uid or passphrase scoping; a miss gives the did -1
     * placeholder.
     */
    public Observable<DeviceEntity> getByDbId(int deviceDbId) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                DeviceEntity deviceEntity = dao.getByDbId(deviceDbId);
                if (deviceEntity == null) {
                    DeviceEntity deviceEntity1 = new DeviceEntity();
                    deviceEntity1.setDid(-1);
                    deviceEntity = deviceEntity1;
                }
                emitter.onNext(deviceEntity);
            }
        });
    }

    /**
     * Filters every device of the current place in memory, keeping those whose group-id list
     * contains gid.
     */
    public Observable<ArrayList<DeviceEntity>> getByGid(int gid) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
                List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                for (DeviceEntity deviceEntity : allDeviceEntities) {
                    if (deviceEntity.getGroupIds().contains(gid)) {
                        deviceEntities.add(deviceEntity);
                    }
                }
                emitter.onNext(deviceEntities);
            }
        });
    }

    /**
     * Keeps devices whose scene-id list contains sid; a null list from the DAO gives an empty
     * result.
     */
    public Observable<ArrayList<DeviceEntity>> getBySceneId(int sid) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
                List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                if (allDeviceEntities != null) {
                    for (DeviceEntity deviceEntity : allDeviceEntities) {
                        if (deviceEntity.getSceneId().contains(sid)) {
                            deviceEntities.add(deviceEntity);
                        }
                    }
                }
                emitter.onNext(deviceEntities);
            }
        });
    }

    /**
     * Keeps devices whose timer-id list contains tid; a null list from the DAO gives an empty
     * result.
     */
    public Observable<ArrayList<DeviceEntity>> getByTimerId(int tid) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
                List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());

                if (allDeviceEntities != null) {
                    for (DeviceEntity deviceEntity : allDeviceEntities) {
                        if (deviceEntity.getTimerId().contains(tid)) {
                            deviceEntities.add(deviceEntity);
                        }
                    }
                }
                emitter.onNext(deviceEntities);
            }
        });
    }

    /**
     * Every device of the current user across all places, as the DAO returns them.
     */
    public Observable<List<DeviceEntity>> getAllByCurrentUser() {
        return Observable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> deviceEntities = dao.getAllByCurrentUid(App.get().getCurrentUser().getUid());
                emitter.onNext(deviceEntities);
            }
        });
    }

    /**
     * In-memory filter for devices whose room-id list contains rid.
     */
    public Observable<ArrayList<DeviceEntity>> getByRid(int rid) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
                List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());

                for (DeviceEntity deviceEntity : allDeviceEntities) {
                    if (deviceEntity.getRoomIds().contains(rid)) {
                        deviceEntities.add(deviceEntity);
                    }
                }

                emitter.onNext(deviceEntities);
            }
        });
    }

    /**
     * The complement of getByRid: devices in rid are removed in place from the list the DAO
     * returned, and that list is emitted.
     */
    public Observable<List<DeviceEntity>> getBesideRid(int rid) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                for (Iterator<DeviceEntity> iterator = allDeviceEntities.iterator(); iterator.hasNext(); ) {
                    DeviceEntity deviceEntity = iterator.next();
                    if (deviceEntity.getRoomIds().contains(rid)) {
                        iterator.remove();
                    }
                }
                emitter.onNext(allDeviceEntities);
            }
        });
    }

    /**
     * Blocking group filter; a null DAO list yields an empty list, and the result is always a new
     * ArrayList.
     */
    public ArrayList<DeviceEntity> getByGidSynchronized(int gid) {
        synchronized (dao) {
            ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
            List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (allDeviceEntities != null) {
                for (DeviceEntity deviceEntity : allDeviceEntities) {
                    if (deviceEntity.getGroupIds().contains(gid)) {
                        deviceEntities.add(deviceEntity);
                    }
                }
            }
            return deviceEntities;
        }
    }

    /**
     * Blocking scene filter; devices whose scene-id list contains sid.
     */
    public ArrayList<DeviceEntity> getBySidSynchronized(int sid) {
        synchronized (dao) {
            ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
            List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (allDeviceEntities != null) {
                for (DeviceEntity deviceEntity : allDeviceEntities) {
                    if (deviceEntity.getSceneId().contains(sid)) {
                        deviceEntities.add(deviceEntity);
                    }
                }
            }
            return deviceEntities;
        }
    }

    /**
     * Blocking filter on schedule ids; the parameter here is a schedule id, not a scene id.
     */
    public ArrayList<DeviceEntity> getByScheduleSynchronized(int sid) {
        synchronized (dao) {
            ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
            List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (allDeviceEntities != null) {
                for (DeviceEntity deviceEntity : allDeviceEntities) {
                    if (deviceEntity.getScheduleId().contains(sid)) {
                        deviceEntities.add(deviceEntity);
                    }
                }
            }
            return deviceEntities;
        }
    }

    /**
     * Devices of the current place that are not in groupId; a null DAO result is replaced by an
     * empty list before filtering.
     */
    public Observable<List<DeviceEntity>> getWithoutGroupId(int groupId) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                if (allDeviceEntities == null) {
                    allDeviceEntities = new ArrayList<>();
                }
                for (Iterator<DeviceEntity> iterator = allDeviceEntities.iterator(); iterator.hasNext(); ) {
                    DeviceEntity deviceEntity = iterator.next();
                    if (deviceEntity.getGroupIds().contains(groupId)) {
                        iterator.remove();
                    }
                }
                emitter.onNext(allDeviceEntities);
            }
        });
    }

    /**
     * Flowable form of the current-place query. LATEST keeps only the newest item for a slow
     * consumer, and a null DAO result is replaced by an empty list.
     */
    public Flowable<List<DeviceEntity>> getAll() {
        return Flowable.create(emitter -> {
            synchronized (dao) {
                List<DeviceEntity> deviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                emitter.onNext(deviceEntities != null ? deviceEntities : new ArrayList<>());
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Current-place device list emitted as the DAO returns it, including null if the DAO yields
     * null.
     */
    public Observable<List<DeviceEntity>> getAllObservable() {
        return Observable.create(emitter -> {
            synchronized (dao) {
                int uid = App.get().getCurrentUser().getUid();
                String passphrase = App.get().getCurrentPlace().getPassphrase();
                emitter.onNext(dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase()));
            }
        });
    }

    /**
     * Current user's devices in the given mesh, whichever place is current.
     */
    public Observable<List<DeviceEntity>> getByPassphrase(String meshPwd) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                emitter.onNext(dao.getAll(App.get().getCurrentUser().getUid(), meshPwd));
            }
        });
    }

    /**
     * Copies only color temperature, supports, red, green, blue, level and power from newDevice
     * onto the stored row; every other stored field is kept. Emits "complete" even when no row
     * matches.
     */
    public Observable<String> updateLightState(DeviceEntity newDevice) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                DeviceEntity oldDevice = dao.getById(newDevice.getDid(), App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());

                if (oldDevice != null) {
                    oldDevice.setColorTemperature(newDevice.getColorTemperature());
                    oldDevice.setSupports(newDevice.getSupports());
                    oldDevice.setRed(newDevice.getRed());
                    oldDevice.setBlue(newDevice.getBlue());
                    oldDevice.setGreen(newDevice.getGreen());

                    oldDevice.setLevel(newDevice.getLevel());
                    oldDevice.setPower(newDevice.getPower());

                    dao.update(oldDevice);
                }
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Sets power on every device of the current place in one DAO query.
     */
    public Observable<String> updateAllPower(int power) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                dao.updateAllPower(power, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Synchronized method: it holds this instance's monitor and then the DAO's; no method here
     * takes them in the opposite order.
     */
    public synchronized List<DeviceEntity> getAllSynchronized() {
        synchronized (dao) {
            return dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        }
    }

    /**
     * Same double locking; the list spans every place of the current user.
     */
    public synchronized List<DeviceEntity> getAllByCurrentUidSynchronized() {
        synchronized (dao) {
            return dao.getAllByCurrentUid(App.get().getCurrentUser().getUid());
        }
    }

    /**
     * For each input device, the current place is re-read and the first row with the same did
     * takes the input's schedule ids and schedule items; inputs with no matching did are skipped.
     * That means one full query per input.
     */
    public void updateScheduleSynchronized(List<DeviceEntity> deviceEntities) {
        synchronized (dao) {
            for (DeviceEntity deviceEntity : deviceEntities) {
                List<DeviceEntity> allDeviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                for (DeviceEntity deviceEntity1 : allDeviceEntities) {
                    if (deviceEntity1.getDid() == deviceEntity.getDid()) {
                        deviceEntity1.setScheduleId(deviceEntity.getScheduleId());
                        deviceEntity1.setScheduleItems(deviceEntity.getScheduleItems());
                        dao.update(deviceEntity1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Blocking removal of a schedule id and its items from each device in the current place,
     * writing only the changed rows.
     */
    public void deleteScheduleSynchronized(int scheduleId) {
        synchronized (dao) {
            List<DeviceEntity> deviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            for (DeviceEntity deviceEntity : deviceEntities) {
                boolean isNeedUpdate = false;
                List<Integer> integers = deviceEntity.getScheduleId();
                if (integers.contains(scheduleId)) {
                    // Boxed cast, so the schedule id is removed as a value, not treated as a
                    // position.
                    integers.remove((Integer) scheduleId);
                    isNeedUpdate = true;
                }

                List<ScheduleItemState> scheduleItemStates = deviceEntity.getScheduleItems();
                for (Iterator<ScheduleItemState> iterator = scheduleItemStates.iterator(); iterator.hasNext(); ) {
                    ScheduleItemState scheduleItemState = iterator.next();
                    if (scheduleItemState.sid == scheduleId) {
                        iterator.remove();
                        isNeedUpdate = true;
                    }
                }

                if (isNeedUpdate) {
                    dao.update(deviceEntity);
                }
            }
        }
    }


    /**
     * Runs on a new thread and returns at once, with no completion signal to the caller; uid and
     * passphrase are read when the thread runs. Each device whose dbId is in dbIds gets the new
     * power and is written; a dbId listed twice causes two writes.
     */
    public void updateDevicesPower(List<Integer> dbIds, int power) {
        new Thread(() -> {
            synchronized (dao) {
                List<DeviceEntity> deviceEntities = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                for (DeviceEntity deviceEntity : deviceEntities) {
                    for (Integer dbId : dbIds) {
                        if (deviceEntity.dbId == (int) dbId) {
                            deviceEntity.setPower(power);
                            dao.update(deviceEntity);
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Background-thread reset of one bind slot: clears addTimerEnable, isAlreadyAddTimer and
     * isToggleMode at settingHole. It does nothing when the device, its bind list, or an index at
     * or past the list size is missing.
     */
    public void addTimerDisable(int deviceId, int settingHole) {
        new Thread(() -> {
            synchronized (dao) {
                DeviceEntity deviceEntity = dao.getById(deviceId, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                if (deviceEntity != null) {
                    List<MulBindType> bindTypes = deviceEntity.getMulBindMsg();
                    if (bindTypes != null && settingHole < bindTypes.size()) {
                        bindTypes.get(settingHole).addTimerEnable = 0;
                        bindTypes.get(settingHole).isAlreadyAddTimer = false;
                        bindTypes.get(settingHole).isToggleMode = false;
                        dao.update(deviceEntity);
                    }
                }
            }
        }).start();
    }


    /**
     * Sets the DALI scene flag on the device if it exists; emits "complete" either way.
     */
    public Observable<String> updateIsDaliScene(int deviceId, boolean isDaliBindScene) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                DeviceEntity deviceEntity = dao.getById(deviceId, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                if (deviceEntity != null) {
                    deviceEntity.setDaliBindScene(isDaliBindScene);
                    dao.update(deviceEntity);
                }
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Runs on the calling thread. The slot's timer flags are cleared only when position is within
     * range, but the left lock flag and right delay enable are reset and the row written for any
     * position.
     */
    public void clearAddTimer(int deviceId, int position) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(deviceId, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (deviceEntity != null) {
                List<MulBindType> bindTypes = deviceEntity.getMulBindMsg();
                SLog.d("position:" + position + " size:" + bindTypes.size());
                if (position < bindTypes.size() && position >= 0) {
                    MulBindType bindType = bindTypes.get(position);
                    bindType.isAlreadyAddTimer = false;
                    bindType.addTimerEnable = 0;
                }

                deviceEntity.setPowerpointLeftLockOnOff(false);
                deviceEntity.setPowerpointRightDelayEnable(0);
                dao.update(deviceEntity);
            }
        }
    }

    /**
     * Applies the edit screen's values (name, icon and three delay times) to the stored device;
     * emits "complete" even when no device matches.
     */
    public Observable<String> saveDeviceEditNeedToSave(int deviceId, String nickName,
                                                       String iconKey,
                                                       int powerpointRightDelayTime,
                                                       int powerpointLeftDelayTime,
                                                       int normalDelayTime) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                DeviceEntity deviceEntity = dao.getById(deviceId, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                if (deviceEntity != null) {
                    deviceEntity.setName(nickName);
                    deviceEntity.setIcon(iconKey);
                    deviceEntity.setPowerpointRightDelayTime(powerpointRightDelayTime);
                    deviceEntity.setPowerpointLeftDelayTime(powerpointLeftDelayTime);
                    deviceEntity.setNormalDelayTime(normalDelayTime);
                    dao.update(deviceEntity);
                }
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Replaces the stored bind list only when the new one is non-null and non-empty, so this
     * method can never clear the bindings.
     */
    public void updateMulBindMsgSync(int did, List<MulBindType> mulBindMsg) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (deviceEntity != null) {
                if (mulBindMsg != null && mulBindMsg.size() > 0) {
                    deviceEntity.setMulBindMsg(mulBindMsg);
                    dao.update(deviceEntity);
                }
            }
        }
    }

    /**
     * Read, modify and write under one lock: sets power on the stored device.
     */
    public void updatePowerSync(int did, int power) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            deviceEntity.setPower(power);
            dao.update(deviceEntity);
        }
    }

    /**
     * Sets power and level together in one write.
     */
    public void updatePowerLevelSync(int did, int power, int level) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            deviceEntity.setPower(power);
            deviceEntity.setLevel(level);
            dao.update(deviceEntity);
        }
    }

    /**
     * Stores all four left and right lock and power flags in one write.
     */
    public void updateLockStateSync(int did, boolean powerpointLeftLockOnOff, boolean powerpointLeftPowerOnOff, boolean powerpointRightLockOnOff, boolean powerpointRightPowerOnOff) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            deviceEntity.setPowerpointLeftLockOnOff(powerpointLeftLockOnOff);
            deviceEntity.setPowerpointLeftPowerOnOff(powerpointLeftPowerOnOff);
            deviceEntity.setPowerpointRightLockOnOff(powerpointRightLockOnOff);
            deviceEntity.setPowerpointRightPowerOnOff(powerpointRightPowerOnOff);
            dao.update(deviceEntity);
        }
    }

    /**
     * Stores power and the lamp, fan and last-fan switch states in one write.
     */
    public void updateFanStateSync(int did, int power, boolean lampSwitch, boolean fanSwitch, int fanLastSwitch) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            deviceEntity.setPower(power);
            deviceEntity.setLampSwitch(lampSwitch);
            deviceEntity.setFanSwitch(fanSwitch);
            deviceEntity.setFanLastSwitch(fanLastSwitch);
            dao.update(deviceEntity);
        }
    }

    /**
     * Stores only the left and right power flags.
     */
    public void updatePptSync(int did, boolean powerpointLeftPowerOnOff, boolean powerpointRightPowerOnOff) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            deviceEntity.setPowerpointLeftPowerOnOff(powerpointLeftPowerOnOff);
            deviceEntity.setPowerpointRightPowerOnOff(powerpointRightPowerOnOff);
            dao.update(deviceEntity);
        }
    }

    /**
     * Same fields as updateFanStateSync, with parameters in a different order.
     */
    public void updateFanSync(int did, boolean isLampSwitch, int fanLastSwitch, boolean isFanSwitch, int power) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            deviceEntity.setLampSwitch(isLampSwitch);
            deviceEntity.setFanLastSwitch(fanLastSwitch);
            deviceEntity.setFanSwitch(isFanSwitch);
            deviceEntity.setPower(power);
            dao.update(deviceEntity);
        }
    }

    /**
     * Stores the color, level and power fields in one write, the same set updateLightState copies.
     */
    public void updateNormalSync(int did, int colorTemperature, int supports, int red, int green, int blue, int level, int power) {
        synchronized (dao) {
            DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            deviceEntity.setColorTemperature(colorTemperature);
            deviceEntity.setSupports(supports);
            deviceEntity.setRed(red);
            deviceEntity.setGreen(green);
            deviceEntity.setBlue(blue);
            deviceEntity.setLevel(level);
            deviceEntity.setPower(power);
            dao.update(deviceEntity);
        }
    }

    /**
     * Background-thread update of one bind slot's toggle-mode flag, skipped when the device, its
     * bind list or an index within range is missing.
     */
    public void toggleSwitch(int did, int position, boolean isToggleMode) {
        new Thread(() -> {
            synchronized (dao) {
                DeviceEntity deviceEntity = dao.getById(did, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                if (deviceEntity != null) {
                    List<MulBindType> bindTypes = deviceEntity.getMulBindMsg();
                    if (bindTypes != null && position < bindTypes.size()) {
                        bindTypes.get(position).isToggleMode = isToggleMode;
                        dao.update(deviceEntity);
                    }
                }
            }
        }).start();
    }

    /**
     * Delegates straight to the DAO with no uid or passphrase, so the DAO's deleteAll query alone
     * decides which rows go.
     */
    public void deleteAll() {
        dao.deleteAll();
    }
}
