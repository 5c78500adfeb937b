/*
 * Persists timer records through TimerDao, scoping most reads and writes to the logged-in user's
 * uid and the current place's passphrase taken from App. Each Observable method runs its DAO work
 * only when subscribed, and runs it again on every new subscription. The methods returning a List,
 * a TimerEntity or nothing run at once on the caller's thread. Lookups that find nothing emit a
 * timer with tid -1 or an empty list instead of null, which RxJava 2 would reject in onNext. The
 * cleanup methods check against PlaceRepository, GroupRepository and DeviceRepository and delete
 * timers that none of them refer to.
 */
package com.galnorex.mesh.roomdb.resposity;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.dao.TimerDao;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

public class TimerRepository {
    private final String TAG = getClass().getSimpleName();

    /**
     * One DAO is shared by every call on this instance; createList and deleteAllByMeshPwd also
     * lock on it, the other methods do not.
     */
    private TimerDao dao;

    private TimerRepository(TimerDao deviceDao) {
        this.dao = deviceDao;
    }

    public static TimerRepository getInstance() {
        return Builder.mInstance;
    }

    /**
     * Swaps the held instance for one built on the DAO that AppDatabase returns now; a reference
     * taken earlier from getInstance keeps its old DAO.
     */
    public static void reInit(){
        Builder.mInstance = new TimerRepository(AppDatabase.getInstance().timerDao());
    }

    private Object readResolve() throws ObjectStreamException {
        return Builder.mInstance;
    }

    public Observable<List<TimerEntity>> createList(List<TimerEntity> timerEntities) {
        return Observable.create((ObservableOnSubscribe<List<TimerEntity>>) e -> {
            List<TimerEntity> list = new ArrayList<>();
            // Holding the dao lock for the whole batch keeps another createList or
            // deleteAllByMeshPwd from interleaving, and the list is emitted once, after the last
            // insert.
            synchronized (dao) {
                for (TimerEntity timerEntity : timerEntities) {
                    Log.e(TAG, "createList: 创建Timer name = " + timerEntity.getName());
                    // Every timer is stamped with the current uid and place passphrase before
                    // insert, replacing what the caller set, so the uid/passphrase queries find it
                    // later.
                    timerEntity.setUid(App.get().getCurrentUser().getUid());
                    timerEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                    dao.insertReturnId(timerEntity);
                    // The emitted list holds the caller's own objects, not rows read back from the
                    // DAO.
                    list.add(timerEntity);
                }
                e.onNext(list);
            }
        });
    }

    public Observable<TimerEntity> createOrUpdate(TimerEntity deviceEntity) {
        return Observable.create(e -> {
            int uid = App.get().getCurrentUser().getUid();
            // A timer is matched by its tid together with uid and passphrase, so the same tid
            // under another place counts as new.
            TimerEntity curTimerEntity = dao.getById(deviceEntity.getTid(),uid,App.get().getCurrentPlace().getPassphrase());
            if (curTimerEntity == null) {
                deviceEntity.setUid(uid);
                deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                dao.insertReturnId(deviceEntity);
                // After the insert the row is read back by the same key, so subscribers get what
                // the DAO stored.
                e.onNext(dao.getById(deviceEntity.getTid(), uid,App.get().getCurrentPlace().getPassphrase()));
            } else {
                // Copying dbId points the update at the existing row; in this branch uid and
                // meshPwd are written as the caller set them, not re-stamped.
                deviceEntity.dbId = curTimerEntity.dbId;
                dao.update(deviceEntity);
                e.onNext(deviceEntity);
            }
        });
    }

    /**
     * Same steps as createOrUpdate, run at once and returning the result instead of emitting it.
     */
    public TimerEntity createOrUpdateSynchronized(TimerEntity deviceEntity){
        int uid = App.get().getCurrentUser().getUid();
        TimerEntity curTimerEntity = dao.getById(deviceEntity.getTid(),uid,App.get().getCurrentPlace().getPassphrase());
        if (curTimerEntity == null) {
            deviceEntity.setUid(uid);
            deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
            dao.insertReturnId(deviceEntity);
            return dao.getById(deviceEntity.getTid(), uid,App.get().getCurrentPlace().getPassphrase());
        }else {
            deviceEntity.dbId = curTimerEntity.dbId;
            dao.update(deviceEntity);
            return deviceEntity;
        }
    }

    public Observable<PlaceEntity> deleteByPlace(PlaceEntity placeEntity) {
        return Observable.create(e -> {
            // Uses the given place's passphrase rather than the current place's, so timers of any
            // of the user's places can be removed; the place is emitted back for chaining.
            List<TimerEntity> timerEntities = dao.getAll(App.get().getCurrentUser().getUid(),placeEntity.getPassphrase());
            if (timerEntities != null) {
                for (TimerEntity device : timerEntities) {
                    dao.delete(device);
                }
            }
            e.onNext(placeEntity);
        });
    }

    public void insert(TimerEntity timerEntity) {
        dao.insertReturnId(timerEntity);
    }

