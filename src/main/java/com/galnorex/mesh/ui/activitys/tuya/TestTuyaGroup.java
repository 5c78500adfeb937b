/*
 * Drives a test flow against a Tuya home. It reads the current home and SIG mesh, loads local
 * devices from the Room repository, then fetches the home's groups, rooms and devices from the
 * server so the buttons can create, delete, fill and switch groups. Most actions read the fields
 * that queryGroup fills (groupBeans, RoomBeans, currentDevice), so they report failure until a
 * query has succeeded. Adding a device goes through TestTuyaGroupList: the device list is handed
 * over, the user ticks entries there, and onActivityResult sends the first ticked device. SDK
 * callbacks write these same fields and report their outcome with toasts.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoSigMeshPcc;
import au.com.nortazo.www.model.KxDevice;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test screen that runs home, mesh, group and room operations through NortazoManager. The public
 * methods that take a View have the click-handler signature.
 */
public class TestTuyaGroup extends AppCompatActivity {

    private ProgressTipDialog progressTip = null;

    /**
     * Zero means no home is known; queryGroup and createNewMesh only act when this is above zero.
     * It is set from NortazoManager.homeID on create, and createHome replaces it with the first
     * listed home or a newly created one.
     */
    private long homeID = 0l;
    /**
     * Replaced by NortazoManager.sigMeshBean in loadDatas, so this empty bean only lasts until
     * onCreate.
     */
    private SigMeshBean sigMeshBean = new SigMeshBean();
    /**
     * List handed to TestTuyaGroupList, which shows and edits these same objects, so the checks
     * made there are read back here in addDeviceToGroup().
     */
    private List<TestTuyaDeviceBean> deviceBean = new ArrayList<>();
    private String devKey = "";
    /**
     * Server-side device whose MAC contains the MAC of locDevice; set by queryGroup and null until
     * a match is found.
     */
    private DeviceBean currentDevice;
    private List<DeviceBean> deviceBeans;

