/*
 * Activity for exercising timer schedules on a home's sub-devices and groups, with a one-column
 * list of the stored schedules. loadDatas copies the home and mesh from NortazoManager and chains
 * into queryDevice, which fills groupBeans and deviceBeans. querySchedule reads the timer tasks of
 * the first device into taskList and turns them into rows in beanList. addDeviceToSchedule(View)
 * wraps the devices and groups for TestTuyaSceneList, and the result path, addDeviceToSchedule(),
 * stores two timers for the checked target. A long press toggles a task's status, and
 * clearSchedule removes the first task's timers; both act on deviceBeans' first entry, so
 * queryDevice must have filled it first.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Test screen that lists, adds, toggles and removes timer tasks through NortazoManager, shown as a
 * one-column list.
 */
public class TestTuyaSchedule extends AppCompatActivity  implements ScheduleListAdapter.Listener {
    /**
     * One dialog reused by showProgress and dissProgress; it is created before loadDatas so that
     * the chained queryDevice call can show it.
     */
    private ProgressTipDialog progressTip = null;
    /**
     * Zero means no home is known; createNewMesh, queryDevice and addDeviceToSchedule() only act
     * when it is above zero.
     */
    private long homeID = 0;
    private SigMeshBean sigMeshBean = new SigMeshBean();
    /**
     * Replaced by each successful queryDevice call with the home's group list as returned.
     */
    private List<GroupBean> groupBeans = new ArrayList<GroupBean>();
    /**
     * The first entry is the device whose timers are queried and removed and whose task status is
     * toggled.
     */
    private List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
    /**
     * Wrappers built by addDeviceToSchedule(View) for the selection screen; their isChecked and
     * switch values are read back by addDeviceToSchedule().
     */
    private List<TestTuyaSceneBean> groups = new ArrayList<TestTuyaSceneBean>();
    private List<TestTuyaSceneBean> devices = new ArrayList<TestTuyaSceneBean>();
    private RecyclerView scheduleList;
    private ScheduleListAdapter adapter;
    /**
     * Local device entities, minus those whose hardware name contains "Gate" or "IOS".
     */
    private List<DeviceEntity> locDevices = new ArrayList<DeviceEntity>();
    /**
     * Every task from the last querySchedule result, including those with fewer than two timers
     * that get no row, so its indexes do not match adapter positions.
     */
    private List<TimerTask> taskList = new ArrayList<>();
    /**
     * Rows shown by the adapter; the duplicate-name check in addDeviceToSchedule(View) also reads
     * it.
     */
    private List<TestTuyaScheduleBean> beanList = new ArrayList<>();
    /**
     * Target id for the last addDeviceToSchedule() call; it holds either a device id or a group id
     * turned into a string.
     */
    String did = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuyaschedule_test);
        progressTip = new ProgressTipDialog(this);
        loadDatas();
        // The registered listener only logs home events.
        TuyaHomeSdk.getHomeManagerInstance().registerTuyaHomeChangeListener(listener);
        init();
    }


    public void init() {
        scheduleList = findViewById(R.id.schedule_list);
        // The adapter starts on the empty beanList; querySchedule later builds a new list and
        // passes it in through refreshData.
        adapter = new ScheduleListAdapter(beanList);
        // Keeps up to 255 off-screen row views cached instead of rebinding them.
        scheduleList.setItemViewCacheSize(255);
        scheduleList.setHasFixedSize(true);
        // A span count of 1 makes the grid a single column.
        scheduleList.setLayoutManager(new GridLayoutManager(this, 1));
        scheduleList.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Home and mesh come from NortazoManager's static fields. sigMeshBean must not be null there, or
     * getMeshId throws.
     */
    public void loadDatas() {
        homeID = NortazoManager.homeID;
        sigMeshBean = NortazoManager.sigMeshBean;
        ((EditText) findViewById(R.id.homeTv)).setText(homeID + "");
        ((EditText) findViewById(R.id.meshTv)).setText(sigMeshBean.getMeshId() + "");
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // The device table is read on the io scheduler and handed to the main thread, where
        // queryDevice may show its dialog and toasts. All work happens in doOnNext and the
        // subscribe consumer is empty.
        compositeDisposable.add(DeviceRepository.getInstance().getAll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(devices -> {
            // A null or empty device list skips the filter, but queryDevice still runs below.
            if (devices != null && devices.size() > 0) {
                for (DeviceEntity entity : devices) {
                    // Entities with no hardware name are kept, because the name test cannot run on
                    // them.
                    if (entity == null || entity.getHardwareName() == null) {
                        locDevices.add(entity);
                    } else if (entity.getHardwareName().contains("Gate") || entity.getHardwareName().contains("IOS")) {
                    } else {
                        locDevices.add(entity);
                    }
                }
            }
            // Runs once for every list that getAll delivers, so each delivery re-reads the home's
            // devices and groups.
            queryDevice(null);
        }).subscribe(devices -> {
        }, Throwable::printStackTrace));
    }

    /**
     * Reuses the account's first home if there is one, and otherwise creates a home named after
     * the homeTv text.
     */
    public void createHome(View view) {
        // Read before the async call, because the callbacks run later.
        String strName = ((EditText) findViewById(R.id.homeTv)).getText().toString();
        showProgress("createHome");
        NortazoManager.getInstance(getApplicationContext()).queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                if (homeBeans != null && homeBeans.size() > 0) {
                    // Only the first home is used; any further homes are ignored.
                    homeID = homeBeans.get(0).getHomeId();
                    dissProgress();
                    ((EditText) findViewById(R.id.homeTv)).setText(homeID + "");
                    Toast.makeText(getApplicationContext(), "queryHomeList success" + homeID, Toast.LENGTH_LONG).show();
                } else {
                    NortazoManager.getInstance(getApplicationContext()).createNewHome(strName, new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean homeBean) {
                            // The new id is kept in the field, but homeTv still shows the typed
                            // name.
                            homeID = homeBean.getHomeId();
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
            public void onError(String errorCode, String error) {
                Toast.makeText(getApplicationContext(), "createHome fail", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Takes the home's first sig mesh if one exists, and otherwise asks NortazoManager to create
     * one.
     */
    public void createNewMesh(View view) {
        showProgress("createNewMesh");
        if (homeID > 0) {
            TuyaHomeSdk.newHomeInstance(homeID).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean homeBean) {
                    // A home with no sig mesh falls through to creating one.
                    if (homeBean.getSigMeshList().size() > 0) {
                        sigMeshBean = homeBean.getSigMeshList().get(0);
                        ((EditText) findViewById(R.id.meshTv)).setText(sigMeshBean.getMeshId() + "");
                        dissProgress();
                    } else {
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


    /**
     * Called from loadDatas with a null view, and also usable as a click handler.
     */
    public void queryDevice(View view) {
        if (homeID > 0) {
            showProgress("queryDevice");
            NortazoManager.getInstance(getApplicationContext()).queryHomeListByHomeID(homeID, new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    groupBeans = bean.getGroupList();
                    // A fresh list, so devices from an earlier query do not pile up.
                    deviceBeans = new ArrayList<>();
                    for (DeviceBean device : bean.getDeviceList()) {
                        // Devices whose names match either name test are left out of deviceBeans.
                        if (device.getName().toUpperCase().trim().contains("网关") || device.getName().toUpperCase().trim().equals("SigMeshTest")) {
                        } else {
                            deviceBeans.add(device);
                        }
                    }
                    // The toast counts groups, not the devices kept.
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

    /**
     * Asks the scene manager for the first device's condition operation list; the result is only
     * announced by a toast.
     */
    public void getDeviceTaskOperationList(View view) {
        if (deviceBeans != null && deviceBeans.size() > 0) {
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

    public void querySchedule(View view) {

        if (deviceBeans != null && deviceBeans.size() > 0) {
            NortazoManager.getInstance(getApplicationContext()).getAllTimerWithDeviceId(deviceBeans.get(0).getDevId(), new IGetAllTimerWithDevIdCallback() {
                @Override
                public void onSuccess(ArrayList<TimerTask> timerTasks) {
                    // Holds every returned task, including those that produce no row below.
                    taskList = timerTasks;
                    if (taskList != null) {
                        beanList = new ArrayList<TestTuyaScheduleBean>();
                        for (TimerTask task : taskList) {
                            // A task needs at least two timers, the start and end that
                            // addDeviceToSchedule() stores under one name; shorter tasks get no
                            // row.
                            if (task.getTimerList().size() >= 2) {
                                TestTuyaScheduleBean bean = new TestTuyaScheduleBean();
                                bean.setName(task.getTimerTaskStatus().getTimerName());
                                bean.setSwitch(task.getTimerTaskStatus().isOpen());
                                // The first timer's time, a colon, the second timer's time, then
                                // the first timer's value; times 08:00 and 20:00 with value true
                                // give "08:00:20:00true".
                                bean.setTime(task.getTimerList().get(0).getTime() + ":" + task.getTimerList().get(1).getTime() + task.getTimerList().get(0).getValue());
                                beanList.add(bean);
                            }
                        }
                        adapter.refreshData(beanList);
                    }
                    // Counts every returned task, so it can be larger than the number of rows.
                    Toast.makeText(getApplicationContext(), "querySchedule size is " + (timerTasks == null ? 0 : timerTasks.size()), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(getApplicationContext(), "querySchedule fail：" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "querySchedule fail" + homeID, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Only the first task in taskList is cleared, and each of its timers is removed by a separate
     * call that shows its own toast.
     */
    public void clearSchedule(View view) {
        if (taskList != null && taskList.size() > 0) {
            // Timers come from the last querySchedule result, not from the server's current state.
            List<Timer> timers = taskList.get(0).getTimerList();
            if (timers != null && timers.size() > 0) {
                for (Timer bean : timers) {
                    if (bean != null) {
                        // The removal names the task and the first device along with the timer id.
                        NortazoManager.getInstance(getApplicationContext()).removeTimerWithTask(taskList.get(0).getTimerTaskStatus().getTimerName(), deviceBeans.get(0).getDevId(), bean.getTimerId(), new IResultStatusCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(getApplicationContext(), "removeTimerWithTask success", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                Toast.makeText(getApplicationContext(), "removeTimerWithTask fail：" + errorMsg, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "removeTimerWithTask fail", Toast.LENGTH_SHORT).show();
        }
    }


    public void addDeviceToSchedule(View view) {
        // Both lists start non-empty-safe as empty lists, so this only fails if queryDevice stored
        // a null group list.
        if (groupBeans != null && deviceBeans != null) {
            String name = ((EditText) findViewById(R.id.timerTv)).getText().toString().trim();

            boolean b = false;
            if (beanList != null && beanList.size() > 0) {
                for (TestTuyaScheduleBean bean : beanList) {
                    // Names are compared trimmed against rows from the last querySchedule call;
                    // typing " Morning " matches an existing row "Morning".
                    if (bean.getName().trim().equals(name)) {
                        b = true;
                        break;
                    }
                }
            }
            if (b) {
                Toast.makeText(getApplicationContext(), "name already exists", Toast.LENGTH_LONG).show();
                return;
            }

            // New wrappers every time, so ticks from an earlier selection are not carried over.
            groups = new ArrayList<TestTuyaSceneBean>();
            devices = new ArrayList<TestTuyaSceneBean>();
            for (GroupBean bean : groupBeans) {
                TestTuyaSceneBean sceneBean = new TestTuyaSceneBean();
                sceneBean.setGroupBeans(bean);
                groups.add(sceneBean);
            }
            for (DeviceBean bean : deviceBeans) {
                TestTuyaSceneBean sceneBean = new TestTuyaSceneBean();
                sceneBean.setDeviceBeans(bean);
                devices.add(sceneBean);
            }
            // Hands both wrapper lists to the selection screen; the schedule is stored only when
            // onActivityResult calls addDeviceToSchedule().
            TestTuyaSceneList.start(this, devices, groups);

        } else {
            Toast.makeText(getApplicationContext(), "addDeviceToSchedule fail", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, and resultCode is not checked, so any return with that
        // code stores the schedule.
        if (requestCode == 0) {
            Log.e("onActivityResult", "onActivityResult");
            addDeviceToSchedule();
        }
    }

    /**
     * Stores the schedule for the item ticked on the selection screen, using the name and the two
     * times typed into this screen.
     */
    public void addDeviceToSchedule() {
        // The dialog is shown before the checks, so every branch below dismisses it.
        showProgress("addDeviceToTimer");
        if ((devices != null || groups != null) && homeID > 0) {
            did = "";
            String name = ((EditText) findViewById(R.id.timerTv)).getText().toString().trim();
            // One map serves both timers; every ticked item writes the same two keys, so only the
            // last ticked item's switch value remains.
            HashMap body = new HashMap();
            String timerTv1 = ((EditText) findViewById(R.id.timerTv1)).getText().toString().trim();
            String timerTv2 = ((EditText) findViewById(R.id.timerTv2)).getText().toString().trim();
            // Groups are scanned after devices, so a ticked group replaces a ticked device as the
            // target, and among several ticked items the last one wins.
            for (TestTuyaSceneBean bean : devices) {
                if (bean != null && bean.isChecked) {
                    did = bean.getDeviceBeans().getDevId();
                    body.put("101", "awpf6wip");
                    body.put("102", bean.isSwitch());
                }
            }
            for (TestTuyaSceneBean bean : groups) {
                if (bean != null && bean.isChecked) {
                    did = bean.getGroupBeans().getId() + "";
                    body.put("101", "awpf6wip");
                    body.put("102", bean.isSwitch());
                }
            }
            // An empty id means nothing was ticked.
            if (did.trim().length() > 0) {
                // start timer first, then the end timer once the first one is stored
                NortazoManager.getInstance(getApplicationContext()).addTimerWithTask(name, "0000000", did, body, timerTv1, new IResultStatusCallback() {
                    @Override
                    public void onSuccess() {
                        // The second timer reuses the task name, so both land in one task; this is
                        // the two-timer task that querySchedule turns into a row.
                        NortazoManager.getInstance(getApplicationContext()).addTimerWithTask(name, "0000000", did, body, timerTv2, new IResultStatusCallback() {
                            @Override
                            public void onSuccess() {
                                dissProgress();
                                Toast.makeText(getApplicationContext(), "addDeviceToSchedule success", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                dissProgress();
                                Toast.makeText(getApplicationContext(), "addDeviceToSchedule fail:" + errorMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        dissProgress();
                        Toast.makeText(getApplicationContext(), "addDeviceToSchedule fail:" + errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                dissProgress();
                Toast.makeText(getApplicationContext(), "addDeviceToSchedule fail", Toast.LENGTH_LONG).show();
            }
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "addDeviceToSchedule fail", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every callback only logs, or does nothing; no screen state changes on home events.
     */
    private ITuyaHomeChangeListener listener = new ITuyaHomeChangeListener() {

        @Override
        public void onHomeAdded(long homeId) {
            Log.e("onHomeAdded", homeId + "");
        }

        @Override
        public void onHomeInvite(long homeId, String homeName) {
            Log.e("onHomeInvite", homeId + "   " + homeName);
        }

        @Override
        public void onHomeRemoved(long homeId) {
            Log.e("onHomeRemoved", homeId + "   ");
        }

        @Override
        public void onHomeInfoChanged(long homeId) {
            Log.e("onHomeInfoChanged", homeId + "   ");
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
    };

    /**
     * Can be called whether or not the dialog is showing.
     */
    private void dissProgress() {
        if (progressTip != null && progressTip.isShowing()) {
            progressTip.dismiss();
        }
    }

    /**
     * The passed text is set after the resource text, so each call labels the dialog with its own
     * step name.
     */
    private void showProgress(String string) {
        if (progressTip != null) {
            progressTip.show();
            progressTip.setContentTv(R.string.update);
            progressTip.setCancelable(true);
            progressTip.setContentTv(string);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The row's displayed switch is not updated here; it changes only on the next querySchedule.
     */
    @Override
    public void onItemLongClick(int postion) {
        if (taskList != null && taskList.size() > 0) {
            // Rows skip the tasks with fewer than two timers, so the row's task is found by its
            // name, the name the update is sent with.
            String name = adapter.getGroupArrayList().get(postion).getName();
            TimerTask task = null;
            // The loop does not break, so if several tasks share the name, the last one is used.
            for (TimerTask each : taskList) {
                if (each != null && name.equals(each.getTimerTaskStatus().getTimerName())) {
                    task = each;
                }
            }
            if (task != null) {
                // Inverts the current state: an open task is sent 0 and a closed one 1.
                int status = task.getTimerTaskStatus().isOpen() ? 0 : 1;
                // The status update is sent for the first device, the one querySchedule read the
                // tasks from.
                NortazoManager.getInstance(getApplicationContext()).updateTimerTaskStatusWithTask(task.getTimerTaskStatus().getTimerName(), deviceBeans.get(0).getDevId(), status, new IResultStatusCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(getApplicationContext(), "update success", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Toast.makeText(getApplicationContext(), "update fail：" + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(), "update fail", Toast.LENGTH_SHORT).show();
        }
    }


}
