/*
 * Test activity where each button handler calls NortazoManager or the Tuya home SDK and reports
 * the outcome in a toast, with a progress dialog around the longer calls. Results pass between
 * handlers only through fields. homeID gates the home, mesh, device and timer steps, queryDevice
 * fills deviceBeans and groupBeans, and queryTimer fills taskList for clearTimer.
 * addDeviceToTimer(View) wraps the device and group lists for TestTuyaSceneList, and a return with
 * request code 0 lets the no-argument addDeviceToTimer build a timer from the checked entries. On
 * open, loadDatas copies the home and mesh held by NortazoManager and runs one device query by
 * itself.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.dev.TaskListBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.SigMeshBean;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Test screen that drives home, sig mesh, device and timer calls through NortazoManager, with one
 * handler per button. State lives in fields between taps, so the steps depend on order: a home ID
 * first, then a device query, then the timer actions.
 */
public class TestTuyaTimer extends AppCompatActivity {
    private ProgressTipDialog progressTip = null;
    /**
     * Zero means no home is known yet; createNewMesh, queryDevice and the no-argument
     * addDeviceToTimer each check homeID > 0 before calling the SDK.
     */
    private long homeID = 0;
    private SigMeshBean sigMeshBean = new SigMeshBean();
    private List<GroupBean> groupBeans = new ArrayList<>();
    /**
     * Filled by queryDevice; getDeviceTaskOperationList, queryTimer and clearTimer act on its
     * first entry only.
     */
    private List<DeviceBean> deviceBeans = new ArrayList<>();
    /**
     * Rows from the local device table, minus those whose hardware name contains Gate or IOS.
     */
    private List<DeviceEntity> locDevices = new ArrayList<>();
    /**
     * Wrapper beans rebuilt by addDeviceToTimer(View); the no-argument addDeviceToTimer reads
     * their isChecked and isSwitch values.
     */
    private List<TestTuyaSceneBean> groups = new ArrayList<>();
    private List<TestTuyaSceneBean> devices = new ArrayList<>();
    /**
     * Replaced by the list that queryTimer receives and walked by clearTimer.
     */
    private List<TimerTask> taskList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuyatimer_test);
        progressTip = new ProgressTipDialog(this);
        loadDatas();
        // The registered listener only logs home events; it changes no field of this screen.
        TuyaHomeSdk.getHomeManagerInstance().registerTuyaHomeChangeListener(listener);
    }

    public void loadDatas() {
        // The field initializers are replaced here by the values NortazoManager holds when the
        // screen opens.
        homeID = NortazoManager.homeID;
        sigMeshBean = NortazoManager.sigMeshBean;
        ((EditText) findViewById(R.id.homeTv)).setText(homeID + "");
        ((EditText) findViewById(R.id.meshTv)).setText(sigMeshBean.getMeshId() + "");
        // The device table is read on the io scheduler and handed to the main thread, where
        // queryDevice may show its dialog and toasts.
        Disposable dis = DeviceRepository.getInstance().getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(devices -> {
                    if (devices != null && devices.size() > 0) {
                        for (DeviceEntity deviceEntity : devices) {
                            // A device named for example "Pump IOS" is skipped. A null entity, or
                            // one with a null hardware name, fails this test and is added to
                            // locDevices.
                            if (deviceEntity != null && deviceEntity.getHardwareName() != null && (deviceEntity.getHardwareName().contains("Gate")||deviceEntity.getHardwareName().contains("IOS"))) {
                                continue;
                            } else {
                                locDevices.add(deviceEntity);
                            }
                        }
                    }
                    // The query runs once the rows arrive, even when none were found. Its View
                    // argument is never read, so null is passed; if homeID is still 0 it only
                    // shows a failure toast.
                    queryDevice(null);
                }).subscribe(result -> {

                }, Throwable::printStackTrace);
        new CompositeDisposable().add(dis);
    }

    public void createHome(View v) {
        final String strName = ((EditText) findViewById(R.id.homeTv)).getText().toString();
        showProgress("createHome");
        // An existing home is preferred: the first home in the list is taken, and a new home named
        // from the homeTv text is created only when the list is null or empty.
        NortazoManager.getInstance(getApplicationContext()).queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> list) {
                if (list != null && list.size() > 0) {
                    //查询home
                    homeID = list.get(0).getHomeId();
                    dissProgress();
                    ((EditText) findViewById(R.id.homeTv)).setText(homeID + "");
                    Toast.makeText(getApplicationContext(), "queryHomeList success" + homeID, Toast.LENGTH_LONG).show();
                } else {
                    //没有home 创建新的home
                    NortazoManager.getInstance(getApplicationContext()).createNewHome(strName, new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            // The new ID is stored, but unlike the query branch it is not written
                            // back into homeTv.
                            homeID = bean.getHomeId();
                            dissProgress();
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            dissProgress();
                            Toast.makeText(getApplicationContext(), "createHome fail", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Toast.makeText(getApplicationContext(), "createHome fail", Toast.LENGTH_LONG).show();
            }
        });
    }


    public void createNewMesh(View v) {
        showProgress("createNewMesh");
        // The mesh step needs a home ID, from loadDatas or createHome.
        if (homeID > 0) {
            // The home detail is fetched so that an existing sig mesh is reused; the first one
            // listed wins, and a new mesh is created only when the list is empty.
            TuyaHomeSdk.newHomeInstance(homeID).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    if (bean.getSigMeshList().size() > 0) {
                        sigMeshBean = bean.getSigMeshList().get(0);
                        ((EditText) findViewById(R.id.meshTv)).setText(sigMeshBean.getMeshId() + "");
                        dissProgress();
                    } else {
                        //如果没有mesh  创建新的mesh
                        NortazoManager.getInstance(getApplicationContext()).createNewMesh(homeID, new ITuyaResultCallback<SigMeshBean>() {
                            @Override
                            public void onSuccess(SigMeshBean result) {
                                sigMeshBean = result;
                                ((EditText) findViewById(R.id.meshTv)).setText(result.getMeshId() + "");
                                Toast.makeText(getApplicationContext(), "createNewMesh success" + homeID, Toast.LENGTH_LONG).show();
                                dissProgress();
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                Toast.makeText(getApplicationContext(), "createNewMesh fail" + homeID, Toast.LENGTH_LONG).show();
                                dissProgress();
                            }
                        });
                    }
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "getHomeDetail fail" + homeID, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "createNewMesh fail" + homeID, Toast.LENGTH_LONG).show();
            dissProgress();
        }

    }

    public void queryDevice(View v) {
        // Without a home ID no request is made and only a toast is shown.
        if (homeID > 0) {
            //查询home
            showProgress("queryDevice");
            NortazoManager.getInstance(getApplicationContext()).queryHomeListByHomeID(homeID, new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    // Groups are kept exactly as the home returns them, with no filtering.
                    groupBeans = bean.getGroupList();
                    // A fresh list on each query, so a second query replaces the devices instead
                    // of appending to them.
                    deviceBeans = new ArrayList<>();
                    for (DeviceBean deviceBean : bean.getDeviceList()) {
                        // Names are upper-cased and trimmed before the two fixed filters are
                        // applied; devices that match either filter are left out of deviceBeans.
                        if (deviceBean.getName().toUpperCase().trim().contains("网关") ||
                                deviceBean.getName().toUpperCase().trim().equals("SigMeshTest")
                        ) {

                        } else {
                            deviceBeans.add(deviceBean);
                        }
                    }
                    Toast.makeText(getApplicationContext(), "Group size is " + bean.getGroupList().size(), Toast.LENGTH_LONG).show();
                    dissProgress();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "queryGroup fail" + homeID, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "queryGroup fail" + homeID, Toast.LENGTH_LONG).show();
        }
    }

    public void getDeviceTaskOperationList(View v) {
        if (deviceBeans != null && deviceBeans.size() > 0) {
            // Only the first device is asked about, and the returned operation list is shown as a
            // toast but not kept.
            TuyaHomeSdk.getSceneManagerInstance().getDeviceConditionOperationList(deviceBeans.get(0).getDevId(), new ITuyaResultCallback<List<TaskListBean>>() {
                @Override
                public void onSuccess(List<TaskListBean> result) {
                    Toast.makeText(getApplicationContext(), "getDeviceTaskOperationList result", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Toast.makeText(getApplicationContext(), "getDeviceTaskOperationList fail", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "getDeviceTaskOperationList fail", Toast.LENGTH_SHORT).show();
        }
    }

    public void queryTimer(View v) {
        if (deviceBeans != null && deviceBeans.size() > 0) {
            NortazoManager.getInstance(getApplicationContext()).getAllTimerWithDeviceId(deviceBeans.get(0).getDevId(), new IGetAllTimerWithDevIdCallback() {
                @Override
                public void onSuccess(ArrayList<TimerTask> taskArrayList) {
                    // The SDK's list replaces taskList, so clearTimer always works on the result
                    // of the latest query.
                    taskList = taskArrayList;
                    Toast.makeText(getApplicationContext(), "taskList size is " + taskArrayList.size(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(getApplicationContext(), "queryTimer fail：" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "queryTimer fail" + homeID, Toast.LENGTH_LONG).show();
        }
    }

    public void clearTimer(View v) {
        // The outer check needs a prior successful queryTimer; timers are then removed one request
        // at a time.
        if (taskList != null && taskList.size() > 0) {
            for (TimerTask task : taskList) {
                List<Timer> timerList = task.getTimerList();
                if (timerList != null && timerList.size() > 0) {
                    for (Timer timer : timerList) {
                        // Each non-null timer is removed under its task's timer name and the first
                        // device's ID. That is the device queryTimer used, as long as no new
                        // device query ran in between. The callbacks are empty, so removals give
                        // no feedback.
                        if (timer != null)
                            NortazoManager.getInstance(getApplicationContext()).removeTimerWithTask(task.getTimerTaskStatus().getTimerName(), deviceBeans.get(0).getDevId(), timer.getTimerId(), new IResultStatusCallback() {
                                @Override
                                public void onError(String errorCode, String errorMsg) {
                                }

                                @Override
                                public void onSuccess() {
                                }
                            });
                    }
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "clearTimer fail", Toast.LENGTH_SHORT).show();
        }
    }

    public void addDeviceToTimer(View v) {
        // groupBeans and deviceBeans start as empty lists, so this passes even before any device
        // query and then opens the list with nothing to pick.
        if (groupBeans != null && deviceBeans != null) {
            // New wrapper lists are built on each tap, one bean per group and one per device, in
            // the order of the source lists.
            groups = new ArrayList<>();
            devices = new ArrayList<>();
            for (GroupBean groupBean : groupBeans) {
                TestTuyaSceneBean bean = new TestTuyaSceneBean();
                bean.setGroupBeans(groupBean);
                groups.add(bean);
            }
            for (DeviceBean deviceBean : deviceBeans) {
                TestTuyaSceneBean bean = new TestTuyaSceneBean();
                bean.setDeviceBeans(deviceBean);
                devices.add(bean);
            }
            // The wrapped devices and groups are handed to the selection screen; the checked
            // choices are used in onActivityResult.
            TestTuyaSceneList.start(this, devices, groups);
        } else {
            Toast.makeText(getApplicationContext(), "addDeviceToScene fail", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 triggers the no-argument addDeviceToTimer, which reads the isChecked
        // flags of the beans in devices and groups.
        if (requestCode == 0) {
            Log.e("onActivityResult", "onActivityResult");
            addDeviceToTimer();
        }
    }

    /**
     * Only homeId values and names are logged; the shared device and group callbacks do nothing.
     */
    private ITuyaHomeChangeListener listener = new ITuyaHomeChangeListener() {
        @Override
        public void onHomeInfoChanged(long homeId) {
            Log.e("onHomeInfoChanged", homeId + "   ");
        }

        @Override
        public void onHomeInvite(long homeId, String homeName) {
            Log.e("onHomeInvite", homeId + "   " + homeName);
        }

        @Override
        public void onSharedDeviceList(List<DeviceBean> list) {

        }

        @Override
        public void onSharedGroupList(List<GroupBean> list) {

        }

        @Override
        public void onServerConnectSuccess() {
            Log.e("onServerConnectSuccess", "   ");
        }

        @Override
        public void onHomeAdded(long homeId) {
            Log.e("onHomeAdded", homeId + "");
        }

        @Override
        public void onHomeRemoved(long homeId) {
            Log.e("onHomeRemoved", homeId + "   ");
        }


    };


    public void addDeviceToTimer() {
        showProgress("addDeviceToTimer");
        // Both lists are created in field initializers and rebuilt in addDeviceToTimer(View), so
        // in practice the homeID test decides this branch.
        if ((devices != null || groups != null) && homeID > 0) {
            // The timer name and time value are read from their fields as typed, trimmed, and
            // passed to the SDK without checks.
            String timerName = ((EditText) findViewById(R.id.timerName)).getText().toString().trim();
            HashMap<String, Object> dps = new HashMap<>();
            final String timerValue = ((EditText) findViewById(R.id.timerTv)).getText().toString().trim();
            // The condition ID is a fixed value sent with every timer.
            final String conditionId = "1111111";
            String entityId = "";
            // Checked devices are scanned first and checked groups second, so the last checked
            // entry wins. With device A and group 7 both checked, entityId ends as "7" and key 102
            // holds the group's isSwitch value.
            for (TestTuyaSceneBean bean : devices) {
                if (bean != null && bean.isChecked) {
                    entityId = bean.getDeviceBeans().getDevId();
                    dps.put("102", bean.isSwitch());
                }
            }
            // 是否是组
            for (TestTuyaSceneBean bean : groups) {
                if (bean != null && bean.isChecked) {
                    // A group is addressed by its numeric ID turned into a string, while a device
                    // uses its devId.
                    entityId = bean.getGroupBeans().getId() + "";
                    // Only a group pick adds key 101, so a timer for a device alone carries key
                    // 102 only.
                    dps.put("101", "awpf6wip");
                    dps.put("102", bean.isSwitch());
                }
            }
            // An empty entityId means nothing was checked, so no request is sent and the dialog is
            // closed.
            if (entityId.trim().length() > 0) {
                // The request goes out with the dps map built from the last checked entry; the
                // progress dialog opened at the start is closed in both callbacks.
                NortazoManager.getInstance(getApplicationContext()).addTimerWithTask(timerName, conditionId, entityId, dps, timerValue, new IResultStatusCallback() {
                    @Override
                    public void onSuccess() {
                        dissProgress();
                        Toast.makeText(getApplicationContext(), "addDeviceToTimer success", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        dissProgress();
                        Toast.makeText(getApplicationContext(), "addDeviceToTimer fail:" + errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                dissProgress();
                Toast.makeText(getApplicationContext(), "addDeviceToTimer fail", Toast.LENGTH_LONG).show();
            }
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "addDeviceToTimer fail", Toast.LENGTH_LONG).show();
        }
    }

    private void dissProgress() {
        // The dialog is closed only while it is showing, so calling this in several callbacks or
        // error branches is harmless.
        if (progressTip != null && progressTip.isShowing()) {
            progressTip.dismiss();
        }
    }

    private void showProgress(String content) {
        if (progressTip != null) {
            // The dialog is shown before its text is set; the caller's content is set last, after
            // the update string resource.
            progressTip.show();
            progressTip.setContentTv(R.string.update);
            progressTip.setCancelable(true);
            progressTip.setContentTv(content);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
