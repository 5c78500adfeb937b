/*
 * Stores and looks up user records through UserDao, wrapping each query in an Observable that runs
 * its DAO call only when subscribed. The create-or-update methods match users by name. After an
 * insert, the row is read back by the id the DAO returns, so subscribers see the stored row.
 * Lookups that find no user emit a new UserEntity with uid -1 rather than null, which RxJava 2
 * would reject, so callers test the uid against -1.
 */
package com.galnorex.mesh.roomdb.resposity;

import android.util.Log;

import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.dao.UserDao;
import com.galnorex.mesh.roomdb.entitys.UserEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ObjectStreamException;
import java.util.List;

public class UserRepository {
    /**
     * Shared by every call; only delete locks on it.
     */
    UserDao dao;

    private UserRepository( UserDao dao ){
        this.dao = dao;
    }

    public static UserRepository getInstance() {
        return Builder.mInstance;
    }

    public static void reInit(){
        // Rebuilds the held instance from AppDatabase's current DAO; references obtained earlier
        // keep the old one.
        Builder.mInstance = new UserRepository(AppDatabase.getInstance().userDao());
    }

    private Object readResolve() throws ObjectStreamException {
        return Builder.mInstance;
    }

    public Observable<UserEntity> createOrUpdateByName(UserEntity useEntity){
        return Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                UserEntity user = dao.getByName(useEntity.getName());
                // An existing user with the same name has its uid copied onto the incoming entity,
                // so the update replaces that row instead of adding a second one.
                if (user != null){
                    useEntity.setUid(user.getUid());
                    dao.update(useEntity);
                    e.onNext(useEntity);
                }else {
                    long id = dao.insertReturnId(useEntity);
                    // The long id from the insert is narrowed to int for getById, and the stored
                    // row is emitted.
                    e.onNext(dao.getById((int)id));
                }
            }
        });
    }

    public Observable<UserEntity> createOrUpdate(UserEntity useEntity){
        return Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                // Same steps as createOrUpdateByName.
                UserEntity user = dao.getByName(useEntity.getName());
                if (user != null){
                    useEntity.setUid(user.getUid());
                    dao.update(useEntity);
                    e.onNext(useEntity);
                }else {
                    long id = dao.insertReturnId(useEntity);
                    e.onNext(dao.getById((int)id));
                }
            }
        });
    }

    public Observable<UserEntity> getLogin(){
        return Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                // Takes whatever row dao.getLogin() returns; with none, a placeholder with uid -1
                // is emitted and its email is logged.
                UserEntity userEntity = dao.getLogin();
                if (userEntity == null){
                    userEntity = new UserEntity();
                    userEntity.setUid(-1);
                }
                Log.e("getLogin","name:" + userEntity.getEmail());
                e.onNext(userEntity);
            }
        });
    }

    public Observable<UserEntity> getLoginByUserName(String name){
        return Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                UserEntity userEntity = dao.getByName(name);
                if (userEntity == null){
                    userEntity = new UserEntity();
                    userEntity.setUid(-1);
                }
                e.onNext(userEntity);
            }
        });
    }

    public Observable<UserEntity> getLogin(String name, String pwd){
        return Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                // A name and password pair with no match yields the uid -1 placeholder, the same
                // signal as a missing user.
                UserEntity userEntity = dao.getLogin(name,pwd);
                if (userEntity == null){
                    userEntity = new UserEntity();
                    userEntity.setUid(-1);
                }
                e.onNext(userEntity);
            }
        });
    }

    public Observable<UserEntity> getLoginAll(){
        return Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                UserEntity  userEntity = dao.getLoginAll();
                if (userEntity == null){
                    userEntity = new UserEntity();
                    userEntity.setUid(-1);
                }
                e.onNext(userEntity);
            }
        });
    }

    /**
     * A DAO exception is logged and then passed to onError.
     */
    public Observable<UserEntity> getByName(String name){
        return Observable.create( e-> {
                    try {
                        UserEntity userEntity = dao.getByName(name);
                        if (userEntity == null){
                            userEntity = new UserEntity();
                            userEntity.setUid(-1);
                        }
                        e.onNext(userEntity);
                    }catch (Exception ex){
                        Log.e("Exception",ex.getMessage());
                        e.onError(ex);
                    }

                });
    }

    /**
     * Same pattern as getByName, keyed by email: a missing user gives uid -1, and a DAO exception
     * is logged and sent to onError.
     */
    public Observable<UserEntity> getByEmail(String email){
        return Observable.create( e-> {
            try {
                UserEntity userEntity = dao.getByEmail(email);
                if (userEntity == null){
                    userEntity = new UserEntity();
                    userEntity.setUid(-1);
                }
                e.onNext(userEntity);
            }catch (Exception ex){
                Log.e("Exception",ex.getMessage());
                e.onError(ex);
            }

        });
    }

    public Observable<UserEntity> setLoginAndClearOther(UserEntity userEntity){
        return Observable.create(e-> {
            // Every stored user, the given one included if already saved, is first written with
            // login false; doing the final update after the loop keeps the loop from overwriting
            // the given user's row. The given entity's login flag is written as the caller set it.
            List<UserEntity> list = dao.getAll();
            for (UserEntity entity: list ) {
                entity.setLogin(false);
                dao.update(entity);
            }
            dao.update(userEntity);
            e.onNext(userEntity);
        });
    }

    public Observable<Integer> getLastId() {
        return Observable.create(e -> {
            List<UserEntity> list = dao.getAll();
            // With no users the emitted id is 1; otherwise it is the uid of the last row in
            // getAll's order, so uids 3 then 7 give 7.
            if (list == null || list.size() == 0)
                e.onNext(1);
            else
                e.onNext(list.get(list.size()-1).getUid());
        });
    }

    public Observable<UserEntity> insert(UserEntity userEntity){
        return Observable.create(e->{
            long id = dao.insertReturnId(userEntity);
            // The stored row is read back by the returned id, as in the create-or-update methods.
            e.onNext(dao.getById((int)id));
        });
    }

    public Observable<List<UserEntity>> getAll(){
        return Observable.create(e->{
            e.onNext(dao.getAll());
        });
    }

    public Observable<String> delete(UserEntity userEntity){
        return Observable.create(e->{
            // The delete and the "complete" signal happen under the dao lock.
            synchronized (dao){
                dao.delete(userEntity);
                e.onNext("complete");
            }
        });
    }

    /**
     * Holder class whose static field is built the first time Builder is touched.
     */
    private static class Builder{
        private static UserRepository mInstance = new UserRepository(AppDatabase.getInstance().userDao());
    }
}
