/*
 * Wraps the room DAO in a swappable singleton that reads and writes RoomEntity rows scoped to the
 * current app user's uid and usually the current place's passphrase. It reads both from App each
 * time a method runs or an Observable is subscribed. Observable methods defer their DAO work to
 * subscription; Sync and void methods block the caller. createOrUpdate, createList and
 * deleteAllByMeshPwd lock the DAO object, so those three run one at a time against each other.
 * Lookups that find nothing yield an empty list, a Boolean, or a placeholder entity with rid -1,
 * because RxJava 2 cannot emit null.
 */
package com.galnorex.mesh.roomdb.resposity;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.dao.RoomDao;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

public class RoomRepository {
    private final String TAG = getClass().getSimpleName() + " 日志";
    private RoomDao dao;

    /**
     * The holder class defers building the instance until getInstance first runs. reInit
     * overwrites it with a repository on the DAO from the current AppDatabase.
     */
    private static class Builder {
        private static RoomRepository mInstance = new RoomRepository(
                AppDatabase.getInstance().roomDao());
    }

    private RoomRepository(RoomDao deviceDao) {
        this.dao = deviceDao;
    }

    public static RoomRepository getInstance() {
        return Builder.mInstance;
    }

    public static void reInit() {
        Builder.mInstance = new RoomRepository(
                AppDatabase.getInstance().roomDao());
    }

    private Object readResolve() throws ObjectStreamException {
        return Builder.mInstance;
    }

    /**
     * Scoped by the current user and the given passphrase instead of the current place's. A null
     * result is emitted as an empty list.
     */
    public Observable<List<RoomEntity>> getAllByPassphrase(String passphrase) {
        return Observable.create(emitter -> {
            List<RoomEntity> result = dao.getAll(App.get().getCurrentUser().getUid(), passphrase);
            emitter.onNext(result == null ? new ArrayList<RoomEntity>() : result);
        });
    }

    public Observable<List<RoomEntity>> getAll() {
        return Observable.create(emitter -> {
            List<RoomEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            emitter.onNext(list == null ? new ArrayList<RoomEntity>() : list);
        });
    }

    /**
     * 根据room在数据库的id查询room
     *
     * @param dbId
     */
    public Observable<RoomEntity> getByDbId(int dbId) {
        return Observable.create(emitter -> {
            RoomEntity roomEntity = dao.getByDbId(dbId);
            if (roomEntity == null) {
                roomEntity = new RoomEntity();
                roomEntity.setRid(-1);
            }
            emitter.onNext(roomEntity);
        });
    }


