/*
 * Stores and fetches scene rows for the signed-in user through SceneDao. Each operation comes
 * either as an RxJava Observable that does its work when subscribed or as a plain method that runs
 * on the caller's thread. Most queries are scoped by the current user's uid and the current
 * place's passphrase, and new rows get those two values as uid and meshPwd, so App must have both
 * set before any call. A single shared instance is created lazily through the nested holder, and
 * reInit replaces it. The cleanup methods check scenes against the places, groups and devices
 * returned by the sibling repositories.
 */
package com.galnorex.mesh.roomdb.resposity;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.dao.SceneDao;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SceneRepository {
    private final String TAG = getClass().getSimpleName();
    /**
     * Also the lock for the synchronized(dao) blocks in createList, update and deleteAllByMeshPwd.
     */
    private SceneDao dao;

    private SceneRepository(SceneDao deviceDao) {
        this.dao = deviceDao;
    }

    /**
     * Returns whatever Builder holds now. The first call starts the holder's class initialisation,
     * which asks AppDatabase for the dao, so AppDatabase must be usable by then.
     */
    public static SceneRepository getInstance() {
        return Builder.mInstance;
    }

    /**
     * Replaces the shared instance with one bound to the sceneDao AppDatabase returns at this
     * moment. References to the old instance that were taken earlier keep using its dao.
     */
    public static void reInit() {
        Builder.mInstance = new SceneRepository(AppDatabase.getInstance().sceneDao());
    }

    private Object readResolve() throws ObjectStreamException {
        return Builder.mInstance;
    }

    /**
     * Holder idiom: mInstance is built when this class is first touched, and class loading makes
     * that creation lazy and thread-safe.
     */
    private static class Builder {
        private static SceneRepository mInstance = new SceneRepository(AppDatabase.getInstance().sceneDao());
    }

    public Observable<List<SceneEntity>> createList(final List<SceneEntity> sceneEntities) {
        // Nothing runs until subscription. The lambda then runs on whatever thread the subscriber
        // arranges.
        return Observable.create((ObservableOnSubscribe<List<SceneEntity>>) emitter -> {
            List<SceneEntity> list = new ArrayList<>();
            synchronized (dao) {
                // uid is read once for the whole batch, but the passphrase is read again for each
                // item.
                final int uid=App.get().getCurrentUser().getUid();
                for (SceneEntity item : sceneEntities) {
                    Log.e(TAG, "createList: 创建场景 name = " + item.getName());
                    item.setUid(uid);
                    item.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                   // The id returned by the insert is not stored on the item.
                   dao.insertReturnId(item);
                    list.add(item);
                }
                // Emits the same objects that were passed in, in input order, once every insert
                // has finished under the dao lock.
                emitter.onNext(list);
            }
        });
    }


    public Observable<SceneEntity> createOrUpdate(final SceneEntity deviceEntity) {
        return Observable.create((ObservableOnSubscribe<SceneEntity>) emitter -> {
            final int uid = App.get().getCurrentUser().getUid();
           // The lookup key is sid plus uid plus passphrase, so the same sid stored for another
           // place or user counts as absent and leads to an insert.
           SceneEntity entity =  dao.getBySid(deviceEntity.getSid(),uid,App.get().getCurrentPlace().getPassphrase());
            if (entity== null) {
                deviceEntity.setUid(uid);
                deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                 dao.insertReturnId(deviceEntity);
                // Re-reads the row so the emitted entity has its database-assigned fields. If this
                // read finds nothing, the create emitter turns the null into an error instead of
                // an item.
                emitter.onNext(dao.getBySid(deviceEntity.getSid(), uid,App.get().getCurrentPlace().getPassphrase()));
            } else {
                // Copying dbId makes the update hit the stored row. On this branch uid and meshPwd
                // stay as the caller set them.
                deviceEntity.dbId = entity.dbId;
                 dao.update(deviceEntity);
                emitter.onNext(deviceEntity);
            }
        });
    }

    /**
     * Blocking twin of createOrUpdate with one difference: the update branch copies no dbId, so
     * the passed entity must already carry the stored row's dbId. Returns the re-read row after an
     * insert, or the passed object after an update.
     */
    public SceneEntity createOrUpdateSynchronized(SceneEntity deviceEntity) {
            int uid = App.get().getCurrentUser().getUid();
            SceneEntity entity1 =  dao.getBySid(deviceEntity.getSid(),uid,App.get().getCurrentPlace().getPassphrase());
            SceneEntity entity = deviceEntity;
            if (entity1 == null) {
                deviceEntity.setUid(uid);
                deviceEntity.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                dao.insertReturnId(deviceEntity);
                 entity = dao.getBySid(deviceEntity.getSid(), uid, App.get().getCurrentPlace().getPassphrase());
            } else {
               dao.update(deviceEntity);
            }
        return entity;

    }
    /**
     * Deletes, one row at a time, the current user's scenes stored under the given place's
     * passphrase, then emits that same place so calls can be chained. A null list deletes nothing.
     */
    public Observable<PlaceEntity> deleteByPlace(PlaceEntity placeEntity) {
        return Observable.create((ObservableOnSubscribe<PlaceEntity>) emitter -> {
            List<SceneEntity> list = dao.getAll(App.get().getCurrentUser().getUid(),placeEntity.getPassphrase());
            if (list != null) {
                for (SceneEntity item : list) {
                    dao.delete(item);
                }
            }
            emitter.onNext(placeEntity);
        });
    }

    /**
     * For each scene in the current place, removes this schedule from both the scheduleId list and
     * the ScheduleItemState list, and writes back only the scenes that changed. Example: a scene
     * with ids [3, 7] and one item with sid 7, called with 7, ends with [3] and no item, and is
     * updated once.
     */
    public Observable<String> deleteByScheduleId(int sceduleId) {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            List<SceneEntity> list = dao.getAll(App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
            if (list != null) {
                for (SceneEntity item : list) {
                    boolean update=false;
                    if(item.getScheduleId().contains(sceduleId)){
                        // Integer.valueOf selects List.remove(Object), which removes the value and
                        // not the element at that index. Only the first matching entry is removed.
                        item.getScheduleId().remove(Integer.valueOf(sceduleId));
                       update=true;
                    }
                    // Removal goes through the iterator so the list can shrink while it is being
                    // walked. Every item with this sid is dropped.
                    Iterator<ScheduleItemState> iterator=item.getScheduleItems().iterator();
                    while (iterator.hasNext()){
                        if(iterator.next().sid==sceduleId){
                            iterator.remove();
                            update=true;
                        }
                    }
                    if(update){
                        dao.update(item);
                    }
                }
            }
            emitter.onNext("ok");
        });

    }


    public void insert(SceneEntity sceneEntity) {
          this.dao.insertReturnId(sceneEntity);
    }

    /**
     * When nothing matches, emits a blank SceneEntity with sid -1, because RxJava rejects null in
     * onNext. So -1 is the not-found marker.
     */
    public Observable<SceneEntity> getById(final int sId) {
        return Observable.create((ObservableOnSubscribe<SceneEntity>) emitter -> {
           SceneEntity result = dao.getBySid(sId, App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
            if(result==null){
                result=new SceneEntity();
                result.setSid(-1);
            }
            emitter.onNext(result);
        });
    }

    /**
     * Same sid -1 not-found marker as getById, but returned directly on the calling thread.
     */
    public SceneEntity getByIdSync(final int sId) {

        SceneEntity  result = dao.getBySid(sId, App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
        if(result==null){
            result=new SceneEntity();
            result.setSid(-1);
        }
        return result;
    }
    /**
     * Returns the current place's scenes whose scheduleId list holds sId, in dao order. The result
     * is empty when none match or when the dao returns null.
     */
    public List<SceneEntity> getByScheduleIdSync(final int sId) {
        List<SceneEntity> result = new ArrayList<>();
        List<SceneEntity> temp = dao.getAll(App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
        if(temp!=null){
            for(SceneEntity entity:temp){
                if(entity.getScheduleId().contains(sId)){
                    result.add(entity);
                }
            }
        }
        return result;
    }

    /**
     * The place comes from the argument, while the user is still the current one. A null result
     * becomes an empty list.
     */
    public Observable<List<SceneEntity>> getAllByPassphrase(final String pwd) {

        return Observable.create((ObservableOnSubscribe<List<SceneEntity>>) emitter -> {
            List<SceneEntity> list = dao.getAll(App.get().getCurrentUser().getUid(),pwd);
            if (list == null) {
                list = new ArrayList<>();
            }
            emitter.onNext(list);
        });
    }

    public Observable<List<SceneEntity>> getAll() {

        return Observable.create((ObservableOnSubscribe<List<SceneEntity>>) emitter -> {
            List<SceneEntity> list = dao.getAll(App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
            if (list == null) {
                list = new ArrayList<>();
            }
            emitter.onNext(list);
        });
    }

    public Observable<SceneEntity> delete(final SceneEntity  sceneEntity) {
        return Observable.create((ObservableOnSubscribe<SceneEntity>) emitter -> {
            dao.delete(sceneEntity);
            emitter.onNext(sceneEntity);
        });
    }
    /**
     * Emits the deleted row. If the sid is not stored for the current user and place, nothing is
     * deleted and a sid -1 placeholder is emitted.
     */
    public Observable<SceneEntity> deleteBySid(int sid) {
        return Observable.create((ObservableOnSubscribe<SceneEntity>) emitter -> {
           SceneEntity entity=  dao.getBySid(sid,App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
            if(entity==null){
                entity=new SceneEntity();
                entity.setSid(-1);
            }else{
                dao.delete(entity);
            }
            emitter.onNext(entity);
        });
    }



    /**
     * Upserts by sid within the current user and place. Inserted items get the current passphrase
     * but keep whatever uid they carry. Updated items must already hold the stored row's dbId,
     * because none is copied here.
     */
    public void updateListSynchronized(List<SceneEntity> sceneEntities) {
            for (SceneEntity item : sceneEntities) {
                SceneEntity entity = dao.getBySid(item.getSid(), App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
                if (entity == null) {
                    item.setMeshPwd(App.get().getCurrentPlace().getPassphrase());
                    dao.insertReturnId(item);
                } else {
                    dao.update(item);
                }
            }
    }

    /**
     * Blocking form of deleteByScheduleId, with the same rules for both lists of each scene.
     */
    public void deleteScheduleSynchronized(int scheduleId) {
        List<SceneEntity>  list = dao.getAll(App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
        for (SceneEntity item:list) {
            boolean update=false;
            List<Integer> scheduleIds=item.getScheduleId();
            if(scheduleIds.contains(scheduleId)){
                scheduleIds.remove(Integer.valueOf(scheduleId));
                update=true;
            }
            Iterator<ScheduleItemState> iterator=item.getScheduleItems().iterator();
            while (iterator.hasNext()){
                if(iterator.next().sid==scheduleId){
                    iterator.remove();
                    update=true;
                }
            }
            if(update){
                dao.update(item);
            }
        }
    }
    /**
     * Locks the repository instance. That is a different monitor from the dao lock used by
     * createList and update, so the two do not exclude each other.
     */
    public synchronized List<SceneEntity> getAllsynchronized() {

            List<SceneEntity> list = dao.getAll(App.get().getCurrentUser().getUid(),App.get().getCurrentPlace().getPassphrase());
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;

    }
    // Removes scenes of the current user whose mesh password belongs to none of the user's places
    public void clearInvaildData() {
        final int uid=App.get().getCurrentUser().getUid();
        List<SceneEntity> list=dao.getAllByCurrentUid(uid);
        if(list==null) {
            list = new ArrayList<>();
        }
        // Every place of the user counts as valid, not only the current one. If the user has no
        // places, all of their scenes are deleted.
        List<PlaceEntity> list1= PlaceRepository.getInstance().getPlaceByUidSync(uid);
        List<SceneEntity> tmp=new ArrayList<>();
        // Example: places with passphrases A and B, and scenes with meshPwd A and C. Only the C
        // scene is collected into tmp and deleted below.
        for(SceneEntity sceneEntity:list){
            boolean flag=true;
            for(PlaceEntity placeEntity :list1){
                if(sceneEntity.getMeshPwd().equals(placeEntity.getPassphrase())){
                    flag=false;
                    break;
                }
            }
            if(flag){
                tmp.add(sceneEntity);
            }
        }
        for(SceneEntity sceneEntity:tmp){
            dao.delete(sceneEntity);
        }
    }
    /**
     * Returns the current user's scenes across every place, with no passphrase filter. An empty
     * list replaces a null result.
     */
    public synchronized List<SceneEntity> getAllByCurrentUidsynchronized() {
            List<SceneEntity> list =dao.getAllByCurrentUid(App.get().getCurrentUser().getUid());
            if(list==null) {
                list = new ArrayList<>();
            }
            return  list;
    }
    // Deletes scenes that no group or device refers to
    public void clearEmpty(){
        // Only the current place's scenes are candidates. A scene survives if any group's or
        // device's sceneId list contains its sid, and devices are checked only when no group
        // matched.
        List<SceneEntity> entities=getAllsynchronized();
        for(SceneEntity entity:entities){
            boolean del=true;
            // The group list is fetched again for every scene.
            List<GroupEntity> groupEntities=GroupRepository.getInstance().getAllSynchronized();
            if(groupEntities!=null){
                for(GroupEntity group:groupEntities){
                    if(group.getSceneId().contains(entity.getSid())){
                        del=false;
                    }
                }
            }
            if(del){
                List<DeviceEntity> deviceEntities=DeviceRepository.getInstance().getAllSynchronized();
                if(deviceEntities!=null){
                    for(DeviceEntity device:deviceEntities){
                        if(device.getSceneId().contains(entity.getSid())){
                            del=false;
                        }
                    }
                }
            }
            if(del){
                dao.delete(entity);
            }
        }
    }
    /**
     * Deletes row by row for the current user and the given password. deleteAllByMeshPwd passes
     * the same uid and password to a single dao call instead.
     */
    public void deleteByMeshSync(String meshPwd) {
        List<SceneEntity> list = dao.getAll(App.get().getCurrentUser().getUid(), meshPwd);
        if (list != null) {
            for (SceneEntity item : list) {
                dao.delete(item);
            }
        }
    }
    /**
     * Delegates to dao.deleteAll, with no uid or place filter applied here.
     */
    public void deleteAll(){
        dao.deleteAll();
    }

    /**
     * Nothing is looked up first, so the entity must already identify its stored row. Emits the
     * same object under the dao lock.
     */
    public Observable<SceneEntity> update(SceneEntity sceneEntity) {
        return Observable.create((ObservableOnSubscribe<SceneEntity>) emitter -> {
            synchronized (dao) {
                dao.update(sceneEntity);
                emitter.onNext(sceneEntity);
            }
        });
    }
    /**
     * Emits "complete" once the single bulk delete returns, while still holding the dao lock.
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