    /**
     * Split from the local device table: entries whose hardware name contains "Gate" or "IOS" go
     * to locGateway and the rest go to locDevice. When several entries match, the last one in the
     * list wins.
     */
    private DeviceEntity locGateway, locDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuyagroup_test);
        progressTip = new ProgressTipDialog(this);
        // Runs after setContentView because loadDatas writes into the layout's text fields.
        loadDatas();
    }


    /**
     * Takes the home and mesh from NortazoManager's static fields, then loads local devices on the
     * io scheduler and queries groups when the list arrives.
     */
    public void loadDatas() {

        // Both values come from NortazoManager's static state, so they reflect whatever earlier
        // screens stored there.
        homeID = NortazoManager.homeID;
        sigMeshBean = NortazoManager.sigMeshBean;

        ((EditText) findViewById(R.id.homeTv)).setText("" + homeID);
        ((EditText) findViewById(R.id.meshTv)).setText("" + sigMeshBean.getMeshId());


        CompositeDisposable mCompositeDisposable = new CompositeDisposable();

        // getAll is subscribed on the io scheduler and observed on the main thread, because the
        // handler writes fields used by the UI and calls queryGroup, which shows toasts. Each
        // emission re-splits the list and runs queryGroup again.
        mCompositeDisposable.add(DeviceRepository.getInstance()
                .getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((List<DeviceEntity> list) -> {
                    if (list != null && list.size() > 0) {
                        for (DeviceEntity entity : list) {
                            // A null entity, or one without a hardware name, falls into the else
                            // branch, so locDevice can be set to null.
                            if (entity != null && entity.getHardwareName() != null && (entity.getHardwareName().contains("Gate") || entity.getHardwareName().contains("IOS"))) {
                                locGateway = entity;
                            } else {
                                locDevice = entity;
                            }
                        }
                    }
                    // Runs on every emission, even for an empty list. The MAC matching in
                    // queryGroup depends on locDevice being assigned above first.
                    queryGroup(null);
                }).subscribe(devices -> {
                }, Throwable::printStackTrace));
    }

    /**
     * Deletes the home in homeID on the server and toasts the result. homeID itself is left
     * unchanged, so later calls still use the deleted ID.
     */
    public void delHome(View view) {
        showProgress("createHome");
        NortazoManager.getInstance(getApplicationContext()).delHome(homeID, new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                Toast.makeText(getApplicationContext(), "delHome fail", Toast.LENGTH_LONG).show();
                dissProgress();
            }

            @Override
            public void onSuccess() {
                Toast.makeText(getApplicationContext(), "delHome success", Toast.LENGTH_LONG).show();
                dissProgress();
            }
        });
    }


    /**
     * Creates a home only when the account has none. If any home exists, the first one returned
     * becomes homeID and is shown in homeTv; otherwise a new home is created, named by the text in
     * homeTv.
     */
    public void createHome(View view) {
        // Read before the async call. After loadDatas, homeTv holds the home ID as text unless the
        // user has edited it.
        String strName = ((EditText) findViewById(R.id.homeTv)).getText().toString();
        showProgress("createHome");
        NortazoManager.getInstance(getApplicationContext()).queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                if (homeBeans != null && homeBeans.size() > 0) {
                    homeID = homeBeans.get(0).getHomeId();
                    dissProgress();
                    ((EditText) findViewById(R.id.homeTv)).setText("" + homeID);

                    Toast.makeText(getApplicationContext(), "queryHomeList success" + homeID, Toast.LENGTH_LONG).show();
                } else {

                    NortazoManager.getInstance(getApplicationContext()).createNewHome(strName, new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            // The new ID is stored but, unlike the branch above, it is not written
                            // to homeTv.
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
            public void onError(String errorCode, String error) {
                Toast.makeText(getApplicationContext(), "createHome fail", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Rooms of the home from the last successful queryGroup; delAllRoom removes one entry for each
     * room it deletes.
     */
    private List<RoomBean> RoomBeans;

    /**
     * Reuses the home's first SIG mesh if there is one, otherwise asks NortazoManager to create one.
     * Needs homeID > 0.
     */
    public void createNewMesh(View view) {
        showProgress("createNewMesh");

        // A homeID of zero or below means no home is known, so the method fails at once with a
        // toast.
        if (homeID > 0) {
            TuyaHomeSdk.newHomeInstance(homeID)
                    .getHomeDetail(new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            // Only the first mesh in the home is used.
                            if (bean.getSigMeshList().size() > 0) {
                                sigMeshBean = bean.getSigMeshList().get(0);

                                ((EditText) findViewById(R.id.meshTv)).setText("" + sigMeshBean.getMeshId());
                                dissProgress();
                            } else {
                                NortazoManager.getInstance(getApplicationContext()).createNewMesh(homeID, new ITuyaResultCallback<SigMeshBean>() {
                                    @Override
                                    public void onSuccess(SigMeshBean result) {
                                        // The created mesh replaces sigMeshBean, so createGroup,
                                        // openGroup and closeGroup then address it.
                                        sigMeshBean = result;
                                        ((EditText) findViewById(R.id.meshTv)).setText("" + result.getMeshId());
                                        Toast.makeText(getApplicationContext(), "createNewMesh success" + homeID, Toast.LENGTH_LONG).show();
                                        dissProgress();
                                    }

                                    @Override
                                    public void onError(String s, String s1) {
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
     * Server group list from the last successful queryGroup. delGroup removes entries as it
     * deletes them, and getLocalID, addDeviceToGroup, openGroup and closeGroup read it.
     */
    private List<GroupBean> groupBeans;

    /**
     * Reloads groupBeans, RoomBeans and NortazoManager.homeBean from the server copy of the home,
     * and picks currentDevice by MAC.
     */
    public void queryGroup(View view) {
        if (homeID > 0) {
            showProgress("queryGroup");
            NortazoManager.getInstance(getApplicationContext()).queryHomeListByHomeID(homeID, new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    // These replace whatever earlier queries or deletions left in the fields.
                    groupBeans = bean.getGroupList();
                    RoomBeans = bean.getRooms();
                    NortazoManager.homeBean = bean;
                    if (bean.getDeviceList().size() > 0) {
                        for (DeviceBean deviceBean : bean.getDeviceList()) {
                            // Both MACs are upper-cased and trimmed, then tested for containment,
                            // so the local MAC may be a substring of the server's; the last
                            // matching device wins. Without locDevice from loadDatas,
                            // currentDevice keeps its previous value.
                            if (locDevice != null && deviceBean.getMac().toUpperCase().trim().contains(locDevice.getMac().toUpperCase().trim())) {
                                currentDevice = deviceBean;
                                // Logs each mesh and Wi-Fi type flag of the matched device at
                                // error level.
                                Log.e("currentDevice", "isSigMeshWifi:" + deviceBean.isSigMeshWifi() + " isSigMesh:" + deviceBean.isSigMesh()
                                        + " isBleMesh:" + deviceBean.isBleMesh() + " isBleMeshWifi:" + deviceBean.isBleMeshWifi()
                                        + " isWifiDevice:" + deviceBean.isWifiDevice() + " isBlueMesh:" + deviceBean.isBlueMesh() + " isBlueMeshWifi:" + deviceBean.isBlueMeshWifi());
                            }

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


    /**
     * Highest group local ID seen by getLocalID. It is never reset, so it carries over between
     * calls, and each call that finds a value at or above 0xC000 increments it again.
     */
    int maxVlaues = 0;

    /**
     * Adds a group named Group_test1 to the current mesh, using the local ID from getLocalID.
     * groupBeans is not updated here; only queryGroup brings the new group into it.
     */
    public void createGroup(View view) {
        if (sigMeshBean != null) {

            // Fixed arguments; the returned pcc string is passed straight to addGroup.
            String pcc = NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1");
            String localId = getLocalID();

            NortazoManager.getInstance(getApplicationContext()).addGroup(sigMeshBean.getMeshId()
                    , "Group_test1", pcc, localId, new IAddGroupCallback() {
                        @Override
                        public void onSuccess(long groupId) {
                            Toast.makeText(getApplicationContext(), "createGroup success " + groupId, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            Toast.makeText(getApplicationContext(), "createGroup fail：" + errorCode + "   " + error, Toast.LENGTH_LONG).show();
                        }
                    });

        }
    }

    // Next group local ID (hex) after the highest one at or above 0xC000; "C002" otherwise
    private String getLocalID() {
        // Example: local IDs "C002" and "C005" parse to 49154 and 49157. 49157 is at least 0xC000
        // (49152), so it becomes 49158 and the result is "c006" in lower case, unlike the
        // upper-case fallback. If the list is null or empty, or every value stays below 0xC000,
        // the fallback is returned.
        if (groupBeans != null && groupBeans.size() > 0) {
            for (int i = 0; i < groupBeans.size(); i++) {
                // A local ID that is not valid hex makes Integer.valueOf throw
                // NumberFormatException, which propagates out of createGroup.
                int min = Integer.valueOf(groupBeans.get(i).getLocalId(), 16);
                if (min > maxVlaues) {
                    maxVlaues = Integer.valueOf(groupBeans.get(i).getLocalId(), 16);
                }
            }

            if (maxVlaues >= 0xC000) {
                // The increment is stored in the field, so a second call on the same list returns
                // one higher again.
                maxVlaues++;
                return Integer.toHexString(maxVlaues);
            }
        }
        return "C002";
    }

    /**
     * Starts a chain that deletes every group in groupBeans one at a time: this removes the first
     * entry from the list, and each success removes and deletes the next. An empty list does
     * nothing; a null list, meaning no successful queryGroup yet, only shows a toast.
     */
    public void delGroup(View view) {
        if (groupBeans != null) {
            if (groupBeans.size() > 0) {
                delGroup(groupBeans.remove(0));
            }
        } else {
            Toast.makeText(getApplicationContext(), "delGroup fail", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes one group by its server ID, then, on success, continues with the next entry of
     * groupBeans.
     */
    public void delGroup(GroupBean groupBean) {
        NortazoManager.getInstance(getApplicationContext()).delGroup(groupBean.getId(), new IResultCallback() {
            @Override
            public void onSuccess() {
                // The count shown is the number of groups still waiting to be deleted.
                Toast.makeText(getApplicationContext(), "delGroup success " + groupBeans.size(), Toast.LENGTH_LONG).show();
                if (groupBeans.size() > 0) {
                    GroupBean bean = groupBeans.remove(0);
                    delGroup(bean);
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                // The chain stops here. The failed group is already out of the list, while the
                // rest stay in it.
                Toast.makeText(getApplicationContext(), "delGroup fail：" + errorCode + "   " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same chain as delGroup, but for RoomBeans: each room is removed from homeID in turn.
     */
    public void delAllRoom(View view) {
        if (RoomBeans != null) {
            if (RoomBeans.size() > 0) {
                delAllRoom(RoomBeans.remove(0));
            }
        } else {
            Toast.makeText(getApplicationContext(), "delAllRoom fail", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes one room from homeID, then, on success, continues with the next entry of RoomBeans.
     */
    public void delAllRoom(RoomBean roomBean) {
        NortazoManager.getInstance(getApplicationContext()).removeFloor(homeID, roomBean.getRoomId(), new IResultCallback() {
            @Override
            public void onSuccess() {
                // The next deletion is requested before the toast, so one success toast appears
                // for each deleted room.
                if (RoomBeans.size() > 0) {
                    RoomBean bean = RoomBeans.remove(0);
                    delAllRoom(bean);
                }
                Toast.makeText(getApplicationContext(), "delAllRoom success ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String errorCode, String error) {
                Toast.makeText(getApplicationContext(), "delAllRoom fail：" + errorCode + "   " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Needs a prior queryGroup that found groups and matched currentDevice. Only that one device
     * is offered, and the picker reports back through onActivityResult with request code 0.
     */
    public void addDeviceToGroup(View view) {
        if (groupBeans != null && groupBeans.size() > 0 && currentDevice != null) {
            TestTuyaDeviceBean bean = new TestTuyaDeviceBean();
            bean.setDevId(currentDevice.getDevId());
            bean.setName(currentDevice.getName());
            // A fresh list each time, so selections from an earlier visit to the picker are
            // discarded.
            deviceBean = new ArrayList<>();
            deviceBean.add(bean);
            TestTuyaGroupList.start(this, deviceBean);
        } else {
            Toast.makeText(getApplicationContext(), "addDeviceToGroup fail", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, which TestTuyaGroupList.start uses. resultCode is not
        // checked, so going back from the picker still triggers the add.
        if (requestCode == 0) {
            Log.e("onActivityResult", "onActivityResult" + deviceBean.size());
            addDeviceToGroup();
        }
    }

    /**
     * Adds the first checked device in deviceBean to the first group in groupBeans; other checked
     * devices are ignored. Example: with A and B both checked, only A's devId is sent.
     */
    public void addDeviceToGroup() {
        showProgress("addDeviceToGroup");
        if (deviceBean != null && deviceBean.size() > 0 && groupBeans != null && groupBeans.size() > 0) {

            List<String> list = new ArrayList<>();
            for (TestTuyaDeviceBean bean : deviceBean) {
                // isChecked is the flag toggled by taps in TestTuyaGroupList, which edits these
                // same objects.
                if (bean != null && bean.isChecked) {
                    list.add(bean.getDevId());
                }
            }

            GroupBean bean = groupBeans.get(0);
            // A group without a mesh ID is refused before any call is made.
            if (TextUtils.isEmpty(bean.getMeshId())) {
                Toast.makeText(getApplicationContext(), "addDeviceToGroup fail：group MeshId is null", Toast.LENGTH_LONG).show();
                return;
            }

            if (list.size() > 0) {
                NortazoManager.getInstance(getApplicationContext()).addDeviceToGroup(bean.getId(), list.get(0), new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        dissProgress();
                        Toast.makeText(getApplicationContext(), "addDeviceToGroup success ", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        dissProgress();
                        Toast.makeText(getApplicationContext(), "addDeviceToGroup fail：" + errorCode + "   " + error, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                dissProgress();
                Toast.makeText(getApplicationContext(), "addDeviceToGroup fail", Toast.LENGTH_LONG).show();
            }

        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "addDeviceToGroup fail", Toast.LENGTH_LONG).show();
        }
    }

    public void openGroup(View view) {
        showProgress("openGroup");
        // Needs groups from queryGroup and a mesh. The command goes to the first group that has at
        // least one device; null and empty groups are skipped.
        if (groupBeans != null && groupBeans.size() > 0 && sigMeshBean != null) {
            // Builds the dps command with true; closeGroup makes the same call with false.
            String dts = KxDevice.getCommandsByDps("awpf6wip", "102", true);
            GroupBean bean = null;
            for (GroupBean group_bean : groupBeans) {
                if (group_bean != null && group_bean.getDeviceBeans().size() > 0) {
                    bean = group_bean;
                    break;
                }
            }

            // Reached when every group is null or has no devices.
            if (bean == null) {
                Toast.makeText(getApplicationContext(), "openGroup fail：groupBean is null", Toast.LENGTH_LONG).show();
                return;
            }
            NortazoManager.getInstance(getApplicationContext()).publishDps(sigMeshBean.getMeshId(), bean, dts, new IResultCallback() {
                @Override
                public void onSuccess() {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "openGroup success ", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String errorCode, String error) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "openGroup fail：" + errorCode + "   " + error, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "openGroup fail", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as openGroup, sending the same dps with false to the first group that has a
     * device.
     */
    public void closeGroup(View view) {
        showProgress("closeGroup");
        if (groupBeans != null && groupBeans.size() > 0 && sigMeshBean != null) {
            String dts = KxDevice.getCommandsByDps("awpf6wip", "102", false);
            GroupBean bean = null;
            for (GroupBean group_bean : groupBeans) {
                if (group_bean != null && group_bean.getDeviceBeans().size() > 0) {
                    bean = group_bean;
                    break;
                }
            }

            if (bean == null) {
                Toast.makeText(getApplicationContext(), "closeGroup fail：groupBean is null", Toast.LENGTH_LONG).show();
                return;
            }

            NortazoManager.getInstance(getApplicationContext()).publishDps(sigMeshBean.getMeshId(), bean, dts, new IResultCallback() {
                @Override
                public void onSuccess() {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "closeGroup success ", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String errorCode, String error) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "closeGroup fail：" + errorCode + "   " + error, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "closeGroup fail", Toast.LENGTH_LONG).show();
        }
    }

    private void showProgress(String content) {
    }

    /**
     * Dismisses the dialog only while it is showing, and any exception from dismiss is swallowed,
     * so callbacks that arrive late do not throw here.
     */
    private void dissProgress() {
        try {
            if (progressTip != null && progressTip.isShowing()) {
                progressTip.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
