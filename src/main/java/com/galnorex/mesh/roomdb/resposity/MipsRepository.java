/*
 * Gathers the names of the current user's devices, groups, rooms, scenes, timers and schedules in
 * the current place into one set, using one DAO query per table, and emits it once on
 * subscription. The set drops repeats, so a device and a group both named "Lamp" give a single
 * entry, and it does not record which table a name came from.
 */
package com.galnorex.mesh.roomdb.resposity;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashSet;
import java.util.List;

public class MipsRepository {
    /**
     * Static and holds no state: each subscription calls AppDatabase.getInstance() again, so it
     * follows a database swap. A null list from any DAO is skipped rather than failing.
     */
    public static Observable<HashSet<String>> getAllNames(){
        return Observable.create(new ObservableOnSubscribe<HashSet<String>>() {
            @Override
            public void subscribe(ObservableEmitter<HashSet<String>> emitter) throws Exception {
                HashSet<String> nameSet = new HashSet<>();
                int curUid = App.get().getCurrentUser().getUid();
                // The uid and passphrase are read once, before the six queries, so all of them
                // share one user and one place.
                String pwd = App.get().getCurrentPlace().getPassphrase();
                //DEVICE
                List<DeviceEntity> all1 = AppDatabase.getInstance().deviceDao().getAll(curUid,pwd);
                if(all1 != null){
                    for (DeviceEntity deviceEntity : all1) {
                        nameSet.add(deviceEntity.getName());
                    }
                }
                //GROUP
                List<GroupEntity> all2 = AppDatabase.getInstance().groupDao().getAll(curUid,pwd);
                if(all2 != null){
                    for (GroupEntity deviceEntity : all2) {
                        nameSet.add(deviceEntity.getName());
                    }
                }
                //ROOM
                List<RoomEntity> all3 = AppDatabase.getInstance().roomDao().getAll(curUid,pwd);
                if(all3 != null){
                    for (RoomEntity deviceEntity : all3) {
                        nameSet.add(deviceEntity.getName());
                    }
                }
                //SCENE
                List<SceneEntity> all4 = AppDatabase.getInstance().sceneDao().getAll(curUid,pwd);
                if(all4 != null){
                    for (SceneEntity deviceEntity : all4) {
                        nameSet.add(deviceEntity.getName());
                    }
                }
                //TIMER
                List<TimerEntity> all5 = AppDatabase.getInstance().timerDao().getAll(curUid,pwd);
                if(all5 != null){
                    for (TimerEntity deviceEntity : all5) {
                        nameSet.add(deviceEntity.getName());
                    }
                }
                //SCHEDULE
                List<ScheduleEntity> all6 = AppDatabase.getInstance().scheduleDao().getAll(curUid,pwd);
                if(all6 != null){
                    for (ScheduleEntity deviceEntity : all6) {
                        nameSet.add(deviceEntity.getName());
                    }
                }
                // Emits after all six tables are read; a null name enters the set as a single null
                // entry.
                emitter.onNext(nameSet);
            }
        });
    }

}
