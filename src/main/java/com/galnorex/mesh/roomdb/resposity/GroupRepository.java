/*
 * Wraps the group DAO in one process-wide instance and scopes most queries and writes to the
 * current user's uid and the current place's passphrase, both read from App at call time. The
 * reactive methods put the DAO work inside Observable.create, so nothing touches the database
 * until subscription, and each emits a single value. The ...Sync and ...Synchronized methods do
 * the same work on the caller's thread. Single-group lookups that miss return a new entity with
 * gid -1 instead of null. Several methods edit the scene, timer and schedule id lists stored on
 * each group and write back only the rows that changed.
 */
package com.galnorex.mesh.roomdb.resposity;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.dao.GroupDao;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;

import io.reactivex.Observable;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupRepository {
    /**
     * Resolves to the runtime class's simple name and is used as the log tag.
     */
    private final String TAG = getClass().getSimpleName();
    //单例模式
    private GroupRepository(GroupDao deviceDao) {
        // The DAO stays fixed for the life of this instance; reInit replaces the whole repository
        // rather than changing this field.
        dao = deviceDao;
    }

    /**
     * Returns whatever Builder currently holds. The first call initializes Builder, which builds
     * the instance from AppDatabase, and after reInit it returns the replacement. Callers that
     * cached an earlier instance keep using the DAO it was built with.
     */
    public static GroupRepository getInstance() {
        return (Builder.mInstance);
    }

    private GroupDao dao;

    /**
     * Rebuilds the instance from AppDatabase.getInstance(), so later getInstance calls use the DAO
     * of whatever database that call now returns.
     */
    public static void reInit() {
        Builder.mInstance = new GroupRepository(AppDatabase.getInstance().groupDao());
    }

    private static class Builder {
        /**
         * Java initializes Builder at most once, on first access. The field is not final so that
         * reInit can overwrite it.
         */
        private static GroupRepository mInstance = new GroupRepository(AppDatabase.getInstance().groupDao());
    }

    /**
     * Inserts every entity without checking for an existing row, stamping each with the current
     * uid and place passphrase first, and emits the same objects it was given. The loop and the
     * emission both run while holding the dao monitor, which serializes them with the other blocks
     * that lock on dao.
     */
    public Observable<List<GroupEntity>> createList(List<GroupEntity> groupEntities) {
        return Observable.create(emitter -> {
            List<GroupEntity> list = new ArrayList<>();
            synchronized (dao) {
                for (GroupEntity groupEntity : groupEntities) {
                    groupEntity.setUid(App.get().getCurrentUser().getUid());
                    groupEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                    dao.insertReturnId(groupEntity);
                    list.add(groupEntity);
                }
                emitter.onNext(list);
            }
        });
    }

    /**
     * Upserts one group on the caller's thread, keyed by gid within the current uid and
     * passphrase. An existing row goes through update with the stored dbId copied in and keeps
     * whatever uid and meshPwd the argument already carries. A new row is stamped with the current
     * uid and passphrase before the insert.
     */
    public void createOrUpdateSync(GroupEntity groupEntity) {
        int curUid = App.get().getCurrentUser().getUid();
        GroupEntity exist = dao.getByGid(groupEntity.getGid(), curUid, App.get().getCurrentPlace().getPassphrase());
        if (exist != null) { // 【修改】
            Log.e(TAG, "createOrUpdate: 更新了Group");
            groupEntity.dbId = exist.dbId;
            dao.update(groupEntity);
        } else {  // 【新增】
            Log.e(TAG, "createOrUpdate: 插入了Group");
            groupEntity.setUid(curUid);
            groupEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
            dao.insertReturnId(groupEntity);
            dao.getByGid(groupEntity.getGid(), curUid, App.get().getCurrentPlace().getPassphrase());
        }
    }

    /**
     * List form of createOrUpdate, run under the dao monitor. The emitted list keeps input order:
     * updated groups appear as the argument objects, inserted ones as the row re-read by gid after
     * the insert.
     */
    public Observable<List<GroupEntity>> createOrUpdateList(List<GroupEntity> groupEntities) {
        return Observable.create(emitter -> {
            List<GroupEntity> list = new ArrayList<>();
            synchronized (dao) {
                for (GroupEntity groupEntity : groupEntities) {
                    int curUid = App.get().getCurrentUser().getUid();
                    int gid = groupEntity.getGid();
                    GroupEntity exist = dao.getByGid(gid, curUid, App.get().getCurrentPlace().getPassphrase());
                    if (exist != null) { // 【修改】
                        groupEntity.dbId = exist.dbId;
                        // The update's return value only goes into the log tag; it does not change
                        // the branch taken or what is emitted.
                        Log.e("数据库GroupEntity update" + dao.update(groupEntity), groupEntity.getName() + "  " + groupEntity.getGid());
                        list.add(groupEntity);
                    } else {  // 【新增】
                        groupEntity.setUid(curUid);
                        groupEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                        Log.e("数据库GroupEntity insert", groupEntity.getName() + "  " + groupEntity.getGid());
                        dao.insertReturnId(groupEntity);
                        // Re-reading by gid makes the emitted element the row as the DAO returns
                        // it after the insert, not the argument.
                        list.add(dao.getByGid(groupEntity.getGid(), curUid, App.get().getCurrentPlace().getPassphrase()));
                    }
                }
                synchronized (dao) {
                    emitter.onNext(list);
                }
            }
        });
    }

    /**
     * Reactive single-group upsert with the same branch rules as createOrUpdateSync. It emits the
     * argument after an update and the re-read row after an insert. Unlike createOrUpdateList, it
     * takes no lock on dao.
     */
    public Observable<GroupEntity> createOrUpdate(GroupEntity groupEntity) {
        return Observable.create(emitter -> {
            int curUid = App.get().getCurrentUser().getUid();
            GroupEntity exist = dao.getByGid(groupEntity.getGid(), curUid, App.get().getCurrentPlace().getPassphrase());
            if (exist != null) { // 【修改】
                Log.e(TAG, "createOrUpdate: 更新了Group");
                groupEntity.dbId = exist.dbId;
                dao.update(groupEntity);
                emitter.onNext(groupEntity);
            } else {  // 【新增】
                Log.e(TAG, "createOrUpdate: 插入了Group");
                groupEntity.setUid(curUid);
                groupEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                dao.insertReturnId(groupEntity);
                emitter.onNext(dao.getByGid(groupEntity.getGid(), curUid, App.get().getCurrentPlace().getPassphrase()));
            }
        });
    }

    /**
     * Unlike the create methods, this does not stamp uid or meshPwd, so whatever values the caller
     * set are written as given.
     */
    public void insert(GroupEntity groupEntity) {
        dao.insertReturnId(groupEntity);
    }

    /**
     * Looks up by gid within the current scope. A miss emits a fresh entity with gid -1, so
     * subscribers never receive null.
     */
    public Observable<GroupEntity> getById(int id) {
        return Observable.create(emitter -> {
            GroupEntity groupEntity = dao.getByGid(id, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (groupEntity == null) {
                groupEntity = new GroupEntity();
                groupEntity.setGid(-1);
            }
            emitter.onNext(groupEntity);
        });
    }

    /**
     * Scans the groups in scope in DAO order and emits the first whose sceneId list holds id. With
     * A holding [2,5] and B holding [5], id 5 emits A only, and id 9 emits the gid -1 placeholder.
     */
    public Observable<GroupEntity> getBySceneId(int id) {
        return Observable.create(emitter -> {
            List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            boolean isExist = false;
            if (all != null) {
                for (GroupEntity groupEntity : all) {
                    List<Integer> sceneId = groupEntity.getSceneId();
                    if (sceneId.contains(id)) {
                        emitter.onNext(groupEntity);
                        isExist = true;
                        break;
                    }
                }
            }
            if (!isExist) {
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setGid(-1);
                emitter.onNext(groupEntity);
            }
        });
    }

    /**
     * Blocking form of getBySceneId with the same first-match and gid -1 rules;
     * getBySceneIdSynchronized returns every match instead.
     */
    public GroupEntity getBySceneIdSync(int id) {
        List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (all != null) {
            for (GroupEntity groupEntity : all) {
                List<Integer> sceneId = groupEntity.getSceneId();
                if (sceneId.contains(id)) {
                    return groupEntity;
                }
            }
        }
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setGid(-1);
        return groupEntity;
    }

    /**
     * Blocking form of getById, keyed by gid, with the same gid -1 placeholder on a miss.
     */
    public GroupEntity getByIdSync(int id) {
        GroupEntity groupEntity = dao.getByGid(id, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (groupEntity == null) {
            groupEntity = new GroupEntity();
            groupEntity.setGid(-1);
        }
        return groupEntity;
    }

    /**
     * Scoped to the current uid but to the given passphrase instead of the current place, so
     * another place's groups can be read. A null DAO result becomes an empty list.
     */
    public Observable<List<GroupEntity>> getAllByPassphrase(String mesh) {
        return Observable.create(emitter -> {
            List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), mesh);
            if (all == null) {
                all = new ArrayList<>();
            }
            emitter.onNext(all);
        });
    }

    /**
     * A null DAO result is replaced by an empty list, so subscribers can iterate without checking
     * for null.
     */
    public Observable<List<GroupEntity>> getAll() {
        return Observable.create(emitter -> {
            List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (all == null) {
                all = new ArrayList<>();
            }
            emitter.onNext(all);
        });
    }

    /**
     * The DAO query decides which rows are left out; this method only supplies the scope and the
     * empty-list fallback.
     */
    public Observable<List<GroupEntity>> getAllExceptAllOnOff() {
        return Observable.create(emitter -> {
            List<GroupEntity> all = dao.getAllExceptAllOnOff(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (all == null) {
                all = new ArrayList<>();
            }
            emitter.onNext(all);
        });
    }

    public Observable<GroupEntity> delete(GroupEntity groupEntity) {
        return Observable.create(emitter -> {
            dao.delete(groupEntity);
            emitter.onNext(groupEntity);
        });
    }

    /**
     * Passes the current uid and meshPwd to deleteByUidMesh in a single call, then emits the fixed
     * string "complete".
     */
    public Observable<String> deleteAllByMeshPwd(String meshPwd) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                Log.e(TAG, "deleteAllByMeshPwd: 删除设备成功");
                dao.deleteByUidMesh(App.get().getCurrentUser().getUid(), meshPwd);
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Deletes the current user's groups under the given place's passphrase one row at a time, then
     * emits the place.
     */
    public Observable<PlaceEntity> deleteByPlace(PlaceEntity place) {
        return Observable.create(emitter -> {
            List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), place.getPassphrase());
            if (all != null) {
                for (GroupEntity groupEntity : all) {
                    dao.delete(groupEntity);
                }
            }
            emitter.onNext(place);
        });
    }

    /**
     * Detaches timer id from every group in scope: removes it from the timerId list, removes timer
     * items with that tid, and writes back only the groups that changed. Example: timerId [3,7]
     * with id 7 becomes [3] and is updated, while a group with [3] and no item of tid 7 is not
     * written.
     */
    public Observable<String> deleteByTimerId(int id) {
        return Observable.create(emitter -> {
            List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (all != null) {
                for (GroupEntity groupEntity : all) {
                    boolean remove = false;
                    if (groupEntity.getTimerId().contains(id)) {
                        // Integer.valueOf selects List.remove(Object), which removes the value id.
                        // A plain int would select remove(int) and delete by index instead. Only
                        // the first equal entry is removed.
                        groupEntity.getTimerId().remove(Integer.valueOf(id));
                        remove = true;
                    }
                    List<TimerItemState> timerItems = groupEntity.getTimerItems();
                    if (timerItems != null) {
                        // An explicit iterator lets items be removed mid-loop; removing through
                        // the list inside a for-each throws ConcurrentModificationException for
                        // standard lists.
                        Iterator<TimerItemState> iterator = timerItems.iterator();
                        while (iterator.hasNext()) {
                            TimerItemState timerItemState = iterator.next();
                            if (timerItemState.tid == id) {
                                iterator.remove();
                                remove = true;
                            }
                        }
                    }
                    if (remove) {
                        dao.update(groupEntity);
                    }
                }
            }
            emitter.onNext("ok");
        });
    }

    /**
     * Blocking form of deleteByTimerId with the same matching and write-back rules.
     */
    public void deleteByTimerIdSync(int id) {
        List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (all != null) {
            for (GroupEntity groupEntity : all) {
                boolean remove = false;
                if (groupEntity.getTimerId().contains(id)) {
                    groupEntity.getTimerId().remove(Integer.valueOf(id));
                    remove = true;
                }
                List<TimerItemState> timerItems = groupEntity.getTimerItems();
                if (timerItems != null) {
                    Iterator<TimerItemState> iterator = timerItems.iterator();
                    while (iterator.hasNext()) {
                        TimerItemState timerItemState = iterator.next();
                        if (timerItemState.tid == id) {
                            iterator.remove();
                            remove = true;
                        }
                    }
                }
                if (remove) {
                    dao.update(groupEntity);
                }
            }
        }
    }

    /**
     * Same pattern as deleteByTimerId for schedules: removes id from scheduleId, removes schedule
     * items whose sid equals it, and updates only the groups that changed. getScheduleItems is
     * iterated without a null check, so it must be non-null for every group in scope.
     */
    public Observable<String> deleteByScheduleId(int id) {
        return Observable.create(emitter -> {
            List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (all != null) {
                for (GroupEntity groupEntity : all) {
                    boolean update = false;
                    if (groupEntity.getScheduleId().contains(id)) {
                        groupEntity.getScheduleId().remove(Integer.valueOf(id));
                        update = true;
                    }
                    Iterator<ScheduleItemState> iterator = groupEntity.getScheduleItems().iterator();
                    while (iterator.hasNext()) {
                        ScheduleItemState scheduleItemState = iterator.next();
                        if (scheduleItemState.sid == id) {
                            iterator.remove();
                            update = true;
                        }
                    }
                    if (update) {
                        dao.update(groupEntity);
                    }
                }
            }
            emitter.onNext("ok");
        });
    }


    /**
     * Emits the row as it was read before deletion. A miss deletes nothing and emits a new entity
     * with gid -1.
     */
    public Observable<GroupEntity> deleteByGid(int gid) {
        return Observable.create(emitter -> {
            GroupEntity all = dao.getByGid(gid, App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (all != null) {
                dao.delete(all);
            } else {
                all = new GroupEntity();
                all.setGid(-1);
            }
            emitter.onNext(all);
        });
    }

    /**
     * Locks on this repository, not on dao, so it excludes only the other synchronized methods
     * here and not the blocks that synchronize on dao.
     */
    public synchronized void updateSynchronized(GroupEntity entity) {
        dao.update(entity);
    }

    public synchronized List<GroupEntity> getAllSynchronized() {
        List<GroupEntity> result = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (result == null) {
            result = new ArrayList<GroupEntity>();
        }
        return result;
    }

    /**
     * Filters by uid only, across all places, and returns the DAO result with no null fallback.
     */
    public synchronized List<GroupEntity> getAllByCurrentUidSynchronized() {
        return dao.getAllByCurrentUid(App.get().getCurrentUser().getUid());
    }

    /**
     * Upserts by gid within the current scope. New rows get the current passphrase as meshPwd but
     * keep the caller's uid. Existing rows go straight to update with the argument as given.
     */
    public void updateListSynchronized(List<GroupEntity> list) {
        for (GroupEntity groupEntity : list) {
            GroupEntity exist = dao.getByGid(groupEntity.getGid(), App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
            if (exist == null) {
                groupEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                dao.insertReturnId(groupEntity);
            } else {
                dao.update(groupEntity);
            }
        }
    }

    /**
     * Blocking schedule detach with the same rules as deleteByScheduleId; the DAO list is also
     * iterated here without a null check.
     */
    public void deleteScheduleSynchronized(int scheduleId) {
        List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        for (GroupEntity groupEntity : all) {
            boolean update = false;
            List<Integer> scheduleId1 = groupEntity.getScheduleId();
            if (scheduleId1.contains(scheduleId)) {
                scheduleId1.remove(Integer.valueOf(scheduleId));
                update = true;
            }
            Iterator<ScheduleItemState> iterator = groupEntity.getScheduleItems().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().sid == scheduleId) {
                    iterator.remove();
                    update = true;
                }
            }
            if (update) {
                dao.update(groupEntity);
            }
        }
    }

    /**
     * Collects every group in scope whose sceneId list holds id, in DAO order. The result is empty
     * when nothing matches or the DAO returns null.
     */
    public ArrayList<GroupEntity> getBySceneIdSynchronized(int id) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (all != null) {
            for (GroupEntity groupEntity : all) {
                List<Integer> sceneId = groupEntity.getSceneId();
                if (sceneId.contains(id)) {
                    result.add(groupEntity);
                }
            }
        }
        return result;
    }

    /**
     * Timer counterpart of getBySceneIdSynchronized, matching on timerId.
     */
    public ArrayList<GroupEntity> getByTimerIdSynchronized(int id) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (all != null) {
            for (GroupEntity groupEntity : all) {
                List<Integer> timerId = groupEntity.getTimerId();
                if (timerId.contains(id))
                    result.add(groupEntity);
            }
        }
        return result;
    }

    /**
     * Schedule counterpart, matching on scheduleId.
     */
    public ArrayList<GroupEntity> getByScheduleIdSynchronized(int id) {
        ArrayList<GroupEntity> result = new ArrayList<>();
        List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        if (all != null) {
            for (GroupEntity groupEntity : all) {
                List<Integer> scheduleId = groupEntity.getScheduleId();
                if (scheduleId.contains(id))
                    result.add(groupEntity);
            }
        }
        return result;
    }

    /**
     * Deletes each group in scope for which DeviceRepository reports no devices by gid, treating
     * null and empty alike. It runs one device query per group. The deletes leave the loop
     * undisturbed because it walks a list that was already fetched.
     */
    public void clearEmpty() {
        List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), App.get().getCurrentPlace().getPassphrase());
        for (GroupEntity groupEntity : all) {
            ArrayList<DeviceEntity> byGidSynchronized = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
            if (byGidSynchronized == null || byGidSynchronized.isEmpty()) {
                dao.delete(groupEntity);
            }
        }
    }

    /**
     * Blocking form of deleteByPlace, keyed directly by passphrase and emitting nothing.
     */
    public void deleteByMeshSync(String mesh) {
        List<GroupEntity> all = dao.getAll(App.get().getCurrentUser().getUid(), mesh);
        if (all != null) {
            for (GroupEntity groupEntity : all) {
                dao.delete(groupEntity);
            }
        }
    }

    //反序列化时调用
    private Object readResolve() throws ObjectStreamException {
        //替换反序列化的对象为单例
        return Builder.mInstance;
    }

    /**
     * Passes no uid or passphrase to the DAO, so the current scope plays no part here.
     */
    public void deleteAll() {
        dao.deleteAll();
    }

    /**
     * Writes the entity under the dao monitor and emits it. It does no gid lookup and stamps no
     * scope, so the DAO matches the row from the entity as given.
     */
    public Observable<GroupEntity> update(GroupEntity groupEntity) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                dao.update(groupEntity);
                emitter.onNext(groupEntity);
            }
        });
    }

}
