/*
 * Test screen that walks a home-automation scene flow through the Tuya home SDK and
 * NortazoManager. Its buttons find or create a home, find or create a SIG mesh in that home, fetch
 * condition devices and existing scenes, and then build, run or delete scenes. Fields carry the
 * shared state between the buttons, and homeID must be positive before most actions do anything.
 * addDeviceToScene(View) wraps the fetched devices and groups into selectable beans and opens
 * TestTuyaSceneList. When that screen returns with request code 0, addDeviceToScene() turns the
 * checked entries into tasks and timer conditions and creates a scene. queryScene fills allScenes,
 * which executeScene and clearScene then use.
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
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.TimerRule;
import com.tuya.smart.home.sdk.bean.scene.dev.TaskListBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestTuyaScene extends AppCompatActivity {
    private ProgressTipDialog progressTip = null;
    /**
     * Zero or less means no home is known. createNewMesh, queryDevice, queryScene and
     * addDeviceToScene() only show a failure toast until this is positive.
     */
    private long homeID = 0;
    /**
     * Replaced in loadDatas by NortazoManager's static bean, and later by the mesh that
     * createNewMesh finds or creates.
     */
    private SigMeshBean sigMeshBean = new SigMeshBean();
    /**
     * Source of the group entries that addDeviceToScene(View) wraps for the picker.
     */
    private List<GroupBean> groupBeans = new ArrayList<>();
    /**
     * Filled by queryDevice. getDeviceTaskOperationList uses only its first entry.
     */
    private List<DeviceBean> deviceBeans = new ArrayList<>();
    /**
     * Entities collected from the device repository in loadDatas. Each emission is appended
     * without clearing the list first.
     */
    private List<DeviceEntity> locDevices = new ArrayList<>();
    /**
     * TestTuyaSceneList.start stores this exact list object in a static field, so a check made on
     * the picker screen is visible here when addDeviceToScene() reads it back.
     */
    private List<TestTuyaSceneBean> groups = new ArrayList<>();
    /**
     * Shared with the picker by reference, the same way as groups.
     */
    private List<TestTuyaSceneBean> devices = new ArrayList<>();
    /**
     * Reset in addDeviceToScene(View). addDeviceToScene() then appends one timer condition per
     * checked entry.
     */
    private List<SceneCondition> conditions = new ArrayList<>();
    /**
     * Replaced only by a non-empty query result, so an empty or null result keeps the earlier
     * scenes.
     */
    private List<SceneBean> allScenes = new ArrayList<>();
    /**
     * Holds the repository subscription made in loadDatas until onDestroy disposes it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuyascene_test);
        progressTip = new ProgressTipDialog(this);
        // Runs before the listener is registered, so both text fields are filled from
        // NortazoManager's static values as soon as the screen opens.
        loadDatas();
        // Paired with the unregister call in onDestroy.
        TuyaHomeSdk.getHomeManagerInstance().registerTuyaHomeChangeListener(listener);
    }

    /**
     * Every callback either logs or does nothing. The shared device and group lists are ignored.
     */
    private ITuyaHomeChangeListener listener = new ITuyaHomeChangeListener() {
        @Override
        public void onHomeAdded(long homeId) {
            Log.e("onHomeAdded", "" + homeId);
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
     * Seeds homeID and sigMeshBean from NortazoManager's static fields, so both text fields show
     * values before any button is pressed.
     */
    public void loadDatas() {
        // Copied as is. Nothing here checks that the value is positive.
        homeID = NortazoManager.homeID;
        this.sigMeshBean = NortazoManager.sigMeshBean;
        ((EditText) findViewById(R.id.homeTv)).setText(homeID + "");
        ((EditText) findViewById(R.id.meshTv)).setText(sigMeshBean.getMeshId() + "");

        CompositeDisposable cd = disposables;
        // getAll runs on the io scheduler, so doOnNext fills locDevices off the main thread. The
        // subscriber itself does no work.
        cd.add(DeviceRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .doOnNext(devices -> {
                    // A null or empty emission adds nothing.
                    if ((devices != null) && (devices.size() > 0)) {
                        for (DeviceEntity device : devices) {
                            // gateways and iOS entries are not kept as local devices
                            if ((device != null) && (device.getHardwareName() != null) && (device.getHardwareName().contains("Gate") || device.getHardwareName().contains("IOS")))
                                continue;
                            // A null entity, or one with a null hardware name, fails the skip test
                            // and is added here.
                            this.locDevices.add(device);
                        }
                    }
                })
                .subscribe(devices -> {
                }));
    }

    /**
     * Queries the home list and adopts the first home. A new home is created only when the list is
     * empty. The name sent for a new home is whatever homeTv holds, which loadDatas set to the
     * numeric homeID.
     */
    public void createHome(View view) {
        String strName = ((EditText) findViewById(R.id.homeTv)).getText().toString();
        showProgress("createHome");
        NortazoManager.getInstance(getApplicationContext()).queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {

                // Example: with two homes returned, homeID becomes the id of the one at index 0
                // and no home is created.
                if ((homeBeans == null) || (homeBeans.size() <= 0)) {
                    NortazoManager.getInstance(getApplicationContext()).createNewHome(strName, new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            // The new id is stored, but homeTv is not rewritten on this path and
                            // keeps the typed name.
                            TestTuyaScene.this.homeID = bean.getHomeId();
                            dissProgress();

                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            dissProgress();
                            Toast.makeText(getApplicationContext(), "createHome fail", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    TestTuyaScene.this.homeID = homeBeans.get(0).getHomeId();
                    dissProgress();
                    ((EditText) findViewById(R.id.homeTv)).setText(homeID + "");
                    Toast.makeText(getApplicationContext(), "queryHomeList success" + homeID, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(String errorCode, String error) {

                Toast.makeText(getApplicationContext(), "createHome fail", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Needs a positive homeID. It fetches the home detail, reuses the first SIG mesh it finds, and
     * creates a mesh through NortazoManager only when the home has none. Either way, meshTv then
     * shows the mesh id.
     */
    public void createNewMesh(View view) {
        showProgress("createNewMesh");
        if (homeID > 0) {
            TuyaHomeSdk.newHomeInstance(homeID).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    // With one or more meshes present, index 0 is taken and no create call is
                    // made.
                    if (bean.getSigMeshList().size() > 0) {
                        sigMeshBean = bean.getSigMeshList().get(0);
                        ((EditText) findViewById(R.id.meshTv)).setText(sigMeshBean.getMeshId() + "");
                        dissProgress();
                    } else
                        NortazoManager.getInstance(getApplicationContext()).createNewMesh(homeID, new ITuyaResultCallback<SigMeshBean>() {
                            @Override
                            public void onSuccess(SigMeshBean result) {
                                sigMeshBean = result;
                                ((EditText) findViewById(R.id.meshTv)).setText(sigMeshBean.getMeshId() + "");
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

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "getHomeDetail fail" + homeID, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Reached when homeID is zero or less, for example before createHome has succeeded.
            Toast.makeText(getApplicationContext(), "createNewMesh fail" + homeID, Toast.LENGTH_LONG).show();
            dissProgress();
        }
    }

    /**
     * Fetches the devices that can act as scene conditions for the home and rebuilds deviceBeans
     * from them. A name is dropped if, after upper-casing and trimming, it contains the fixed
     * label or equals SIGMESHTEST.
     */
    public void queryDevice(View view) {
        if (homeID > 0) {
            showProgress("queryDevice");
            TuyaHomeSdk.getSceneManagerInstance().getConditionDevList(homeID, new ITuyaResultCallback<List<DeviceBean>>() {
                @Override
                public void onSuccess(List<DeviceBean> deviceBeanList) {
                    // The list is replaced only on success, so an error keeps the earlier
                    // deviceBeans.
                    deviceBeans = new ArrayList<>();
                    for (DeviceBean device : deviceBeanList) {
                        // Example: " sigmeshtest " becomes "SIGMESHTEST" and is dropped.
                        // "SigMeshTest 2" is kept because the test checks for equality, not
                        // containment.
                        if (!(device.getName().toUpperCase().trim().contains("网关") || (device.getName().toUpperCase().trim().equals("SIGMESHTEST"))))
                            deviceBeans.add(device);
                    }
                    Toast.makeText(TestTuyaScene.this.getApplicationContext(), "queryDevice size is "+deviceBeans.size(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Toast.makeText(getApplicationContext(), "queryDevice onError", Toast.LENGTH_LONG).show();
                }
            });
        } else
            Toast.makeText(getApplicationContext(), "queryDevice fail" + homeID, Toast.LENGTH_LONG).show();
    }

    /**
     * Needs queryDevice to have found at least one device. Only the operation list of
     * deviceBeans.get(0) is requested, and the result is not stored.
     */
    public void getDeviceTaskOperationList(View view) {
        if ((deviceBeans != null) && (deviceBeans.size() > 0)) {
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
        } else
            Toast.makeText(getApplicationContext(), "getDeviceTaskOperationList fail", Toast.LENGTH_SHORT).show();
    }

    public void queryScene(View view) {
        if (homeID > 0) {
            // The callback replaces allScenes only when the result is non-empty, but the toast
            // reports the count either way.
            NortazoManager.getInstance(getApplicationContext()).querySceneList(homeID, new ITuyaResultCallback<List<SceneBean>>() {
                @Override
                public void onSuccess(List<SceneBean> result) {
                    if ((result != null) && (result.size() > 0)) allScenes = result;
                    Toast.makeText(getApplicationContext(), "queryScene size is " + (result == null ? 0 : result.size()), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Toast.makeText(getApplicationContext(), "queryScene fail:" + errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        } else
            Toast.makeText(getApplicationContext(), "queryScene fail" + homeID, Toast.LENGTH_LONG).show();
    }

    /**
     * Issues one delete call per scene in allScenes without waiting for earlier calls to finish.
     * allScenes is not emptied afterwards, so pressing again resends deletes for the same beans
     * unless queryScene runs first.
     */
    public void clearScene(View view) {
        if ((allScenes != null) && (allScenes.size() > 0)) {
            for (SceneBean scene : allScenes) {
                NortazoManager.getInstance(getApplicationContext()).deleteScene(scene, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(getApplicationContext(), "deleteScene fail:" + error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess() {
                        Toast.makeText(getApplicationContext(), "deleteScene success", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else
            Toast.makeText(getApplicationContext(), "deleteScene fail", Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds fresh wrapper lists from groupBeans and deviceBeans and opens the picker. Resetting
     * conditions here means each picker round starts a scene with no conditions.
     */
    public void addDeviceToScene(View view) {
        if ((groupBeans != null) && (deviceBeans != null)) {
            groups = new ArrayList<TestTuyaSceneBean>();
            devices = new ArrayList<TestTuyaSceneBean>();
            conditions = new ArrayList<>();
            for (GroupBean bean : groupBeans) {
                TestTuyaSceneBean sceneItem = new TestTuyaSceneBean();
                sceneItem.setGroupBeans(bean);
                groups.add(sceneItem);
            }
            for (DeviceBean bean : deviceBeans) {
                TestTuyaSceneBean sceneItem = new TestTuyaSceneBean();
                sceneItem.setDeviceBeans(bean);
                devices.add(sceneItem);
            }
            // Starts TestTuyaSceneList for result with request code 0, which onActivityResult
            // checks.
            TestTuyaSceneList.start(this, devices, groups);
        } else
            Toast.makeText(getApplicationContext(), "addDeviceToScene fail", Toast.LENGTH_LONG).show();
    }

    public void executeScene(View view) {
        if ((allScenes != null) && (allScenes.size() > 0)) {
            // Only the first scene in allScenes is run.
            NortazoManager.getInstance(getApplicationContext()).executeScene(allScenes.get(0), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Toast.makeText(getApplicationContext(), "executeScene fail" + error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(getApplicationContext(), "executeScene success", Toast.LENGTH_LONG).show();
                }
            });
        } else
            Toast.makeText(getApplicationContext(), "getDeviceTaskOperationList fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the picker with this request code,
        // including backing out, leads to scene creation.
        if (requestCode == 0) {
            Log.e("onActivityResult", "onActivityResult");
            addDeviceToScene();
        }
    }

    /**
     * Builds one scene from the checked entries, devices first and then groups. Each checked entry
     * adds a delay task created with (1, 0), then its device or group task, plus one timer
     * condition. Example: two checked devices and one checked group give six tasks and three
     * conditions. The scene name comes from the meshName field.
     */
    public void addDeviceToScene() {
        showProgress("addDeviceToScene");
        if ((devices != null) && (groups != null) && homeID > 0) {
            List<SceneTask> list = new ArrayList<SceneTask>();
            for (TestTuyaSceneBean bean : devices) {
                if ((bean != null) && bean.isChecked) {
                    HashMap<String, Object> map = new HashMap<>();
                    // Every task map has the same fixed value under "101", and under "102" the
                    // switch state taken from that entry's bean.
                    map.put("101", "awpf6wip");
                    map.put("102", bean.isSwitch());
                    list.add(NortazoManager.getInstance(getApplicationContext()).createDelayTask(1, 0));
                    list.add(NortazoManager.getInstance(getApplicationContext()).createDeviceTask(bean.getDeviceBeans().getDevId(), map));
                    // Built with the same fixed arguments for every entry, so all the conditions
                    // added are identical.
                    SceneCondition condition = SceneCondition.createTimerCondition("周一周二周三周四周五", "工作日定时", "timer", TimerRule.newInstance("Australia/Adelaide", "0111110", "16:00", "20191118"));
                    conditions.add(condition);
                }
            }
            for (TestTuyaSceneBean bean : groups) {
                if ((bean != null) && bean.isChecked) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("101", "awpf6wip");
                    map.put("102", bean.isSwitch());
                    list.add(NortazoManager.getInstance(getApplicationContext()).createDelayTask(1, 0));
                    // Groups are addressed by their group id through createGroupTask, where
                    // devices use their device id.
                    list.add(NortazoManager.getInstance(getApplicationContext()).createGroupTask(bean.getGroupBeans().getId(), map));
                    SceneCondition condition = SceneCondition.createTimerCondition("周一周二周三周四周五", "工作日定时", "timer", TimerRule.newInstance("Australia/Adelaide", "0111110", "16:00", "20191118"));
                    conditions.add(condition);
                }
            }
            // When nothing was checked, createScene is never called and a failure toast is shown
            // instead.
            if (list.size() > 0) {
                String sceneName = ((EditText) findViewById(R.id.meshName)).getText().toString();
                // Sends the accumulated conditions, the task list, an empty string and the value 2
                // together in one create call.
                NortazoManager.getInstance(getApplicationContext()).createScene(homeID, sceneName, "", conditions, list, 2, new ITuyaResultCallback<SceneBean>() {
                    @Override
                    public void onSuccess(SceneBean sceneBean) {
                        dissProgress();
                        Toast.makeText(getApplicationContext(), "addDeviceToScene success " , Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        dissProgress();
                        Toast.makeText(getApplicationContext(), "addDeviceToScene fail：" + errorCode + "   " + error, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                dissProgress();
                Toast.makeText(getApplicationContext(), "addDeviceToScene fail", Toast.LENGTH_LONG).show();
            }
        } else {
            // Reached when either wrapper list is null or homeID is not positive.
            dissProgress();
            Toast.makeText(getApplicationContext(), "addDeviceToGroup fail", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate.
        TuyaHomeSdk.getHomeManagerInstance().unRegisterTuyaHomeChangeListener(listener);
        // Disposing stops the repository stream, so doOnNext no longer appends to locDevices after
        // the screen is gone.
        disposables.dispose();
    }

    private void dissProgress() {
    }

    private void showProgress(String message) {
    }
}