    /**
     * rid is matched within the current user and current place, so the same rid under another mesh
     * is not found. A miss returns a blank entity with rid -1, never null.
     */
    public RoomEntity getByIdSync(int rid) {
        RoomEntity roomEntity = dao.getByRid(rid, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (roomEntity == null) {
            roomEntity = new RoomEntity();
            roomEntity.setRid(-1);
        }
        return roomEntity;
    }

    public Observable<RoomEntity> getByRId(int rid) {
        return Observable.create(emitter -> {
            RoomEntity roomEntity = dao.getByRid(rid, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (roomEntity == null) {
                roomEntity = new RoomEntity();
                roomEntity.setRid(-1);
            }
            emitter.onNext(roomEntity);
        });
    }

    /**
     * Emits true when the query returns null or no rows, and false when any room matches.
     */
    public Observable<Boolean> isFirstFloorEmtpy() {
        return Observable.create(emitter -> {
            List<RoomEntity> list = dao.isFirstFloorEmpty(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase(), false);
            if (list == null || list.isEmpty()) {
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        });
    }

    public Boolean isFirstFloorEmtpySynchronized() {
        List<RoomEntity> list = dao.isFirstFloorEmpty(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase(), false);
        if (list == null || list.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scoped only by the current user, so it spans every mesh. A null result becomes an empty
     * list.
     */
    public List<RoomEntity> getAllByCurrentUid() {
        List<RoomEntity> list = dao.getAllByCurrentUid(App.get().getCurrentUser().getUid());
        return list == null ? new ArrayList<RoomEntity>() : list;
    }

    public List<RoomEntity> getAllByCurrentUidMesh() {
        List<RoomEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        return list == null ? new ArrayList<RoomEntity>() : list;
    }

    public Observable<Boolean> isSecondFloorEmtpy() {
        return Observable.create(emitter -> {
            List<RoomEntity> list = dao.isSecondFloorEmpty(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase(), false);
            if (list == null || list.isEmpty()) {
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        });
    }

    public Boolean isSecondFloorEmtpySynchronized() {
        List<RoomEntity> list = dao.isSecondFloorEmpty(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase(), false);
        if (list == null || list.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites whatever uid and meshPwd the caller set with the current user and current place,
     * so the row shows up in this mesh's scoped queries.
     */
    public void createRoomByNeed(RoomEntity roomEntity) {
        int uid = App.get().getCurrentUser().getUid();
        roomEntity.setRid(roomEntity.getRid());
        System.out.println("rid:" + roomEntity.getRid());
        roomEntity.setUid(uid);
        roomEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
        dao.insert(roomEntity);
    }

    /**
     * Inserts the entity untouched. Unless the caller set uid and meshPwd, the scoped queries here
     * will not find it.
     */
    public void insertRoom(RoomEntity roomEntity) {
        dao.insert(roomEntity);
    }

    /**
     * Stamps the current uid and the current place's passphrase onto the entity, like
     * createRoomByNeed, so the new row is found by the current mesh's queries; emits the new row
     * id.
     */
    public Observable<Long> insert(RoomEntity roomEntity) {
        return Observable.create(emitter -> {
            roomEntity.setUid(App.get().getCurrentUser().getUid());
            roomEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
            emitter.onNext(dao.insert(roomEntity));
        });
    }


    public Observable<RoomEntity> delete(final RoomEntity roomEntity) {
        return Observable.create(emitter -> {
            dao.delete(roomEntity);
            emitter.onNext(roomEntity);
        });
    }

    public void deleteSync(RoomEntity roomEntity) {
        dao.delete(roomEntity);
    }

    public void deleteByFloorNameSync(String floorName) {
        List<RoomEntity> list = dao.getByFloor(App.get().getCurrentUser().getUid(),
                floorName, App.get().getCurrentPlace().getPassphrase());
        if (list != null) {
            for (RoomEntity entity : list) {
                dao.delete(entity);
            }
        }
    }

    /**
     * Deletes only rows flagged isEmptyFloor on that floor of the current mesh, leaving other
     * rooms there alone.
     */
    public void deleteEmptyFloorRoomSync(String floorName) {
        List<RoomEntity> list = dao.getByFloor(App.get().getCurrentUser().getUid(),
                floorName, App.get().getCurrentPlace().getPassphrase());
        if (list != null) {
            for (RoomEntity entity : list) {
                if (entity.isEmptyFloor()) dao.delete(entity);
            }
        }
    }

    /**
     * Uses the current user's uid with the given place's passphrase and emits that place once
     * every matching room is deleted.
     */
    public Observable<PlaceEntity> deleteByPlace(final PlaceEntity entity) {
        return Observable.create(emitter -> {
            List<RoomEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), entity.getPassphrase());
            if (list != null) {
                for (RoomEntity roomEntity : list) {
                    dao.delete(roomEntity);
                }
            }
            emitter.onNext(entity);
        });
    }

    /**
     * Deletes one by one and emits true afterwards. An exception thrown inside subscribe, such as
     * from a null list, reaches the subscriber's onError.
     */
    public Observable<Boolean> deleteRoomEntitys(final ArrayList<RoomEntity> roomEntitys) {
        return Observable.create(emitter -> {
            for (RoomEntity roomEntity : roomEntitys) {
                dao.delete(roomEntity);
            }
            emitter.onNext(true);
        });
    }

    public void deleteRoomEntitysSync(final ArrayList<RoomEntity> roomEntitys) {
        for (RoomEntity roomEntity : roomEntitys) {
            dao.delete(roomEntity);
        }
    }

    public Observable<List<RoomEntity>> getByFloor(String floorName) {
        return Observable.create(emitter -> {
            List<RoomEntity> list = dao.getByFloor(App.get().getCurrentUser().getUid(), floorName, App.get().getCurrentPlace().getPassphrase());
            emitter.onNext(list == null ? new ArrayList<RoomEntity>() : list);
        });
    }


    public Observable<RoomEntity> update(RoomEntity roomEntity) {
        return Observable.create(emitter -> {
            dao.update(roomEntity);
            emitter.onNext(roomEntity);
        });
    }

    /**
     * Upsert keyed by rid within the current user and place. If rid 3 already exists with dbId 12,
     * the entity takes dbId 12 so dao.update rewrites that row. Otherwise the entity is inserted
     * as given, without stamping uid or meshPwd. The lookup and the write share one lock, so a
     * concurrent createOrUpdate on the same DAO cannot insert the same rid between them.
     */
    public Observable<RoomEntity> createOrUpdate(final RoomEntity roomEntity) {
        return Observable.create(emitter -> {
            int rid = roomEntity.getRid();
            synchronized (dao) {
                RoomEntity result = dao.getByRid(rid, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
                if (result != null) {

                    Log.e(TAG, "createOrUpdate: 更新 Room " + roomEntity.getName());
                    roomEntity.dbId = result.dbId;
                    dao.update(roomEntity);
                    emitter.onNext(roomEntity);
                } else {
                    Log.e(TAG, "createOrUpdate: 插入 Room " + roomEntity.getName());
                    dao.insert(roomEntity);
                    emitter.onNext(roomEntity);
                }
            }
        });
    }


    /**
     * Inserts every entity under the DAO lock and emits the same objects it was given, in input
     * order, as one list.
     */
    public Observable<List<RoomEntity>> createList(List<RoomEntity> entities) {
        return Observable.create(emitter -> {
            List<RoomEntity> resultList = new ArrayList<>();
            synchronized (dao) {
                for (RoomEntity entity : entities) {
                    dao.insert(entity);
                    resultList.add(entity);
                }
                emitter.onNext(resultList);
            }
        });
    }

    /**
     * Unlike deleteByPlace, this runs on the caller's thread and takes the passphrase as a plain
     * string.
     */
    public void deleteByMeshSync(String mesh) {
        List<RoomEntity> roomEntities = dao.getAll(App.get().getCurrentUser().getUid(), mesh);
        if (roomEntities != null) {
            for (RoomEntity roomEntity : roomEntities) {
                dao.delete(roomEntity);
            }
        }
    }

    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * Deletes the user's rows for that passphrase in one DAO call. The log line runs after the
     * emission, still inside the lock.
     */
    public Observable<String> deleteAllByMeshPwd(String meshPwd) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                dao.deleteByUidMesh(App.get().getCurrentUser().getUid(), meshPwd);
                emitter.onNext("complete");
                Log.e(TAG, "deleteAllByMeshPwd: 删除Group成功");
            }
        });
    }
}
