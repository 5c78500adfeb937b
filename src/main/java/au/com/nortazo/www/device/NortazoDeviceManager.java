/*
 * Wraps the Tuya Home SDK for home listing, Wi-Fi provisioning, mesh gateway join and leave,
 * device relations, renaming, properties, removal and sending dp commands. Provisioning is
 * stateful: the singleton keeps one activator per mode, configAPWifi or configEZWifi replaces it,
 * startConfigWifi starts it, and stopConfigWifi with the same mode value stops and releases it.
 * Most cloud calls go through requestWithApiName, passing the caller's map as the request
 * parameters and mapping success or error onto a DeviceCallBack method with a NortazoCode. The
 * publishDps overloads first check the shared NortazoManager.gatewayBean.
 */
package au.com.nortazo.www.device;

import android.content.Context;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoCode;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every call returns at once, and results arrive later through the supplied callback. Most
 * failures are reduced to a NortazoCode or an error string.
 */
public class NortazoDeviceManager {

    /**
     * Created eagerly; because the activator fields live on this one object, all callers share a
     * single AP activator and a single EZ activator.
     */
    public static final NortazoDeviceManager mInstance = new NortazoDeviceManager();

    public static NortazoDeviceManager getInstance() {
        return mInstance;
    }
    /**
     * EZ-mode activator built by configEZWifi; null until the first EZ configuration.
     */
    private  ITuyaActivator mEZTuyaActivator;
    /**
     * AP-mode activator built by configAPWifi; reset to null by stopConfigWifi(1).
     */
    private  ITuyaActivator mAPTuyaActivator;
    /**
     * 查询当前用户Home列表
     * @param callback
     */
    public void getAllHomeList(ITuyaGetHomeListCallback callback){
        // Delegates straight to the SDK home manager; the result or error reaches the supplied
        // callback without being turned into a NortazoCode.
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(callback);
    }

    /**
     * 配网接口, mode 为 1 时使用AP配网, 否则使用EZ配网
     */
    public void startConfigWifi (int mode,Context context, String ssid, String password, String token, ITuyaSmartActivatorListener activatorListener){
        // Only the value 1 selects AP; any other value, including 0 or a negative number, takes
        // the EZ path. The matching config method builds a fresh activator, which is then started
        // here.
        if(mode == 1){
            configAPWifi(context, ssid, password, token, activatorListener);
            if(mAPTuyaActivator!=null){
                mAPTuyaActivator.start();
            }
        }else{
            configEZWifi(context, ssid, password, token, activatorListener);
            if(mEZTuyaActivator!=null){
                mEZTuyaActivator.start();
            }
        }
    }
    /**
     * Call with the same mode value used to start, since each branch touches only its own
     * activator; if that activator is null, nothing happens.
     */
    public void stopConfigWifi(int mode){
        if(mode == 1){
            if(mAPTuyaActivator!=null){
                mAPTuyaActivator.stop();
                // Release follows stop. The field is cleared once the activator is destroyed.
                mAPTuyaActivator.onDestroy();
                mAPTuyaActivator = null;
            }
        }else{
            // Unlike the AP branch, the EZ field stays set here, so a later configEZWifi calls
            // stop and onDestroy on this same object before replacing it.
            if(mEZTuyaActivator!=null){
                mEZTuyaActivator.stop();
                mEZTuyaActivator.onDestroy();
            }
        }
    }
    /**
     * AP 配网
     */
    public void configAPWifi(Context context, String ssid, String password, String token, ITuyaSmartActivatorListener activatorListener) {
        // The earlier AP activator is stopped and released before the field is overwritten, so at
        // most one is held; the new one is not started here, startConfigWifi does that.
        if(mAPTuyaActivator!=null){
            mAPTuyaActivator.stop();
            mAPTuyaActivator.onDestroy();
        }
        // ssid, password and token are each trimmed, so none may be null; an ssid of " Home " is
        // sent as "Home". The timeout value 100 is passed to the builder as it stands.
        mAPTuyaActivator = TuyaHomeSdk.getActivatorInstance()
                .newActivator(new ActivatorBuilder()
                        .setSsid(ssid.trim())
                        .setContext(context)
                        .setPassword(password.trim())
                        .setActivatorModel(ActivatorModelEnum.TY_AP)
                        .setTimeOut(100)
                        .setToken(token.trim())
                        .setListener(activatorListener));
    }

