/*
 * Pushes the current local place to the cloud through the Tuya home SDK, or, in offline mode,
 * deletes the cloud home that matches the place. Online, each step is an asynchronous call whose
 * success callback starts the next one: create the mesh home, then upload devices, groups, rooms,
 * scenes, timers and schedules, then the room background, a sync from the cloud, and device and
 * scene sorting. A failure up to the schedules step stops the chain and reports it through onFail.
 * Later steps log their failures and go on, ending in onSuccess. The mesh manager kept from the
 * first step lets undo remove the home it created.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.enumeration.SyncState;
import com.galnorex.mesh.managers.interfaces.SyncLocalFromCloudListener;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.DeviceSortManager;
import com.galnorex.mesh.managers.sort.SceneSortManager;
import com.galnorex.mesh.managers.sync.SyncLocalFromCloud;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.ui.activitys.HomeActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Relies on BaseManager for the activity, the stored listener, the onSuccess and onFail reporting
 * methods and addDispose, as used below.
 */
public class TuyaQrUploadManager extends BaseManager {
    /**
     * Prefix for every System.out log line written by this manager.
     */
    private final String TAG = getClass().getSimpleName() + ": ";
    /**
     * Holds the RoomUploadManager created in the rooms step, so processUploadBg can upload the
     * background through the same instance; while it is still null, the background upload is
     * skipped.
     */
    private RoomUploadManager groupUploadManager;
    /**
     * Set only by processCreateMesh, so it stays null in offline mode and both undo methods then
     * do nothing.
     */
    private CreateCloudMeshManager newMeshManager;

    public TuyaQrUploadManager(Activity activity) {
        super(activity);
    }

    /**
     * The listener is stored before any asynchronous work starts, so the final onSuccess or onFail
     * of either branch reaches it.
     */
    public void startUpload(UploadListener listener) {
        this.listener = listener;
        if(GlobalBean.offLineMode) {
            checkIsHaveHomeAndDel();
        } else {
            processCreateMesh();
        }
    }

