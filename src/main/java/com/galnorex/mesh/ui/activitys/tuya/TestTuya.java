/*
 * A test screen that drives a mesh setup flow through NortazoManager and TuyaHomeSdk: validation
 * code, registration and login, home and SIG mesh setup, Wi-Fi pairing of a gateway, binding and
 * unbinding of the gateway and mesh devices, and on/off commands. Most public handlers that take a
 * View show the progress dialog, start an asynchronous request and report the result in a Toast,
 * dismissing the dialog in the callback. State is shared through the fields homeID, sigMeshBean,
 * devKey, locGateway and locDevice, and through NortazoManager's static homeBean and gatewayBean.
 * The steps must run in order: a positive homeID comes before mesh creation and pairing, a mesh id
 * before binding, and getGatewayByHomeID must cache the gateway before the gateway can be unbound
 * or devices attached to it.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoCode;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import au.com.nortazo.www.user.usercallback.UserCallBack;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 测试用户注册、配网过程、查询、设备绑定、解绑等操作
 */
public class TestTuya extends AppCompatActivity implements IDevListener {

    /**
     * ButterKnife injects these views when bind runs in onCreate. The handlers below still read
     * their inputs through findViewById with the same ids, so both paths reach the same widgets.
     */
    @BindView(R.id.validateBT)
    public Button validateBT;
    @BindView(R.id.registerBT)
    public Button registerBT;
    @BindView(R.id.homeBT)
    public Button homeBT;
    @BindView(R.id.loginNameBT)
    public Button loginNameBT;
    @BindView(R.id.validateNameTv)
    public EditText validateNameTv;
    @BindView(R.id.validateTv)
    public EditText validateTv;
    @BindView(R.id.registerpwdTv)
    public EditText registerpwdTv;
    @BindView(R.id.registerTv)
    public EditText registerTv;
    @BindView(R.id.homeTv)
    public EditText homeTv;


    /**
     * showProgress and dissProgress act only when this dialog is non-null.
     */
    private ProgressTipDialog progressTip = null;
    /**
     * Holds the binding returned by ButterKnife.bind so onDestroy can release the injected views.
     */
    private Unbinder mBind;
    /**
     * A value of 0 means no home is known. createNewMesh and both pairing handlers require a value
     * above 0, and getGatewayByHomeID requires a value other than 0. loadDatas and createHome set
     * it.
     */
    private long homeID = 0;
    /**
     * Starts as an empty bean so getMeshId can be called before any mesh is loaded. loadDatas or
     * createNewMesh replace it with a real mesh.
     */
    private SigMeshBean sigMeshBean = new SigMeshBean();
    /**
     * Empty until loadDatas copies the current place's passphrase. Both bind paths that read
     * locally stored devices send it as "devKey".
     */
    private String devKey = "";
    /**
     * Set from the home detail that createNewMesh fetches.
     */
    private HomeBean currentBean;
    //网关设备
    private DeviceBean currentDevice;
    /**
     * Filled by loadDatas from the local device table. These supply the mac, uuid and hardware id
     * used by bindDevice and configGatewayToHome.
     */
    private DeviceEntity locDevice;
    private DeviceEntity locGateway;
    private ITuyaBlueMeshDevice mTuyaSigMeshDevice = null;
    boolean isRegister = false;

    /**
     * setContentView must run before ButterKnife.bind, because binding looks the views up in the
     * layout that was just inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_test);
        mBind = ButterKnife.bind(this);
    }


    /**
     * Reads the place passphrase, sorts the stored devices into gateway and plain device, copies
     * the home and mesh ids into the fields and on-screen text, and then refreshes the gateway
     * cache.
     */
    public void loadDatas() {
        PlaceEntity currentPlace = App.get().getCurrentPlace();
        if (currentPlace != null) {
            this.devKey = currentPlace.getPassphrase();
        }
        // The query runs on the io scheduler, so locGateway and locDevice are filled in
        // asynchronously. The rest of this method does not wait for them.
        final CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(DeviceRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .doOnNext(deviceEntities -> {
                    // A hardware name containing "Gate" or "IOS" marks the gateway, and every
                    // other entity becomes locDevice. With several matches the last one in list
                    // order wins for each field.
                    if (deviceEntities != null && deviceEntities.size() > 0) {
                        for (DeviceEntity entity : deviceEntities) {
                            if (entity != null && entity.getHardwareName() != null && (entity.getHardwareName().contains("Gate") || entity.getHardwareName().contains("IOS"))) {
                                locGateway = entity;
                            } else {
                                locDevice = entity;
                            }
                        }
                    }
                })
                .subscribe(entititys -> {
                }));
        // homeID and the mesh come from NortazoManager's static fields, not from this activity's own
        // earlier results.
        homeID = NortazoManager.homeID;
        // This replaces the SigMeshBean created at field initialisation. NortazoManager.sigMeshBean
        // must be non-null here because getMeshId is called on it on the next lines.
        this.sigMeshBean = NortazoManager.sigMeshBean;
        ((EditText) findViewById(R.id.homeTv)).setText("" + homeID);
        ((EditText) findViewById(R.id.meshTv)).setText("" + sigMeshBean.getMeshId());
        // Refreshes NortazoManager.gatewayBean for the homeID just loaded. The call does nothing
        // when homeID is 0.
        getGatewayByHomeID(null);
    }