    /**
     * EZ配网
     */
    public void configEZWifi(Context context, String ssid, String password, String token, ITuyaSmartActivatorListener activatorListener) {
        // Mirrors the AP path: the previous EZ activator is stopped and released before being
        // replaced.
        if(mEZTuyaActivator!=null){
            mEZTuyaActivator.stop();
            mEZTuyaActivator.onDestroy();
        }
        // Unlike AP mode this uses newMultiActivator with TY_EZ; the same trimming, non-null
        // requirement and timeout apply.
        mEZTuyaActivator = TuyaHomeSdk.getActivatorInstance()
                .newMultiActivator(new ActivatorBuilder()
                        .setSsid(ssid.trim())
                        .setContext(context)
                        .setPassword(password.trim())
                        .setActivatorModel(ActivatorModelEnum.TY_EZ)
                        .setTimeOut(100)
                        .setToken(token.trim())
                        .setListener(activatorListener));
    }

    // -------------网关 --------
    /**
     * 解绑Gateway
     */
    public void unBindGatewayFromMesh(Map<String, Object> map, DeviceCallBack callback) {
        // Same API name and version as leaveDeviceFromMesh; only the reporting differs, going
        // through didUnbindGateway. errorCode and errorMessage are dropped on failure.
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.ble.mesh.leave",
                "1.0",
                map,
                String.class,
                new ITuyaDataCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.didUnbindGateway(NortazoCode.NORTAZO_UNBIND_SUCCESS);
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.didUnbindGateway(NortazoCode.NORTAZO_UNBIND_FAIL);
            }
        });
    }

    /**
     * 绑定Gateway
     * @param map
     * @param callback
     */
    public void bindDeviceToHome(Map<String, Object> map, DeviceCallBack callback) {
        // Calls the mesh join API at version 3.0 and reports through didBindGateway with a map in
        // both outcomes.
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.ble.mesh.join",
                "3.0", map, String.class, new ITuyaDataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Starts as an empty LinkedHashMap so a null result still gives the
                        // callback a non-null, empty map.
                        Map<String, String> retMap = new LinkedHashMap<>();
                        if (null != result) {
                            // The result is cast to String, matching the String.class requested,
                            // and parsed by fastjson as a JSON object into a Map.
                            retMap = JSON.parseObject((String)result, Map.class);
                        }
                        callback.didBindGateway(NortazoCode.NORTAZO_BIND_SUCCESS, retMap);
                    }
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On failure the map holds a single "error" entry with the SDK message,
                        // which may be null; errorCode is not passed on.
                        Map<String, String> retMap = new LinkedHashMap<>();
                        retMap.put("error", errorMessage);
                        callback.didBindGateway(NortazoCode.NORTAZO_BIND_FAIL, retMap);
                    }
                });
    }
    /**
     * 更新设备的从属关系
     * @param map
     * @param callback
     */
    public void subordinationOfDevice(Map<String, Object> map, DeviceCallBack callback){
        // The raw result on success and the error message on failure both go through
        // didBindDevice, so the receiver tells them apart only by the NortazoCode.
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.relation.update",
                "1.0", map, String.class, new ITuyaDataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        callback.didBindDevice(NortazoCode.NORTAZO_BIND_SUCCESS, result);
                    }
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        callback.didBindDevice(NortazoCode.NORTAZO_BIND_FAIL, errorMessage);
                    }
                });
    }
    /**
     * Renames a sig mesh sub-device, using devId both to create the mesh instance and as the node
     * to rename.
     */
    public void deviceReName(String name, String devId, DeviceCallBack callback){
        ITuyaBlueMeshDevice mashDevice = TuyaHomeSdk.newSigMeshDeviceInstance(devId);
        // A null name or a null mesh instance skips the SDK call and reports "No device found"
        // through onError at once, on the caller's thread.
        if(name != null && mashDevice != null){
            mashDevice.renameMeshSubDev(name, devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    // Only the SDK error code is forwarded; the error text is dropped.
                    callback.onError(code);
                }

                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }
            });
        } else {
            callback.onError("No device found");
        }
    }
    /**
     * 从网关解绑子设备
     * @param map
     * @param callback
     */
    public void unbindDeviceFromGateway(Map<String, Object> map, DeviceCallBack callback) {
        // Unbinds a sub-device through the cloud API; only UNBIND_SUCCESS or UNBIND_FAIL reaches
        // didUnbindDevice, with no error details.
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.sub.unbind", "1.0", map, String.class,
                new ITuyaDataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_SUCCESS);
                    }
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_FAIL);
                    }
                });
    }

    /**
     * 设备离开mesh
     * @param map
     * @param callback
     */
    public void leaveDeviceFromMesh(Map<String, Object> map, DeviceCallBack callback) {
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.ble.mesh.leave",
                "1.0", map, String.class,
                new ITuyaDataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_SUCCESS);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_FAIL);
                    }
                });
    }

    /**
     * 保存设备属性
     * @param map
     * @param callback
     */
    public void saveProperty(Map<String, Object> map, DeviceCallBack callback) {
        // Uses the generic onSuccess and onError; the result body is ignored.
        TuyaHomeSdk.getRequestInstance().requestWithApiName("s.m.dev.property.save",
                "2.0", map, String.class,
                new ITuyaDataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        callback.onError(errorMessage);
                    }
                });
    }
    /**
     * 获取设备属性
     * @param map
     * @param callback
     */
    public void getProperty(Map<String, Object> map, DeviceCallBack callback) {
        // The property payload on success and the error message on failure both travel as the
        // second argument of didGetProperty, told apart by NORTAZO_SUCCESS or NORTAZO_FAIL.
        TuyaHomeSdk.getRequestInstance().requestWithApiName("s.m.dev.property.get",
                "2.0", map, String.class,
                new ITuyaDataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        callback.didGetProperty(NortazoCode.NORTAZO_SUCCESS, result);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        callback.didGetProperty(NortazoCode.NORTAZO_FAIL, errorMessage);
                    }
                });
    }


    /**
     * 删除设备
     */
    public void removeDeviceFromTuya(DeviceBean device, DeviceCallBack callback){
        // A null device or null device id fails at once, before any SDK object is created, so the
        // callback then runs on the caller's thread.
        if(device != null && device.getDevId() != null){
            ITuyaDevice mDevice = TuyaHomeSdk.newDeviceInstance(device.getDevId());
            mDevice.removeDevice(new IResultCallback(){
                @Override
                public void onError(String code, String error) {
                    callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_FAIL);
                }

                @Override
                public void onSuccess() {
                    callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_SUCCESS);
                }
            });
        } else{
            callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_FAIL);
        }
    }

    /**
     * 删除设备
     */
    public void removeDeviceFromTuya(String devId, DeviceCallBack callback){
        // Same flow keyed by id; only a null id is rejected, so an empty id is still passed to the
        // SDK.
        if(devId != null){
            ITuyaDevice mDevice = TuyaHomeSdk.newDeviceInstance(devId);
            mDevice.removeDevice(new IResultCallback(){
                @Override
                public void onError(String code, String error) {
                    callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_FAIL);
                }

                @Override
                public void onSuccess() {
                    callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_SUCCESS);
                }
            });
        } else{
            callback.didUnbindDevice(NortazoCode.NORTAZO_UNBIND_FAIL);
        }
    }
    /**
     * 发送控制数据
     */

    public void publishDps(String devId, String dps, DeviceCallBack mCallback) {
        // Sends only while NortazoManager.gatewayBean exists and is online. Otherwise nothing is
        // sent and the callback is never invoked.
        if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getIsOnline()) {
            // Uses a plain device instance for devId; unlike the other overloads this one does not
            // require the gateway's product bean or schema info.
            TuyaHomeSdk.newDeviceInstance(devId).publishDps(dps, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    // Reports the most specific non-null text: the error message, then the code,
                    // then an empty string, so onError never receives null here.
                    if(error != null){
                        mCallback.onError(error);
                    } else if(code != null){
                        mCallback.onError(code);
                    } else{
                        mCallback.onError("");
                    }
                }
                @Override
                public void onSuccess() {
                    mCallback.onSuccess();
                }
            });
        }
    }

    /**
     * Besides an online gateway this needs the gateway's product bean and schema info; if any
     * check fails nothing is sent and the callback is never called. The raw error text, possibly
     * null, goes to onError.
     */
    public void publishDps(ITuyaDevice mDevice, String dps, DeviceCallBack mCallback) {
        if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getIsOnline() && NortazoManager.gatewayBean.getProductBean() != null) {
            if (NortazoManager.gatewayBean.getProductBean().getSchemaInfo() != null) {
                mDevice.publishDps(dps, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        mCallback.onError(error);
                    }
                    @Override
                    public void onSuccess() {
                        mCallback.onSuccess();
                    }
                });
            }
        }
    }

    /**
     * Gated by the same gateway, product bean and schema checks as the ITuyaDevice overload, with
     * the same silent skip when they fail.
     */
    public void publishDps(ITuyaBlueMeshDevice mashDevice, DeviceBean deviceBean, String dps, DeviceCallBack mCallback) {
        if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getIsOnline() && NortazoManager.gatewayBean.getProductBean() != null) {
            if (NortazoManager.gatewayBean.getProductBean().getSchemaInfo() != null) {
                // Addresses the node through the mesh device by the bean's node id and category,
                // so deviceBean must be non-null.
                mashDevice.publishDps(deviceBean.getNodeId(), deviceBean.getCategory(), dps, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        mCallback.onError(error);
                    }
                    @Override
                    public void onSuccess() {
                        mCallback.onSuccess();
                    }
                });
            }
        }
    }

}