    /**
     * Looks for a cloud home whose name, after its first '+', equals the current place's
     * passphrase; for example a home named "Hall+abc" yields "abc". The first match wins because
     * of the break, and -100 stays as the marker for no match.
     */
    private void checkIsHaveHomeAndDel() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                long homeId = -100;
                for (HomeBean homeBean : homeBeans) {
                    String name = homeBean.getName();
                    if(name.indexOf("+") >= 0) {
                        String tuyaPassPhrase = name.substring(name.indexOf("+") + 1, name.length());
                        if(tuyaPassPhrase.equals(App.get().getCurrentPlace().getPassphrase())) {
                            homeId = homeBean.getHomeId();
                            break;
                        }
                    }
                }
                // A found home is deleted before success is reported; if none matches, nothing
                // needs deleting and the flow succeeds at once.
                if(homeId != -100) {
                    System.out.println(TAG + "离线模式下云端有");
                    delHome(homeId);
                } else {
                    System.out.println(TAG + "离线模式下云端没有");
                    TuyaQrUploadManager.this.onSuccess();
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                // The SDK error code and message are forwarded unchanged, with no localized
                // prefix.
                onFail(errorCode, error);
            }
        });
    }

    /**
     * Dismisses the matched home on the cloud; its success callback ends the whole offline flow.
     */
    private void delHome(long tempId) {
        System.out.println(TAG + "删除房间 tempId = " + tempId);
        TuyaHomeSdk.newHomeInstance(tempId).dismissHome(new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                System.out.println(TAG + "删除房间失败 error = " + error);
                onFail(code, error);
            }

            @Override
            public void onSuccess() {
                System.out.println(TAG + "离线模式下删除云端成功");
                TuyaQrUploadManager.this.onSuccess();
            }
        });
    }

    /**
     * First online step; the manager is kept in the field so undo can later remove the home it
     * created. A failure gets the fail_process_mesh text prepended to the SDK message.
     */
    private void processCreateMesh() {
        newMeshManager = new CreateCloudMeshManager(activity);
        newMeshManager.startCreateCurrentLocalMesh(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "创建Home成功");
                processUploadDevices();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "创建Home失败 msg = " + msg);
                TuyaQrUploadManager.this.onFail(code, activity.getString(R.string.fail_process_mesh) + msg);
            }
        });
    }

    private void processUploadDevices() {
        // Resets the global overwrite-upgrade flag before device upload starts, so each run begins
        // with it false.
        GlobalBean.getInstance().setOverWriteUpgrade(false);
        DeviceUploadManager deviceUploadManager = new DeviceUploadManager(activity);
        deviceUploadManager.startUploadCurrentMesh(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "上传设备成功");
                processUploadGroups();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "上传设备失败 msg = " + msg);
                TuyaQrUploadManager.this.onFail(code, activity.getString(R.string.fail_process_device) + msg);
            }
        });
    }

    /**
     * Runs only after devices succeed. The local variable shadows the field of the same name, so
     * the field is not touched here.
     */
    private void processUploadGroups() {
        Log.e("processUploadGroups", "进入");
        GroupUploadManager groupUploadManager = new GroupUploadManager(activity);
        groupUploadManager.startUploadCurrentMesh(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "上传 Group 成功");
                processUploadRooms();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "上传 Group 失败 msg = " + msg);
                TuyaQrUploadManager.this.onFail(code, activity.getString(R.string.fail_process_group) + msg);
            }
        });
    }

    private void processUploadRooms() {
        // Assigned to the field, not a local variable, because processUploadBg needs this same
        // instance after schedules finish.
        groupUploadManager = new RoomUploadManager(activity);
        groupUploadManager.startUploadCurrentMesh(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "上传 Room 成功");
                processUploadScenes();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "上传 Room 失败 msg = " + msg);
                TuyaQrUploadManager.this.onFail(code, activity.getString(R.string.fail_process_room) + msg);
            }
        });
    }

    /**
     * Runs only after rooms succeed; a failure gets the fail_process_scene prefix.
     */
    private void processUploadScenes() {
        SceneUploadManager sceneUploadManager = new SceneUploadManager(activity);
        sceneUploadManager.startUploadCurrentMesh(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "上传 Scene 成功");
                processUploadTimers();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "上传 Scene 失败 msg = " + msg);
                TuyaQrUploadManager.this.onFail(code, activity.getString(R.string.fail_process_scene) + msg);
            }
        });
    }

    /**
     * Runs only after scenes succeed; a failure gets the fail_process_timer prefix.
     */
    private void processUploadTimers() {
        TimerUploadManager timerUploadManager = new TimerUploadManager(activity);
        timerUploadManager.startUploadCurrentMesh(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "上传 Timer 成功");
                processUploadSchedules();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "上传 Timer 失败 msg = " + msg);
                TuyaQrUploadManager.this.onFail(code, activity.getString(R.string.fail_process_timer) + msg);
            }
        });
    }

    /**
     * Last step whose failure stops the chain; unlike earlier steps, its message is passed on with
     * no localized prefix.
     */
    private void processUploadSchedules() {
        ScheduleUploadManager scheduleUploadManager = new ScheduleUploadManager(activity);
        scheduleUploadManager.startUploadCurrentMesh(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "上传 Schedule 成功");
                processUploadBg();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "上传 Schedule 失败 msg = " + msg);
                TuyaQrUploadManager.this.onFail(code, msg);
            }
        });
    }

    /**
     * Both outcomes of the image upload continue to refreshHomeList, so a failed background only
     * shows up in the log.
     */
    private void processUploadBg() {
        if(groupUploadManager != null) {
            System.out.println(TAG + "准备上传图片");
            groupUploadManager.uploadBackground(new RoomUploadManager.ImgUploadListener() {
                @Override
                public void onSuccess() {
                    System.out.println(TAG + "上传图片成功");
                    refreshHomeList();
                }

                @Override
                public void onFail(String errorMsg) {
                    System.out.println(TAG + "图片上传失败 errorMsg = " + errorMsg);
                    refreshHomeList();
                }
            });
        } else {
            refreshHomeList();
        }
    }

    /**
     * Pulls cloud data back into local storage. On success the sort steps run; on failure the
     * upload is still reported as successful and the home panel data is reloaded directly.
     */
    private void refreshHomeList() {
        new SyncLocalFromCloud().startSync(new SyncLocalFromCloudListener() {
            @Override
            public void onSuccess() {
                syncSortDeviceOrder();
            }

            @Override
            public void onFail(SyncState state, String msg) {
                TuyaQrUploadManager.this.onSuccess();
                //刷新HomeFragment的面板
                HomeActivity.Companion.loadTYData();
            }
        });
    }

    /**
     * A sort failure is only logged; scene sorting runs in either case.
     */
    private void syncSortDeviceOrder() {
        DeviceSortManager deviceSortManager = new DeviceSortManager(activity);
        deviceSortManager.startSort(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "设备分组房间排序成功");
                syncSortSceneBeanOrder();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "设备分组房间排序失败，msg = " + msg);
                syncSortSceneBeanOrder();
            }
        });
    }

    /**
     * Its two callbacks are where the online chain reports onSuccess once the sync has succeeded.
     */
    private void syncSortSceneBeanOrder() {
        SceneSortManager sceneSortManager = new SceneSortManager(activity);
        sceneSortManager.startSort(new UploadListener() {
            @Override
            public void onSuccess() {
                System.out.println(TAG + "SceneBean排序成功");
                //到这里才算是全部上传完成
                TuyaQrUploadManager.this.onSuccess();
            }

            @Override
            public void onFail(String code, String msg) {
                System.out.println(TAG + "SceneBean排序失败，msg = " + msg);
                //到这里才算是全部上传完成
                TuyaQrUploadManager.this.onSuccess();
            }
        });
    }

    /**
     * Rolls back an online upload: removes the cloud home created by newMeshManager and clears the
     * removeMeshSelf flag whichever way that ends. The seven local deletions for the current place
     * start right away, without waiting for the cloud removal. Each runs on the io scheduler as
     * its own subscription, with no order between them, and addDispose registers each one. A null
     * current place skips the local deletions.
     */
    public void undo() {
        if(newMeshManager != null) {
            newMeshManager.removeHome(new UploadListener() {
                @Override
                public void onSuccess() {
                    GlobalBean.getInstance().setRemoveMeshSelf(false);
                }

                @Override
                public void onFail(String code, String msg) {
                    GlobalBean.getInstance().setRemoveMeshSelf(false);
                }
            });
            PlaceEntity currentPlace = App.get().getCurrentPlace();
            if(currentPlace != null) {
                addDispose(PlaceRepository.getInstance()
                        .deleteByPlace(currentPlace)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                addDispose(DeviceRepository.getInstance()
                        .deleteByPlace(currentPlace)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                addDispose(GroupRepository.getInstance()
                        .deleteByPlace(currentPlace)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                addDispose(RoomRepository.getInstance()
                        .deleteByPlace(currentPlace)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                addDispose(SceneRepository.getInstance()
                        .deleteByPlace(currentPlace)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                addDispose(ScheduleRepository.getInstance()
                        .deleteByPlace(currentPlace)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                addDispose(TimerRepository.getInstance()
                        .deleteByPlace(currentPlace)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
            }
        }
    }

    /**
     * Removes only the cloud home created by this manager and leaves every local record of the
     * place in storage.
     */
    public void undoAndKeepLocal() {
        if(newMeshManager != null) {
            newMeshManager.removeHome(new UploadListener() {
                @Override
                public void onSuccess() {
                    GlobalBean.getInstance().setRemoveMeshSelf(false);
                }

                @Override
                public void onFail(String code, String msg) {
                    GlobalBean.getInstance().setRemoveMeshSelf(false);
                }
            });
        }
    }
}