    /**
     * Requests a validation code for the account in validateNameTv. The Toast shows the server
     * message on failure and "success" otherwise.
     */
    public void getValidate(View view) {
        showProgress("getValidate");
        String tv = ((EditText) findViewById(R.id.validateNameTv)).getText().toString().trim();
        // Only this handler trims its input. registerUser and userLogin send the field text as
        // typed.
        NortazoManager.getInstance(getApplicationContext()).getValidateCode("86", tv, new UserCallBack() {
            @Override
            public void didValidateUser(NortazoCode errorCode, String message) {
                if (errorCode == NortazoCode.NORTAZO_VALIDATECODE_SUCCESS) {
                    Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
                dissProgress();
            }
        });
    }


    /**
     * Registers with the name and password fields that userLogin also reads, plus the code from
     * validateTv, so a code from getValidate should be entered first.
     */
    public void registerUser(View view) {
        String userNameS = ((EditText) findViewById(R.id.registerTv)).getText().toString();
        String passwordS = ((EditText) findViewById(R.id.registerpwdTv)).getText().toString();
        String validateS = ((EditText) findViewById(R.id.validateTv)).getText().toString();
        showProgress("registerUser");
        NortazoManager.getInstance(getApplicationContext()).userRegister("86", userNameS, passwordS, validateS, new UserCallBack() {
            @Override
            public void didRegisterUser(NortazoCode errorCode, String message) {
                if (errorCode == NortazoCode.NORTAZO_REGISTER_SUCCESS) {
                    Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                }
                dissProgress();
            }
        });
    }


    /**
     * Logs in with the same name and password fields used for registration. Only the result code
     * decides which Toast is shown.
     */
    public void userLogin(View view) {
        showProgress("userLogin");
        String userNameS = ((EditText) findViewById(R.id.registerTv)).getText().toString();
        String passwordS = ((EditText) findViewById(R.id.registerpwdTv)).getText().toString();
        NortazoManager.getInstance(getApplicationContext()).userLogin("86", userNameS, passwordS, new UserCallBack() {
            @Override
            public void didUserLogin(NortazoCode errorCode, String message) {
                if (errorCode == NortazoCode.NORTAZO_LOGIN_SUCCESS) {
                    Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                }
                dissProgress();
            }
        });
    }

    /**
     * Lists every home of the user and issues a delete for each one. Every delete reports its own
     * Toast.
     */
    public void delHome(View view) {
        showProgress("createHome");
        NortazoManager.getInstance(getApplicationContext()).queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                if (homeBeans != null && homeBeans.size() > 0) {
                    for (HomeBean homeBean : homeBeans) {
                        // Each delete runs independently, so with several homes some can succeed
                        // and others fail. No retry is made.
                        NortazoManager.getInstance(getApplicationContext()).delHome(homeBean.getHomeId(), new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(getApplicationContext(), "delHome fail", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess() {
                                Toast.makeText(getApplicationContext(), "delHome success", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                // The dialog is dismissed as soon as the deletes are dispatched, before their
                // results arrive.
                dissProgress();
            }

            @Override
            public void onError(String errorCode, String error) {
                dissProgress();
            }
        });

    }

    /**
     * Makes sure homeID refers to a home: it reuses the first existing home and creates one named
     * from homeTv only when the user has none.
     */
    public void createHome(View view) {

        // The name is read before the asynchronous query, so edits made to homeTv while the query
        // runs are not used.
        String homeName = ((EditText) findViewById(R.id.homeTv)).getText().toString();
        showProgress("createHome");
        NortazoManager.getInstance(getApplicationContext()).queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                if (homeBeans != null && homeBeans.size() > 0) {
                    // With homes [A, B], A's id is taken and B is ignored. homeTv then shows the
                    // numeric id in place of the typed name.
                    homeID = homeBeans.get(0).getHomeId();
                    dissProgress();
                    ((EditText) findViewById(R.id.homeTv)).setText("" + homeID);
                    Toast.makeText(getApplicationContext(), "queryHomeList success" + homeID, Toast.LENGTH_LONG).show();
                } else {
                    // A home is created only when the query returns an empty or null list.
                    NortazoManager.getInstance(getApplicationContext()).createNewHome(homeName, new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            // The new id is stored in the field but is not written into homeTv,
                            // unlike the reuse branch.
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
     * Gives sigMeshBean a mesh for the current home: it reuses the first SIG mesh in the home
     * detail, or creates one when the home has none.
     */
    public void createNewMesh(View view) {
        showProgress("createNewMesh");
        if (homeID > 0) {
            TuyaHomeSdk.newHomeInstance(homeID).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    currentBean = bean;
                    // The first listed mesh is taken, and any others are ignored.
                    if (bean.getSigMeshList().size() > 0) {
                        sigMeshBean = bean.getSigMeshList().get(0);
                        ((EditText) findViewById(R.id.meshTv)).setText("" + sigMeshBean.getMeshId());
                        dissProgress();
                    } else {
                        // Runs only when the home has no SIG mesh, so repeated taps do not create
                        // extra meshes once one exists.
                        NortazoManager.getInstance(getApplicationContext()).createNewMesh(homeID, new ITuyaResultCallback<SigMeshBean>() {
                            @Override
                            public void onSuccess(SigMeshBean result) {
                                sigMeshBean = result;
                                ((EditText) findViewById(R.id.meshTv)).setText("" + result.getMeshId());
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
            // homeID is 0 or negative here, so no request is sent.
            Toast.makeText(getApplicationContext(), "createNewMesh fail" + homeID, Toast.LENGTH_LONG).show();
            dissProgress();
        }


    }

    //点击事件：配网，判断模式
    public void configWifiModel(View view) {
        // Pairs a gateway in EZ mode: it fetches an activator token for the home and then passes
        // it to configWifi with type 1.
        showProgress("configEZWifi");
        if (homeID > 0) {
            // The token is tied to homeID, so the gateway joins that home. This needs a home from
            // createHome or loadDatas first.
            NortazoManager.getInstance(getApplicationContext()).getActivatorToken(homeID, new ITuyaActivatorGetToken() {
                @Override
                public void onSuccess(String token) {
                    Toast.makeText(getApplicationContext(), "getActivatorToken :" + token, Toast.LENGTH_LONG).show();
                    // Type 1 selects the EZ branch in configWifi.
                    configWifi(token, 1);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    Toast.makeText(getApplicationContext(), "getActivatorToken fail", Toast.LENGTH_LONG).show();
                    dissProgress();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "createHome fail", Toast.LENGTH_LONG).show();
            dissProgress();
        }
    }

    //点击事件：配网，判断模式
    public void configWifiModel2(View view) {
        // Same as configWifiModel but for AP mode. The token is passed on with type 2.
        showProgress("configAPWifi");
        if (homeID > 0) {
            NortazoManager.getInstance(getApplicationContext()).getActivatorToken(homeID, new ITuyaActivatorGetToken() {
                @Override
                public void onSuccess(String token) {
                    Toast.makeText(getApplicationContext(), "getActivatorToken onSuccess", Toast.LENGTH_LONG).show();
                    // Any type other than 1 takes the AP branch in configWifi.
                    configWifi(token, 2);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    Toast.makeText(getApplicationContext(), "getActivatorToken fail", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "createHome fail", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 监听回调，涂鸦APPSDK配网
     *
     * @param token
     */
    private void configWifi(String token, int type) {
        // Both branches read the SSID and password from the same two fields. They differ only in
        // the NortazoManager start and stop calls.
        if (type == 1) {
            String wifiSSID = ((EditText) findViewById(R.id.wifissidTv)).getText().toString();
            String wifiPassword = ((EditText) findViewById(R.id.wifipwdTv)).getText().toString();

            // The listener gets onStep updates while pairing runs, then either onError or
            // onActiveSuccess.
            NortazoManager.getInstance(getApplicationContext()).configEZGateway(getApplicationContext(), wifiSSID, wifiPassword, token, new ITuyaSmartActivatorListener() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    dissProgress();
                    // Pairing is stopped on error, so a new attempt starts from a fresh
                    // configuration call.
                    NortazoManager.getInstance(getApplicationContext()).stopConfigEZGateway();
                    Toast.makeText(getApplicationContext(), "configGateway fail", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onActiveSuccess(DeviceBean devResp) {
                    Log.e("onActiveSuccess", devResp.devId);
                    dissProgress();
                    // Stops EZ pairing after a device activates, then refreshes the gateway cache
                    // so later unbind and attach steps can find the new gateway.
                    NortazoManager.getInstance(getApplicationContext()).stopConfigEZGateway();
                    Toast.makeText(getApplicationContext(), "configGateway success" + devResp.getDevId() + "  " + devResp.getMac(), Toast.LENGTH_LONG).show();

                    // Only the EZ branch refreshes after success. After AP pairing,
                    // getGatewayByHomeID has to be run by hand.
                    getGatewayByHomeID(null);
                }

                @Override
                public void onStep(String step, Object data) {
                    // A Toast is raised for every step reported, without showing the step name or
                    // data.
                    Toast.makeText(getApplicationContext(), "configGateway onStep", Toast.LENGTH_LONG).show();

                }
            });

        } else {
            String wifiSSID = ((EditText) findViewById(R.id.wifissidTv)).getText().toString();
            String wifiPassword = ((EditText) findViewById(R.id.wifipwdTv)).getText().toString();
            // AP-mode counterpart of the EZ call above, paired with stopConfigAPGateway in both
            // outcomes.
            NortazoManager.getInstance(getApplicationContext()).configAPGateway(getApplicationContext(), wifiSSID, wifiPassword, token, new ITuyaSmartActivatorListener() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    dissProgress();
                    NortazoManager.getInstance(getApplicationContext()).stopConfigAPGateway();
                    Toast.makeText(getApplicationContext(), "configGateway fail", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onActiveSuccess(DeviceBean devResp) {
                    Log.e("onActiveSuccess", devResp.devId);
                    dissProgress();
                    NortazoManager.getInstance(getApplicationContext()).stopConfigAPGateway();
                    Toast.makeText(getApplicationContext(), "configGateway success" + devResp.getDevId() + "  " + devResp.getMac(), Toast.LENGTH_LONG).show();

                }

                @Override
                public void onStep(String step, Object data) {
                    Toast.makeText(getApplicationContext(), "configGateway onStep", Toast.LENGTH_LONG).show();

                }
            });
        }
    }


    /**
     * Removes the cached gateway from the mesh through unBindDeviceToHome.
     */
    public void unBindGateway(View view) {
        showProgress("unBindGateway");
        // Unbinding relies on NortazoManager.gatewayBean, which is filled by getGatewayByHomeID. Run
        // a refresh first after binding.
        if (NortazoManager.gatewayBean != null) {
            unBindDeviceToHome();
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "unBindGateway fail", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Binds the locally stored gateway to the current mesh. The work is in configGatewayToHome.
     */
    public void bindGateway(View view) {
        showProgress("bindGateway");
        configGatewayToHome();
    }


    /**
     * Builds the bind request from locGateway and sends it through bindDeviceToHome. On success it
     * refreshes the gateway cache.
     */
    private void configGatewayToHome() {
        // Needs a stored gateway with a mac and a mesh bean. Otherwise it fails at once without
        // sending a request.
        if (locGateway != null && locGateway.getMac() != null && sigMeshBean != null) {
            String mac = locGateway.getMac();
            // Strips colons, for example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
            if (mac.contains(":")) {
                mac = mac.replace(":", "");
            }
            // A dashed uuid loses its dashes and keeps its last 12 characters. For example
            // "12345678-1234-1234-1234-1234567890ab" gives "1234567890ab". A null uuid, or one
            // with no dash, is replaced by the stripped mac.
            String uuid = locGateway.getUuidMsg();
            if (uuid != null && uuid.contains("-")) {
                uuid = uuid.replace("-", "");
                if (uuid.length() > 12) {
                    uuid = uuid.substring(uuid.length() - 12, uuid.length());
                }
            } else {
                uuid = mac;
            }

            // Nested map sent under "options" with the single entry isFK=false.
            Map<String, Object> optionsMap = new LinkedHashMap<>();
            optionsMap.put("isFK", false);

            // LinkedHashMap keeps the keys in the order they are put in, meshId first and options
            // last.
            Map<String, Object> meshMap = new LinkedHashMap<>();
            meshMap.put("meshId", sigMeshBean.getMeshId());
            meshMap.put("devKey", this.devKey);
            meshMap.put("uuid", uuid);
            // Hardware id as lowercase hex padded to four digits. For example 10 gives "000a" and
            // 4660 gives "1234". Larger ids keep all their digits, so 70000 gives "11170".
            meshMap.put("nodeId", String.format("%04x", this.locGateway.getHardwareId()));
            // The same fixed product key string is passed to KxDevice.getCommandsByDps in
            // openDevice and closeDevice.
            meshMap.put("productKey", "awpf6wip");
            meshMap.put("ver", "0.1");
            meshMap.put("mac", mac);
            meshMap.put("options", optionsMap);
            NortazoManager.getInstance(getApplicationContext()).bindDeviceToHome(meshMap, new DeviceCallBack() {
                @Override
                public void didBindGateway(NortazoCode ErrorCode, Map<String, String> networkConfig) {
                    // After a successful bind the home is refetched, so NortazoManager.gatewayBean
                    // can pick up the new gateway.
                    if (ErrorCode == NortazoCode.NORTAZO_BIND_SUCCESS) {
                        Toast.makeText(getApplicationContext(), "bindGateway bind success", Toast.LENGTH_LONG).show();
                        getGatewayByHomeID(null);
                    } else {
                        Toast.makeText(getApplicationContext(), "bindGateway bind fail", Toast.LENGTH_LONG).show();
                    }

                    dissProgress();
                }
            });
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "bindGateway bind fail", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * 解绑网关
     */
    private void unBindDeviceToHome() {
        // Sends the current mesh id and the cached gateway's devId to unBindGatewayFromMesh. A
        // success refreshes the cache, which clears gatewayBean if the gateway is gone.
        if (NortazoManager.gatewayBean != null) {
            Map<String, Object> meshMap = new LinkedHashMap<>();
            // sigMeshBean is read without a null check here. Its initial empty bean keeps it
            // non-null unless loadDatas copied a null.
            meshMap.put("meshId", sigMeshBean.getMeshId());
            meshMap.put("devId", NortazoManager.gatewayBean.getDevId());
            NortazoManager.getInstance(getApplicationContext()).unBindGatewayFromMesh(meshMap, new DeviceCallBack() {
                @Override
                public void didUnbindGateway(NortazoCode ErrorCode) {
                    if (ErrorCode == NortazoCode.NORTAZO_UNBIND_SUCCESS) {
                        Toast.makeText(getApplicationContext(), "didUnbindGateway bind success", Toast.LENGTH_LONG).show();
                        getGatewayByHomeID(null);
                    } else {
                        Toast.makeText(getApplicationContext(), "didUnbindGateway bind fail", Toast.LENGTH_LONG).show();
                    }

                    dissProgress();
                }
            });

        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "didUnbindGateway bind fail", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Removes the cached gateway device through removeDeviceFromTuya. It needs a cached gateway
     * with a devId, and refreshes the cache on success.
     */
    public void unBindGatewayFromHome(View view) {
        showProgress("unBindGatewayFromHome");
        if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getDevId() != null) {
            NortazoManager.getInstance(getApplicationContext()).removeDeviceFromTuya(NortazoManager.gatewayBean, new DeviceCallBack() {
                @Override
                public void didUnbindDevice(NortazoCode errorCode) {
                    if (errorCode == NortazoCode.NORTAZO_UNBIND_SUCCESS) {
                        Toast.makeText(getApplicationContext(), "del Gateway from TUYA success", Toast.LENGTH_LONG).show();
                        getGatewayByHomeID(null);
                    } else {
                        Toast.makeText(getApplicationContext(), "del Gateway from TUYA fail", Toast.LENGTH_LONG).show();
                    }

                    dissProgress();
                }
            });
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "del Gateway from TUYA fail", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Fetches the home by homeID, caches it in NortazoManager.homeBean and sets
     * NortazoManager.gatewayBean to the device chosen below. Pairing, bind and unbind callbacks
     * call it with null to refresh that cache.
     */
    public void getGatewayByHomeID(View view) {

        // With homeID 0 nothing is sent, no dialog is shown and the cached gateway is left
        // unchanged.
        if (homeID != 0) {
            showProgress("getGatewayByHomeID");
            NortazoManager.getInstance(getApplicationContext()).queryHomeListByHomeID(homeID, new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    // The home is cached in a static field on NortazoManager, so it is shared beyond
                    // this activity.
                    NortazoManager.homeBean = bean;
                    // Cleared before the scan so a gateway that has been removed does not stay
                    // cached.
                    NortazoManager.gatewayBean = null;
                    if (bean.getDeviceList().size() > 0) {
                        for (DeviceBean deviceBean : bean.getDeviceList()) {
                            // The gateway is recognised only by a device name containing "网关". If
                            // several devices match, the last one wins. If none match,
                            // NortazoManager.gatewayBean stays cleared.
                            if (deviceBean.getName().contains("网关")) {
                                NortazoManager.gatewayBean = deviceBean;
                            }
                        }
                    }
                    // Reports how many devices the home lists, including the gateway.
                    Toast.makeText(getApplicationContext(), "Devices size is " + bean.getDeviceList().size(), Toast.LENGTH_LONG).show();
                    dissProgress();

                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "getHomeDetail fail" + homeID, Toast.LENGTH_LONG).show();

                }
            });

        }
    }

    /**
     * Registers an anonymous listener on currentDevice that logs data-point, status, network and
     * info updates. currentDevice must be non-null first, or getDevId throws.
     */
    private void registerDevice() {
        TuyaHomeSdk.newDeviceInstance(currentDevice.getDevId()).registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dps) {
                Log.e("onDpUpdate", "devId:" + devId + "   dps:" + dps);
            }

            @Override
            public void onRemoved(String s) {

            }

            @Override
            public void onStatusChanged(String s, boolean b) {
                Log.e("onStatusChanged", "devId:" + s + " " + b);
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
                Log.e("onNetworkStatusChanged", "devId:" + devId + " " + status);
            }

            @Override
            public void onDevInfoUpdate(String devId) {
                Log.e("onDevInfoUpdate", "devId:" + devId);
            }
        });
    }

    /**
     * Binds locDevice to the current mesh with the same request layout as configGatewayToHome. On
     * success it refreshes the gateway cache.
     */
    public void bindDevice(View view) {
        showProgress("bindDevice");
        // Needs a stored device and a mesh id. Unlike the gateway path, the mac itself is not
        // required here.
        if (locDevice != null && sigMeshBean.getMeshId() != null) {
            String mac = locDevice.getMac();
            // The mac may be null, and then it is passed on as null.
            if (mac != null && mac.contains(":")) {
                mac = mac.replace(":", "");
            }
            String uuid = locDevice.getUuidMsg();
            if (uuid != null && uuid.contains("-")) {
                uuid = uuid.replace("-", "");
                if (uuid.length() > 12) {
                    uuid = uuid.substring(uuid.length() - 12, uuid.length());
                }
            } else {
                // Falls back to the stripped mac when the uuid is null or has no dash. If the mac
                // is also null, the uuid sent is null.
                uuid = mac;
            }

            Map<String, Object> optionsMap = new LinkedHashMap<>();
            optionsMap.put("isFK", false);

            Map<String, Object> meshMap = new LinkedHashMap<>();
            meshMap.put("meshId", sigMeshBean.getMeshId());
            meshMap.put("devKey", this.devKey);
            meshMap.put("uuid", uuid);
            // Same padding as the gateway path: hardware id 255 becomes "00ff".
            meshMap.put("nodeId", String.format("%04x", this.locDevice.getHardwareId()));
            meshMap.put("productKey", "awpf6wip");
            meshMap.put("ver", "0.1");
            meshMap.put("mac", mac);
            meshMap.put("options", optionsMap);
            NortazoManager.getInstance(getApplicationContext()).bindDeviceToHome(meshMap, new DeviceCallBack() {
                @Override
                public void didBindGateway(NortazoCode ErrorCode, Map<String, String> networkConfig) {
                    if (ErrorCode == NortazoCode.NORTAZO_BIND_SUCCESS) {
                        Toast.makeText(getApplicationContext(), "bindDevice bind success", Toast.LENGTH_LONG).show();
                        getGatewayByHomeID(null);
                    } else {
                        Toast.makeText(getApplicationContext(), "bindDevice bind fail", Toast.LENGTH_LONG).show();

                    }
                    dissProgress();
                }
            });
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "bindDevice bind fail", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Binds a device described by a DeviceBean and sends its uuid, product id and mac as they are.
     * devKey, nodeId and ver are sent empty, and options is a plain false instead of a map. No
     * refresh runs after success.
     */
    public void bindGateway(DeviceBean deviceBean) {

        Map<String, Object> meshMap = new LinkedHashMap<>();
        meshMap.put("meshId", sigMeshBean.getMeshId());
        meshMap.put("devKey", "");
        meshMap.put("uuid", deviceBean.getUuid());
        meshMap.put("nodeId", "");
        meshMap.put("productKey", deviceBean.getProductId());
        meshMap.put("ver", "");
        meshMap.put("mac", deviceBean.getMac());
        meshMap.put("options", false);
        NortazoManager.getInstance(getApplicationContext()).bindDeviceToHome(meshMap, new DeviceCallBack() {
            @Override
            public void didBindGateway(NortazoCode ErrorCode, Map<String, String> networkConfig) {
                if (ErrorCode == NortazoCode.NORTAZO_BIND_SUCCESS) {
                    Toast.makeText(getApplicationContext(), "bindDevice bind success", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getApplicationContext(), "bindDevice bind fail", Toast.LENGTH_LONG).show();

                }

                dissProgress();
            }
        });
    }


    /**
     * Attaches currentDevice's node to the cached gateway through subordinationOfDevice. It needs
     * both of them and refreshes the cache on success.
     */
    public void configDeviceToGateway(View view) {

        showProgress("configDeviceToGateway");
        if (currentDevice != null && NortazoManager.gatewayBean != null) {
            // A one-element array holding the node id of currentDevice.
            String[] nodeIds = {currentDevice.getNodeId()};
            Map<String, Object> meshMap = new LinkedHashMap<>();
            // The gateway devId is put under devId, gwId and targetMeshId, and the current mesh id
            // is the source.
            meshMap.put("devId", NortazoManager.gatewayBean.getDevId());
            meshMap.put("gwId", NortazoManager.gatewayBean.getDevId());
            meshMap.put("nodeIds", nodeIds);
            meshMap.put("sourceMeshId", sigMeshBean.getMeshId());
            meshMap.put("targetMeshId", NortazoManager.gatewayBean.getDevId());

            NortazoManager.getInstance(getApplicationContext()).subordinationOfDevice(meshMap, new DeviceCallBack() {
                @Override
                public void didBindDevice(NortazoCode ErrorCode, Object object) {
                    if (ErrorCode == NortazoCode.NORTAZO_BIND_SUCCESS) {
                        Toast.makeText(getApplicationContext(), "bind Device to Gateway success", Toast.LENGTH_LONG).show();
                        getGatewayByHomeID(null);
                    } else {
                        Toast.makeText(getApplicationContext(), "bind Device to Gateway fail:" + object, Toast.LENGTH_LONG).show();

                    }
                    dissProgress();
                }
            });
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "bind Device to Gateway fail", Toast.LENGTH_LONG).show();
        }
    }

    //打开设备
    public void openDevice(View view) {
        // Turns currentDevice on by publishing a command built for data point "102" with value
        // true.
        this.showProgress("openDevice");
        if (currentDevice != null && currentDevice.getDevId() != null) {
            // closeDevice builds the same command with false, so the two differ only in this
            // value.
            String codeOn = KxDevice.getCommandsByDps("awpf6wip", "102", true);
            NortazoManager.getInstance(getApplicationContext()).publishDpsByDevice(currentDevice.getDevId(), codeOn, new DeviceCallBack() {
                @Override
                public void onSuccess() {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "openDevice success", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String errorMsg) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "openDevice fail：" + errorMsg, Toast.LENGTH_LONG).show();
                }
            });  //给设备发送消息
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "openDevice fail", Toast.LENGTH_LONG).show();
        }

    }

    //关闭设备
    public void closeDevice(View view) {
        this.showProgress("closeDevice");
        if (currentDevice != null && currentDevice.getDevId() != null) {
            // Same product key and data point as openDevice, with false to switch the device off.
            String data = KxDevice.getCommandsByDps("awpf6wip", "102", false);
            NortazoManager.getInstance(getApplicationContext()).publishDpsByDevice(currentDevice.getDevId(), data, new DeviceCallBack() {
                @Override
                public void onSuccess() {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "closeDevice success", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(String errorMsg) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "closeDevice fail：" + errorMsg, Toast.LENGTH_LONG).show();
                }
            });  //给设备发送消息
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "closeDevice fail", Toast.LENGTH_LONG).show();
        }

    }


    //unbindDeviceFromGateway
    public void unbindDeviceFromGateway(View view) {
        // Fetches a fresh home detail and sends unbindDeviceFromGateway for every device except
        // the gateway. It needs a cached gateway with a devId.
        showProgress("unbindDeviceFromGateway");
        if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getDevId() != null) {
            // Uses a fresh detail fetch rather than NortazoManager.homeBean, so the device list is
            // current even if the cache is stale.
            TuyaHomeSdk.newHomeInstance(homeID).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    if (bean.getDeviceList().size() > 0) {
                        for (DeviceBean deviceBean : bean.getDeviceList()) {
                            // Gateways are recognised by the same name test as in
                            // getGatewayByHomeID, and are left bound.
                            if (deviceBean.getName().contains("网关")) {
                                continue;
                            }
                            Map<String, Object> meshMap = new LinkedHashMap<>();
                            // The gateway's devId is sent under meshId, and the device's own devId
                            // under devId.
                            meshMap.put("meshId", NortazoManager.gatewayBean.getDevId());
                            meshMap.put("devId", deviceBean.getDevId());
                            NortazoManager.getInstance(getApplicationContext()).unbindDeviceFromGateway(meshMap, new DeviceCallBack() {
                                @Override
                                public void didUnbindDevice(NortazoCode ErrorCode) {
                                    if (ErrorCode == NortazoCode.NORTAZO_UNBIND_SUCCESS) {
                                        Toast.makeText(getApplicationContext(), "unbind Device from Gateway success", Toast.LENGTH_LONG).show();
                                        getGatewayByHomeID(null);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "unbind Device from Gateway fail", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                        // Dismissed once every request is dispatched, before the results arrive.
                        // The second call below does nothing on a dialog that is already hidden.
                        // Each success starts its own refresh, so three devices can give three
                        // refreshes.
                        dissProgress();
                    } else {
                        Toast.makeText(getApplicationContext(), "getDeviceList size is zero" + homeID, Toast.LENGTH_LONG).show();
                    }
                    dissProgress();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "getDeviceList fail" + homeID, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "unbind Device from Gateway fail", Toast.LENGTH_LONG).show();
        }

    }


    //leaveDeviceFromMesh
    public void leaveDeviceFromMesh(View view) {
        // Fetches a fresh home detail and removes every non-gateway device from the current mesh
        // through leaveDeviceFromMesh.
        showProgress("leaveDeviceFromMesh");
        // Needs a mesh id. homeID is not checked here, so with homeID 0 the detail request is
        // still sent.
        if (sigMeshBean != null && sigMeshBean.getMeshId() != null) {
            TuyaHomeSdk.newHomeInstance(homeID).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean bean) {
                    // An empty device list only raises a Toast, and no request is sent.
                    if (bean.getDeviceList().size() > 0) {
                        for (DeviceBean deviceBean : bean.getDeviceList()) {
                            if (deviceBean.getName().contains("网关")) {
                                continue;
                            }
                            Map<String, Object> meshMap = new LinkedHashMap<>();
                            // Each device is removed from the current mesh's id, not from the
                            // gateway. This differs from unbindDeviceFromGateway.
                            meshMap.put("meshId", sigMeshBean.getMeshId());
                            meshMap.put("devId", deviceBean.getDevId());
                            NortazoManager.getInstance(getApplicationContext()).leaveDeviceFromMesh(meshMap, new DeviceCallBack() {
                                @Override
                                public void didUnbindDevice(NortazoCode ErrorCode) {
                                    if (ErrorCode == NortazoCode.NORTAZO_UNBIND_SUCCESS) {
                                        Toast.makeText(getApplicationContext(), "unbind Device from Mesh success", Toast.LENGTH_LONG).show();
                                        getGatewayByHomeID(null);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "unbind Device from Mesh fail", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                        // Same early dismissal as unbindDeviceFromGateway. The results report
                        // themselves one Toast each.
                        dissProgress();
                    } else {
                        Toast.makeText(getApplicationContext(), "getDeviceList size is zero" + homeID, Toast.LENGTH_LONG).show();
                    }
                    dissProgress();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    dissProgress();
                    Toast.makeText(getApplicationContext(), "getDeviceList fail" + homeID, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            dissProgress();
            Toast.makeText(getApplicationContext(), "unbind Device from Mesh fail", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Checks isShowing, so handlers may call this more than once or when nothing is shown.
     */
    private void dissProgress() {
        if (progressTip != null && progressTip.isShowing()) {
            progressTip.dismiss();
        }
    }

    /**
     * Opens the dialog, makes it cancelable and sets its text to extra.
     */
    private void showProgress(String extra) {
        if (progressTip != null) {
            progressTip.show();
            // The resource text is replaced at once by extra two lines below, so extra is the text
            // that stays.
            progressTip.setContentTv(R.string.update);
            progressTip.setCancelable(true);
            progressTip.setContentTv(extra);
        }
    }

    /**
     * Releases the ButterKnife bindings after the superclass has torn down the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBind.unbind();
    }

    /**
     * The activity's own listener methods only log under the tag "jj". registerDevice uses a
     * separate anonymous listener.
     */
    @Override
    public void onDpUpdate(String devId, String dps) {
        Log.e("jj", "onDpUpdate");
    }

    @Override
    public void onRemoved(String devId) {
        Log.e("jj", "onRemoved");
    }

    @Override
    public void onStatusChanged(String devId, boolean b) {
        Log.e("jj", "onStatusChanged");
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
        Log.e("jj", "onNetworkStatusChanged");
    }

    @Override
    public void onDevInfoUpdate(String devId) {
        Log.e("jj", "onDevInfoUpdate");
    }
}
