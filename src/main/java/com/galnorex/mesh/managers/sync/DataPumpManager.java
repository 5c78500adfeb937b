/*
 * Holds in-memory copies of the device, group, room, scene, timer and schedule rows for the
 * current user and place, each kept twice: as a list in load order and as a map from the entity's
 * id to the entity. The refresh methods return Observables that, on subscription, read rows
 * through the AppDatabase DAOs and pass them to the matching setter, which rebuilds that type's
 * list and map together. Lookups go through the maps, and removeBy methods drop an entry from
 * both. One shared instance is reached through getInstance, and its lists are handed out live, so
 * every caller sees and can change the same state.
 */
package com.galnorex.mesh.managers.sync;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataPumpManager {
    /**
     * Created by the first getInstance call and never reassigned; reset empties its collections
     * but keeps this same instance.
     */
    private static DataPumpManager instance;

    /**
     * Lists keep row order as returned by the DAO and may hold several entities with the same id,
     * while each map beside them holds one entity per id.
     */
    protected List<DeviceEntity> deviceEntities = new ArrayList<>();
    protected List<GroupEntity> groupEntities = new ArrayList<>();
    protected List<RoomEntity> roomEntities = new ArrayList<>();
    protected List<TimerEntity> timerEntities = new ArrayList<>();
    protected List<SceneEntity> sceneEntities = new ArrayList<>();
    protected List<ScheduleEntity> scheduleEntities = new ArrayList<>();
    /**
     * Keyed by getDid and filled only by setDeviceEntities; with duplicate ids the later list
     * entry wins, so the map can be smaller than the list.
     */
    public HashMap<Integer, DeviceEntity> deviceMap = new HashMap<>();
    public HashMap<Integer, GroupEntity> groupMap = new HashMap<>();
    public HashMap<Integer, RoomEntity> roomMap = new HashMap<>();
    public HashMap<Integer, SceneEntity> sceneMap = new HashMap<>();
    public HashMap<Integer, TimerEntity> timerMap = new HashMap<>();
    public HashMap<Integer, ScheduleEntity> scheduleMap = new HashMap<>();

    private DataPumpManager() {

    }

    public static DataPumpManager getInstance() {
        if(instance == null) {
            instance = new DataPumpManager();
        }
        return instance;
    }

    /**
     * Replaces all six collections in the order device, group, room, scene, timer, schedule, then
     * emits "DONE" once. Nothing runs until subscription, and it runs again for each subscriber.
     * If App has no current user or place, or a DAO call throws, RxJava's create passes the error
     * to onError, and collections replaced before the failure keep their new contents.
     */
    public Observable<String> refreshAll() {
        return Observable.create(emitter -> {
            // App.get() is read again for every query, so switching user or place between
            // subscriptions changes what is loaded.
            setDeviceEntities(AppDatabase.getInstance().deviceDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            setGroupEntities(AppDatabase.getInstance().groupDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            setRoomEntities(AppDatabase.getInstance().roomDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            setSceneEntities(AppDatabase.getInstance().sceneDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            setTimerEntities(AppDatabase.getInstance().timerDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            setScheduleEntities(AppDatabase.getInstance().scheduleDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            emitter.onNext("DONE");
        });
    }

    /**
     * Reloads devices only; the other five collections keep whatever they last held.
     */
    public Observable<String> refreshDevice() {
        return Observable.create(emitter -> {
            setDeviceEntities(AppDatabase.getInstance().deviceDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            emitter.onNext("DONE");
        });
    }

    public Observable<String> refreshGroup() {
        return Observable.create(emitter -> {
            setGroupEntities(AppDatabase.getInstance().groupDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            emitter.onNext("DONE");
        });
    }

    public Observable<String> refreshRoom() {
        return Observable.create(emitter -> {
            setRoomEntities(AppDatabase.getInstance().roomDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            emitter.onNext("DONE");
        });
    }

    public Observable<String> refreshScene() {
        return Observable.create(emitter -> {
            setSceneEntities(AppDatabase.getInstance().sceneDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            emitter.onNext("DONE");
        });
    }

    public Observable<String> refreshTimer() {
        return Observable.create(emitter -> {
            setTimerEntities(AppDatabase.getInstance().timerDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            emitter.onNext("DONE");
        });
    }

    public Observable<String> refreshSchedule() {
        return Observable.create(emitter -> {
            setScheduleEntities(AppDatabase.getInstance().scheduleDao().getAll(App.get().getCurrentUser().getUid(),
                    App.get().getCurrentPlace().getPassphrase()));
            emitter.onNext("DONE");
        });
    }

    /**
     * Afterwards every getBy method returns its -1 placeholder until a refresh or setter fills the
     * collections again. These are the same list objects earlier getters returned, so holders of
     * those references see them become empty.
     */
    public void reset() {
        this.deviceEntities.clear();
        this.groupEntities.clear();
        this.roomEntities.clear();
        this.timerEntities.clear();
        this.sceneEntities.clear();
        this.scheduleEntities.clear();
        this.deviceMap.clear();
        this.groupMap.clear();
        this.roomMap.clear();
        this.sceneMap.clear();
        this.timerMap.clear();
        this.scheduleMap.clear();
    }
    /**
     * Reads only the map and never returns null: for an id not loaded it builds a new DeviceEntity
     * with did -1 that is not stored anywhere. For example, getByDid(42) with no device 42 returns
     * a fresh object whose getDid() is -1, so callers test for -1 instead of null.
     */
    public DeviceEntity getByDid(int did) {
        if(deviceMap.get(did) != null) {
            return deviceMap.get(did);
        } else {
            DeviceEntity empty = new DeviceEntity();
            empty.setDid(-1);
            return empty;
        }
    }
    /**
     * Drops the id from the map, then removes only the first list entry with that did. The break
     * ends the for-each right after the removal, before it advances over the changed list, which
     * could otherwise throw ConcurrentModificationException. With two entries of did 5, one call
     * leaves the second in the list while the map already has none.
     */
    public void removeByDid(int did) {
        if (deviceMap.get(did) != null) {
            deviceMap.remove(did);
        }
        for (DeviceEntity deviceEntity : deviceEntities) {
            if (deviceEntity.getDid() == did) {
                deviceEntities.remove(deviceEntity);
                break;
            }
        }
    }
    /**
     * Same placeholder rule as getByDid: a missing gid yields a new GroupEntity with gid -1.
     */
    public GroupEntity getByGid(int gid) {
        if(groupMap.get(gid) != null) {
            return groupMap.get(gid);
        } else {
            GroupEntity empty = new GroupEntity();
            empty.setGid(-1);
            return empty;
        }
    }

    /**
     * Same two-step removal as removeByDid, matched by gid.
     */
    public void removeByGid(int gid) {
        if (groupMap.get(gid) != null) {
            groupMap.remove(gid);
        }
        for (GroupEntity groupEntity : groupEntities) {
            if (groupEntity.getGid() == gid) {
                groupEntities.remove(groupEntity);
                break;
            }
        }
    }
    public RoomEntity getByRid(int rid) {

        if(roomMap.get(rid) != null) {
            return roomMap.get(rid);
        } else {
            RoomEntity empty = new RoomEntity();
            empty.setRid(-1);
            return empty;
        }
    }
    public void removeByRid(int rid) {
        if (roomMap.get(rid) != null) {
            roomMap.remove(rid);
        }
        for (RoomEntity roomEntity : roomEntities) {
            if (roomEntity.getRid() == rid) {
                roomEntities.remove(roomEntity);
                break;
            }
        }
    }
    public TimerEntity getByTid(int tid) {

        if(timerMap.get(tid) != null) {
            return timerMap.get(tid);
        } else {
            TimerEntity empty = new TimerEntity();
            empty.setTid(-1);
            return empty;
        }
    }
    public void removeByTid(int tid) {
        if (timerMap.get(tid) != null) {
            timerMap.remove(tid);
        }
        for (TimerEntity timerEntity : timerEntities) {
            if (timerEntity.getTid() == tid) {
                timerEntities.remove(timerEntity);
                break;
            }
        }
    }
    public SceneEntity getBySid(int sid) {
        if(sceneMap.get(sid) != null) {
            return sceneMap.get(sid);
        } else {
            SceneEntity empty = new SceneEntity();
            empty.setSid(-1);
            return empty;
        }
    }
    public void removeBySid(int sid) {
        if (sceneMap.get(sid) != null) {
            sceneMap.remove(sid);
        }
        for (SceneEntity sceneEntity : sceneEntities) {
            if (sceneEntity.getSid() == sid) {
                sceneEntities.remove(sceneEntity);
                break;
            }
        }
    }
    /**
     * The lookup key is the schedule's getSid value, the same key setScheduleEntities uses, and
     * the placeholder for a miss has its sid set to -1.
     */
    public ScheduleEntity getBySlid(int slid) {
        if(scheduleMap.get(slid) != null) {
            return scheduleMap.get(slid);
        } else {
            ScheduleEntity empty = new ScheduleEntity();
            empty.setSid(-1);
            return empty;
        }
    }
    /**
     * List entries are matched by getSid, consistent with how scheduleMap is keyed.
     */
    public void removeBySlid(int slid) {
        if (scheduleMap.get(slid) != null) {
            scheduleMap.remove(slid);
        }
        for (ScheduleEntity scheduleEntity : scheduleEntities) {
            if (scheduleEntity.getSid() == slid) {
                scheduleEntities.remove(scheduleEntity);
                break;
            }
        }
    }

    /**
     * Returns the internal list itself; sorting or editing it, as EchoManager does, changes what
     * every reader sees and does not update deviceMap.
     */
    public List<DeviceEntity> getDeviceEntities() {
        return deviceEntities;
    }

    /**
     * The argument must be a different list object from deviceEntities: the field is cleared
     * first, so passing it in would leave both list and map empty. An empty argument also leaves
     * both empty.
     */
    public void setDeviceEntities(List<DeviceEntity> deviceEntities) {
        this.deviceEntities.clear();
        this.deviceMap.clear();
        this.deviceEntities.addAll(deviceEntities);
        // Iterates the parameter, which shadows the field; the map values are the same objects now
        // in the list, so a change made through one is seen through the other.
        for(DeviceEntity entity: deviceEntities) {
            deviceMap.put(entity.getDid(), entity);
        }
    }

    public List<GroupEntity> getGroupEntities() {
        return groupEntities;
    }

    public void setGroupEntities(List<GroupEntity> groupEntities) {
        this.groupEntities.clear();
        this.groupMap.clear();
        this.groupEntities.addAll(groupEntities);
        for(GroupEntity entity: groupEntities) {
            groupMap.put(entity.getGid(), entity);
        }
    }

    public List<RoomEntity> getRoomEntities() {
        return roomEntities;
    }

    public void setRoomEntities(List<RoomEntity> roomEntities) {
        this.roomEntities.clear();
        this.roomMap.clear();
        this.roomEntities.addAll(roomEntities);
        for(RoomEntity entity: roomEntities) {
            roomMap.put(entity.getRid(), entity);
        }
    }

    public List<TimerEntity> getTimerEntities() {
        return timerEntities;
    }

    public void setTimerEntities(List<TimerEntity> timerEntities) {
        this.timerEntities.clear();
        this.timerMap.clear();
        this.timerEntities.addAll(timerEntities);
        for(TimerEntity entity: timerEntities) {
            timerMap.put(entity.getTid(), entity);
        }
    }

    public List<SceneEntity> getSceneEntities() {
        return sceneEntities;
    }

    public void setSceneEntities(List<SceneEntity> sceneEntities) {
        this.sceneEntities.clear();
        this.sceneMap.clear();
        this.sceneEntities.addAll(sceneEntities);
        for(SceneEntity entity: sceneEntities) {
            sceneMap.put(entity.getSid(), entity);
        }
    }

    public List<ScheduleEntity> getScheduleEntities() {
        return scheduleEntities;
    }

    /**
     * Keyed by getSid, which getBySlid and removeBySlid also use.
     */
    public void setScheduleEntities(List<ScheduleEntity> scheduleEntities) {
        this.scheduleEntities.clear();
        this.scheduleMap.clear();
        this.scheduleEntities.addAll(scheduleEntities);
        for(ScheduleEntity entity: scheduleEntities) {
            scheduleMap.put(entity.getSid(), entity);
        }
    }
}
