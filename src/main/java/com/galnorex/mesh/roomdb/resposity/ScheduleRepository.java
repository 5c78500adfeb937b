/*
 * Stores and fetches schedule rows through ScheduleDao, the same way SceneRepository handles
 * scenes. Observable methods do their work when subscribed and emit one result, while the Sync and
 * Synchronized methods run on the caller's thread. Most lookups are scoped by the current user's
 * uid and the current place's passphrase, and new rows get both as uid and meshPwd. getInstance
 * returns a lazily created holder instance, and reInit rebuilds it. clearInvaildData and
 * clearEmpty prune rows whose place is gone or that no scene, group or device refers to.
 */
package com.galnorex.mesh.roomdb.resposity;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.dao.ScheduleDao;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

// TODO: 在使用创建 或者更新 从DB 读取出的数据时 注意 dbId
public class ScheduleRepository {

    private final String TAG = getClass().getSimpleName();


    /**
     * Also the lock for the synchronized(dao) blocks in createList and deleteAllByMeshPwd.
     */
    private ScheduleDao dao;

    private ScheduleRepository(ScheduleDao deviceDao) {
        this.dao = deviceDao;
    }

    /**
     * Returns the holder's current instance. The first call initialises Builder, which asks
     * AppDatabase for the dao.
     */
    public static ScheduleRepository getInstance() {
        return ScheduleRepository.Builder.mInstance;
    }

    /**
     * Swaps in an instance bound to the scheduleDao AppDatabase returns now. Instances obtained
     * earlier keep their old dao.
     */
    public static void reInit() {
        Builder.mInstance = new ScheduleRepository(AppDatabase.getInstance().scheduleDao());
    }

    private Object readResolve() throws ObjectStreamException {
        return Builder.mInstance;
    }

    private static class Builder {
        private static ScheduleRepository mInstance = new ScheduleRepository(AppDatabase.getInstance().scheduleDao());
    }

    public Observable<List<ScheduleEntity>> createList(final List<ScheduleEntity> scheduleEntities) {
        return Observable.create((ObservableOnSubscribe<List<ScheduleEntity>>) emitter -> {
            List<ScheduleEntity> list = new ArrayList<>();
            // Unlike the scene version, uid is re-read for each item. The whole batch and its
            // emission run under the dao lock.
            synchronized (dao) {
                for (ScheduleEntity item : scheduleEntities) {
                    Log.e(TAG, "createList: 创建Schedule name = " + item.getName());
                    item.setUid(App.get().getCurrentUser().getUid());
                    item.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                    // The id returned by the insert is not kept. The emitted list holds the
                    // passed-in objects in input order.
                    dao.insertReturnId(item);
                    list.add(item);
                }
                emitter.onNext(list);
            }
        });
    }

    public Observable<ScheduleEntity> createOrUpdate(final ScheduleEntity scheduleEntity) {
        return Observable.create((ObservableOnSubscribe<ScheduleEntity>) emitter -> {
            int uid = App.get().getCurrentUser().getUid();
            // Schedules are matched by sid within the current user and place, so a sid stored in
            // another place counts as absent and leads to an insert.
            ScheduleEntity entity = dao.getById(scheduleEntity.getSid(), uid, App.get().getCurrentPlace().getPassphrase());
            if (entity == null) {
                Log.e(TAG, "createOrUpdate: 创建了一个Schedule, name = " + scheduleEntity.getName());
                Log.e(TAG, "createOrUpdate: 创建了一个Schedule, id = " + scheduleEntity.getSid());

                scheduleEntity.setUid(uid);
                scheduleEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                dao.insertReturnId(scheduleEntity);
                // Emits the re-read row so database-assigned fields are present. A null re-read
                // would reach the subscriber as an error, because the emitter rejects null.
                emitter.onNext(dao.getById(scheduleEntity.getSid(), uid, App.get().getCurrentPlace().getPassphrase()));
            } else {
                Log.e(TAG, "createOrUpdate: 更新了一个Schedule, name = " + scheduleEntity.getName());
                // Copying dbId points the update at the stored row. uid and meshPwd stay as the
                // caller set them.
                scheduleEntity.dbId = entity.dbId;
                dao.update(scheduleEntity);
                emitter.onNext(scheduleEntity);
            }
        });
    }

