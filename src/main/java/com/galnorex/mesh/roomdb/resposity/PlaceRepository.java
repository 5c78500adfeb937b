/*
 * Wraps the place DAO in a process-wide repository that reads, inserts, updates and deletes
 * PlaceEntity rows, either directly on the calling thread (the Sync variants and the plain void
 * methods) or inside Observables whose DAO work runs only when subscribed, on whatever scheduler
 * the caller chooses. The single instance lives in a lazily loaded holder class and can be swapped
 * by reInit. Mesh-scoped writes key rows by the current app user's uid plus the place passphrase,
 * read from App at call or subscribe time. Reads turn a null DAO result into an empty list or into
 * a placeholder entity whose pid is -1.
 */
package com.galnorex.mesh.roomdb.resposity;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.dao.PlaceDao;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class PlaceRepository {

    private PlaceDao dao;
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Holder idiom: the JVM builds mInstance on the first getInstance call, not when
     * PlaceRepository loads. The field is non-final so reInit can replace it.
     */
    private static class Builder {
        private static PlaceRepository mInstance = new PlaceRepository(
                AppDatabase.getInstance().placeDao());
    }

    private PlaceRepository(PlaceDao placeDao) {
        this.dao = placeDao;
    }

    public static PlaceRepository getInstance() {
        return Builder.mInstance;
    }

    /**
     * Binds a new repository to the DAO that AppDatabase.getInstance() returns now. Callers that
     * kept the old instance still use the old DAO, so look the repository up through getInstance
     * rather than caching it.
     */
    public static void reInit() {
        Builder.mInstance = new PlaceRepository(
                AppDatabase.getInstance().placeDao());
    }

    /**
     * The DAO query runs at subscription, not here, and a null result is emitted as an empty list.
     */
    public Observable<List<PlaceEntity>> getPlaceByUid(int uid) {
        return Observable.create(new ObservableOnSubscribe<List<PlaceEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PlaceEntity>> emitter) throws Exception {
                List<PlaceEntity> list = dao.getPlaceByUid(uid);
                emitter.onNext(list == null ? new ArrayList<PlaceEntity>() : list);
            }
        });
    }

    public List<PlaceEntity> getPlaceByUidSync(int uid) {
        List<PlaceEntity> list = dao.getPlaceByUid(uid);
        return list == null ? new ArrayList<PlaceEntity>() : list;
    }

    public List<PlaceEntity> getPlaceByUidMeshSync(int uid, String mesh) {
        List<PlaceEntity> list = dao.getPlaceByUidMesh(uid, mesh);
        return list == null ? new ArrayList<PlaceEntity>() : list;
    }

    /**
     * Upsert keyed by the current user's uid and the entity's passphrase. If rows pids 4, 7 and 9
     * match, the entity takes pid 4 and overwrites row 4, rows 7 and 9 are deleted, and one item
     * is emitted. With no match, the entity is inserted and the stored row is reloaded by its new
     * id.
     */
    public Observable<PlaceEntity> createOrUpdate(final PlaceEntity placeEntity) {
        return Observable.create(new ObservableOnSubscribe<PlaceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<PlaceEntity> emitter) throws Exception {
                List<PlaceEntity> list = dao.getPlaceByUidMesh(App.get().getCurrentUser().getUid(), placeEntity.getPassphrase());
                if (list != null && list.size() > 0) {
                    // Update the first match and drop any duplicates
                    for (int i = 0; i < list.size(); i++) {
                        if(i == 0){

                            Log.e(TAG, "createOrUpdate: 更新了一个Place, name = " + list.get(i).getName() );
                            // Copying the pid is what makes dao.update hit the existing row
                            // instead of a row with the entity's own pid.
                            placeEntity.setPid(list.get(0).getPid());
                            dao.update(placeEntity);
                            emitter.onNext(placeEntity);
                        }else {
                            Log.e(TAG, "createOrUpdate: 删除多余的Place, name = " + list.get(i).getName() );
                            dao.delete(list.get(i));
                        }
                    }
                } else {
                    Log.e(TAG, "createOrUpdate: 新增了一个Place, name = " + placeEntity.getName() );
                    final long newId = dao.insertReturnId(placeEntity);
                    // The long row id is narrowed to int for getById, so ids above
                    // Integer.MAX_VALUE would not round-trip.
                    emitter.onNext(dao.getById((int) newId));
                }
            }
        });
    }

    /**
     * Same matching, update and dedupe as createOrUpdate, but blocking. On a match it returns
     * list.get(0), the row as read before the update, rather than the passed entity; the two share
     * the same pid.
     */
    public PlaceEntity createOrUpdateSync(PlaceEntity placeEntity) {
        List<PlaceEntity> list = dao.getPlaceByUidMesh(App.get().getCurrentUser().getUid(), placeEntity.getPassphrase());
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if(i == 0){
                    Log.e(TAG, "createOrUpdateSync: 更新了一个Place, name = " + list.get(i).getName() );
                    placeEntity.setPid(list.get(0).getPid());
                    dao.update(placeEntity);
                }else {
                    Log.e(TAG, "createOrUpdateSync: 删除多余的Place, name = " + list.get(i).getName() );
                    dao.delete(list.get(i));
                }
            }
            return list.get(0);
        } else {
            Log.e(TAG, "createOrUpdateSync: 新增了一个Place, name = " + placeEntity.getName() );
            final long newId = dao.insertReturnId(placeEntity);
            return dao.getById((int) newId);
        }
    }

    /**
     * Behaves like createOrUpdate, including the deferred Observable, despite the Sync in its
     * name.
     */
    public Observable<PlaceEntity> createOrUpdateSyncs(PlaceEntity placeEntity) {
        return Observable.create(new ObservableOnSubscribe<PlaceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<PlaceEntity> emitter) {
                List<PlaceEntity> list = dao.getPlaceByUidMesh(App.get().getCurrentUser().getUid(), placeEntity.getPassphrase());
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if(i == 0){
                            Log.e(TAG, "createOrUpdateSyncs: 更新了一个Place, name = " + list.get(i).getName() );
                            placeEntity.setPid(list.get(0).getPid());
                            dao.update(placeEntity);
                            emitter.onNext(placeEntity);
                        }else {
                            Log.e(TAG, "createOrUpdateSyncs: 删除多余的Place, name = " + list.get(i).getName() );
                            dao.delete(list.get(i));
                        }
                    }
                } else {
                    Log.e(TAG, "createOrUpdateSyncs: 新增了一个Place, name = "  + placeEntity.getName());
                    final long newId = dao.insertReturnId(placeEntity);
                    emitter.onNext(dao.getById((int) newId));
                }
            }
        });
    }

    public void update(PlaceEntity placeEntity) {
        dao.update(placeEntity);
    }

    public Observable<PlaceEntity> insert(PlaceEntity placeEntity) {
        return Observable.create(new ObservableOnSubscribe<PlaceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<PlaceEntity> emitter) throws Exception {
                final long id = dao.insertReturnId(placeEntity);
                emitter.onNext(dao.getById((int) id));
            }
        });
    }

    public PlaceEntity insertSync(PlaceEntity placeEntity) {
        final long id = dao.insertReturnId(placeEntity);
        return dao.getById((int) id);
    }

    /**
     * RxJava 2 rejects null in onNext, so a missing current place becomes a blank entity with pid
     * -1, which subscribers must check for.
     */
    public Observable<PlaceEntity> getCurrentPlaceByUid(int uid) {
        return Observable.create(new ObservableOnSubscribe<PlaceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<PlaceEntity> emitter) throws Exception {
                PlaceEntity placeEntity = dao.getCurrentPlaceByUid(uid);
                if (placeEntity == null) {
                    placeEntity = new PlaceEntity();
                    placeEntity.setPid(-1);
                }
                emitter.onNext(placeEntity);
            }
        });
    }

    public Observable<PlaceEntity> getFirstPlaceByUid(int uid) {
        return Observable.create(new ObservableOnSubscribe<PlaceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<PlaceEntity> emitter) throws Exception {
                PlaceEntity placeEntity = dao.getFirstPlaceByUid(uid);
                if (placeEntity == null) {
                    placeEntity = new PlaceEntity();
                    placeEntity.setPid(-1);
                }
                emitter.onNext(placeEntity);
            }
        });
    }

    /**
     * Unlike the Observable version, this returns the DAO result as is, so it can be null.
     */
    public PlaceEntity getCurrentPlaceByUidSync(int uid) {
        return dao.getCurrentPlaceByUid(uid);
    }

    public Observable<List<PlaceEntity>> getByUidMesh(int uid, String passphrase) {
        return Observable.create(emitter -> {
            List<PlaceEntity> list = dao.getPlaceByUidMesh(uid, passphrase);
            emitter.onNext(list == null ? new ArrayList<PlaceEntity>() : list);
        });
    }

    public Observable<List<PlaceEntity>> getByMesh(String passphrase) {
        return Observable.create(emitter -> {
            List<PlaceEntity> list = dao.getPlaceByMesh(passphrase);
            emitter.onNext(list == null ? new ArrayList<PlaceEntity>() : list);
        });
    }


    public Observable<List<PlaceEntity>> getAllSelected() {
        return Observable.create(emitter -> {
            List<PlaceEntity> list = dao.getAllSelected();
            emitter.onNext(list == null ? new ArrayList<PlaceEntity>() : list);
        });
    }

    public Observable<List<PlaceEntity>> getAllSelectedByUid(int uid) {
        return Observable.create(emitter -> {
            List<PlaceEntity> list = dao.getAllSelectedByUid(uid);
            emitter.onNext(list == null ? new ArrayList<PlaceEntity>() : list);
        });
    }

    public Observable<PlaceEntity> delete(PlaceEntity placeEntity) {
        return Observable.create(new ObservableOnSubscribe<PlaceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<PlaceEntity> emitter) throws Exception {
                dao.delete(placeEntity);
                emitter.onNext(placeEntity);
            }
        });
    }

    /**
     * Deletes with the current user's uid, not any uid stored on the entity. The lock on dao only
     * serializes against other blocks that lock the same DAO object.
     */
    public Observable<String> deleteByPlace(PlaceEntity entity) {
        return Observable.create(emitter -> {
            synchronized (dao) {
                dao.deleteByUidMesh(App.get().getCurrentUser().getUid(), entity.getPassphrase());
                emitter.onNext("complete");
            }
        });
    }

    /**
     * Deletes row by row; a null query result leaves the table unchanged.
     */
    public void deleteByMeshSync(String mesh) {
        List<PlaceEntity> placeEntities = dao.getPlaceByUidMesh(App.get().getCurrentUser().getUid(), mesh);
        if (placeEntities != null) {
            for (PlaceEntity placeEntity : placeEntities) {
                dao.delete(placeEntity);
            }
        }
    }

    /**
     * Emits no item, only onComplete, so subscribers must react in their completion callback.
     */
    public Observable<PlaceEntity> deleteAllSync() {
        return Observable.create(new ObservableOnSubscribe<PlaceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<PlaceEntity> emitter) throws Exception {
                dao.deleteAll();
                emitter.onComplete();
            }
        });
    }

    public void deleteAll() {
        dao.deleteAll();
    }

}