    public Observable<TimerEntity> getById(int groupId) {
        return Observable.create(e -> {
            TimerEntity timerEntity = dao.getById(groupId, App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
            // A missing timer becomes a placeholder with tid -1, so subscribers test the tid
            // rather than receiving nothing.
            if (timerEntity == null) {
                timerEntity = new TimerEntity();
                timerEntity.setTid(-1);
            }
            e.onNext(timerEntity);
        });
    }

    public Observable<List<TimerEntity>> getAll() {
        return Observable.create(e -> {
            List<TimerEntity> timerEntities = dao.getAll(App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
            e.onNext(timerEntities == null ? new ArrayList<>() : timerEntities);
        });
    }

    public Observable<List<TimerEntity>> getAllByPassphrase(String pwd){
        return Observable.create( e -> {
            List<TimerEntity> timerEntities = dao.getAll(App.get().getCurrentUser().getUid(),pwd);
            e.onNext((timerEntities == null ? new ArrayList<>() : timerEntities));
        });
    }

    public List<TimerEntity> getAllByCurrentUid(){
        // Only the uid is passed, so unlike getAll this spans every place of the current user.
        List<TimerEntity> timerEntities = dao.getAllByCurrentUid(App.get().getCurrentUser().getUid());
        return  (timerEntities == null ? new ArrayList<>() : timerEntities);
    }

    public List<TimerEntity> getAllBySynchronized() {
        List<TimerEntity> timerEntities = dao.getAll(App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
        return timerEntities == null ? new ArrayList<>() : timerEntities;
    }

    /**
     * Deletes the current user's timers whose meshPwd matches no passphrase of the user's places;
     * with places "a" and "b", a timer with meshPwd "c" is removed. If the user has no places, all
     * the user's timers are removed.
     */
    public void clearInvaildData(){
        int uid = App.get().getCurrentUser().getUid();
        List<TimerEntity> timerEntities = dao.getAllByCurrentUid(uid);
        timerEntities = timerEntities == null ? new ArrayList<>() : timerEntities;

        List<PlaceEntity> placeEntities = PlaceRepository.getInstance().getPlaceByUidSync(App.get().getCurrentUser().getUid());

        // Timers with no matching place are gathered first and deleted in a second pass.
        List<TimerEntity> deleteddata = new ArrayList<>();
        for (TimerEntity timerEntity: timerEntities) {
            boolean invalid = true;
            for (PlaceEntity place: placeEntities) {
                if (timerEntity.getMeshPwd().equals(place.getPassphrase())){
                    invalid = false;
                    break;
                }
            }
            if (invalid){
                deleteddata.add(timerEntity);
            }
        }

        for (TimerEntity timerEntity: deleteddata) {
            dao.delete(timerEntity);
        }
    }

    public Observable<TimerEntity> delete(TimerEntity t) {
        return Observable.create(e -> {
            dao.delete(t);
            e.onNext(t);
        });
    }

    public void deleteSync(TimerEntity t){
        dao.delete(t);
    }

    public Observable<TimerEntity> deleteBySid(int tid) {
        return Observable.create(e -> {
            TimerEntity timerEntity = dao.getById(tid, App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
            // If no timer has this tid for the current user and place, nothing is deleted and a
            // placeholder with tid -1 is emitted.
            if (timerEntity == null) {
                timerEntity = new TimerEntity();
                timerEntity.setTid(-1);
            } else {
                dao.delete(timerEntity);
            }
            e.onNext(timerEntity);
        });
    }

    /**
     * Removes timers of the current user and place that no group and no device lists among its
     * timer ids; a timer with tid 5 survives if any group's getTimerId() contains 5.
     */
    public void clearEmpty(){
        List<TimerEntity> localDatas = getAllBySynchronized();
        for (TimerEntity groupEntity: localDatas) {
            boolean empty = true;
            // The group list is fetched again for each timer.
            List<GroupEntity> groupEntities = GroupRepository.getInstance().getAllSynchronized();
            if (groupEntities != null) {
                for (GroupEntity groupEntity1 : groupEntities) {
                    if (groupEntity1.getTimerId().contains(groupEntity.getTid())){
                        empty = false;
                    }
                }
            }
            // Devices are checked only when no group referred to the timer.
            if (empty){
                List<DeviceEntity> deviceEntities = DeviceRepository.getInstance().getAllSynchronized();
                if (deviceEntities != null){
                    for (DeviceEntity deviceEntity1: deviceEntities) {
                        if (deviceEntity1.getTimerId().contains(groupEntity.getTid())){
                            empty = false;
                        }
                    }
                }
            }
            if (empty){
                dao.delete(groupEntity);
            }
        }
    }

    /**
     * Synchronous counterpart of deleteByPlace, taking the passphrase directly.
     */
    public void deleteByMeshSync(String pwd) {
        List<TimerEntity> deviceEntities = dao.getAll(App.get().getCurrentUser().getUid(),pwd);
        if (deviceEntities != null) {
            for (TimerEntity device : deviceEntities) {
                dao.delete(device);
            }
        }
    }

    public void deleteAll(){
        dao.deleteAll();
    }

    public Observable<String> deleteAllByMeshPwd(String pwd){
        return Observable.create((ObservableOnSubscribe<String>) e -> {
            // The bulk delete and the "complete" signal both happen while holding the dao lock
            // shared with createList.
            synchronized (dao) {
                dao.deleteByUidMesh(App.get().getCurrentUser().getUid(), pwd);
                e.onNext("complete");
            }
        });
    }

    /**
     * Holder class whose static field is built the first time Builder is touched, from
     * AppDatabase's DAO at that moment.
     */
    private static class Builder{
        private static TimerRepository mInstance = new TimerRepository(AppDatabase.getInstance().timerDao());
    }
}