    public void insert(ScheduleEntity scheduleEntity) {
        this.dao.insertReturnId(scheduleEntity);
    }

    public Observable<ScheduleEntity> getById(final int sId) {
        return Observable.create((ObservableOnSubscribe<ScheduleEntity>) emitter -> {
            // A blank entity with sid -1 stands for not found, because onNext cannot take null.
            ScheduleEntity result = dao.getById(sId, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (result == null) {
                result = new ScheduleEntity();
                result.setSid(-1);
            }
            emitter.onNext(result);
        });
    }


    public Observable<List<ScheduleEntity>> getAll() {

        return Observable.create((ObservableOnSubscribe<List<ScheduleEntity>>) emitter -> {
            List<ScheduleEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (list == null) {
                list = new ArrayList<>();
            }
            emitter.onNext(list);
        });
    }

    /**
     * The place comes from the argument, while the user is still the current one. A null result
     * becomes an empty list.
     */
    public Observable<List<ScheduleEntity>> getAllByPassphrase(final String pwd) {

        return Observable.create((ObservableOnSubscribe<List<ScheduleEntity>>) emitter -> {
            List<ScheduleEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), pwd);
            if (list == null) {
                list = new ArrayList<>();
            }
            emitter.onNext(list);
        });
    }

    public Observable<ScheduleEntity> delete(final ScheduleEntity scheduleEntity) {
        return Observable.create((ObservableOnSubscribe<ScheduleEntity>) emitter -> {
            dao.delete(scheduleEntity);
            emitter.onNext(scheduleEntity);
        });
    }

    /**
     * Deletes the current user's schedules under the given place's passphrase one row at a time,
     * then emits the place unchanged.
     */
    public Observable<PlaceEntity> deleteByPlace(PlaceEntity placeEntity) {
        return Observable.create((ObservableOnSubscribe<PlaceEntity>) emitter -> {
            List<ScheduleEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), placeEntity.getPassphrase());
            if (list != null) {
                for (ScheduleEntity item : list) {
                    dao.delete(item);
                }
            }
            emitter.onNext(placeEntity);
        });
    }

    /**
     * Emits the deleted row, or a sid -1 placeholder with nothing deleted when the sid is not
     * stored for the current user and place.
     */
    public Observable<ScheduleEntity> deleteBySid(int sid) {
        return Observable.create((ObservableOnSubscribe<ScheduleEntity>) emitter -> {
            ScheduleEntity entity = dao.getById(sid, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (entity != null) {
                dao.delete(entity);
            } else {
                entity = new ScheduleEntity();
                entity.setSid(-1);
            }
            emitter.onNext(entity);
        });
    }

    /**
     * Does nothing when the sid is not stored for the current user and place.
     */
    public void deleteBySidSync(int sid) {
        ScheduleEntity entity = dao.getById(sid, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (entity != null)
            dao.delete(entity);
    }

    /**
     * Returns null when not found, unlike the sid -1 placeholder that getById emits.
     */
    public ScheduleEntity getBySidSynchronized(int sid) {

        return dao.getById(sid, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
    }

    /**
     * Current user and place only. An empty list replaces a null result.
     */
    public List<ScheduleEntity> getAllSynchronized() {

        List<ScheduleEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    // Removes schedules of the current user whose mesh password belongs to none of the user's places
    public void clearInvaildData() {
        final int uid = App.get().getCurrentUser().getUid();
        List<ScheduleEntity> list = dao.getAllByCurrentUid(uid);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Every place of the user counts as valid, and with no places all of the user's schedules
        // are removed. Example: places A and B, and schedules with meshPwd A, B and C. Only the C
        // schedule is deleted.
        List<PlaceEntity> list1 = PlaceRepository.getInstance().getPlaceByUidSync(uid);
        List<ScheduleEntity> tmp = new ArrayList<>();
        for (ScheduleEntity item : list) {
            boolean flag = true;
            for (PlaceEntity placeEntity : list1) {
                if (item.getMeshPwd().equals(placeEntity.getPassphrase())) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                tmp.add(item);
            }
        }
        for (ScheduleEntity item : tmp) {
            dao.delete(item);
        }
    }

    /**
     * Returns the current user's schedules across all places. An empty list replaces a null
     * result.
     */
    public List<ScheduleEntity> getAllByCurrentUidSynchronized() {
        List<ScheduleEntity> list = dao.getAllByCurrentUid(App.get().getCurrentUser().getUid());
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Upserts by sid despite its name. An absent row is stamped with uid and meshPwd, inserted and
     * re-read. A present row is updated without copying dbId, so the passed entity must already
     * carry the stored row's dbId, and that same object is returned.
     */
    public ScheduleEntity updateSynchronized(ScheduleEntity deviceEntity) {
        ScheduleEntity entity = dao.getById(deviceEntity.getSid(), App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (entity == null) {
            deviceEntity.setUid(App.get().getCurrentUser().getUid());
            deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
            dao.insertReturnId(deviceEntity);
            entity = dao.getById(deviceEntity.getSid(), App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        } else {
            dao.update(deviceEntity);
            entity = deviceEntity;
        }
        return entity;
    }

    // Deletes schedules that no scene, group or device refers to
    public void clearEmpty() {
        // Candidates are the current place's schedules. A schedule is kept if any scene, then any
        // group, then any device lists its sid. Each later source is queried only while nothing
        // has matched, and each list is fetched again for every schedule.
        List<ScheduleEntity> entities = getAllSynchronized();
        for (ScheduleEntity entity : entities) {
            boolean del = true;
            // This scene list is limited to the current user and place, so a scene in another
            // place does not keep the schedule.
            List<SceneEntity> sceneEntities = SceneRepository.getInstance().getAllsynchronized();
            if (sceneEntities != null) {
                for (SceneEntity scene : sceneEntities) {
                    if (scene.getScheduleId().contains(entity.getSid())) {
                        del = false;
                    }
                }
            }
            if (del) {
                List<GroupEntity> groupEntities = GroupRepository.getInstance().getAllSynchronized();
                if (groupEntities != null) {
                    for (GroupEntity group : groupEntities) {
                        if (group.getScheduleId().contains(entity.getSid())) {
                            del = false;
                        }
                    }
                }
            }
            if (del) {
                List<DeviceEntity> deviceEntities = DeviceRepository.getInstance().getAllSynchronized();
                if (deviceEntities != null) {
                    for (DeviceEntity device : deviceEntities) {
                        if (device.getScheduleId().contains(entity.getSid())) {
                            del = false;
                        }
                    }
                }
            }
            if (del) {
                dao.delete(entity);
            }
        }
    }

    /**
     * Deletes row by row for the current user and the given password. A null list deletes nothing.
     */
    public void deleteByMeshSync(String meshPwd) {
        List<ScheduleEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), meshPwd);
        if (list != null) {
            for (ScheduleEntity item : list) {
                dao.delete(item);
            }
        }
    }

    /**
     * Delegates to dao.deleteAll, with no uid or place filter applied here.
     */
    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * Passes the current uid and the given password to one bulk dao delete under the dao lock,
     * then emits "complete".
     */
    public Observable<String> deleteAllByMeshPwd(String mesh) {

        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            synchronized (dao) {
                dao.deleteByUidMesh(App.get().getCurrentUser().getUid(),mesh);
                emitter.onNext("complete");
            }
        });
    }

}
