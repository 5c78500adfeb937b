/*
 * Registers a list of mesh devices with a hub device over HTTPS and then stores them as that hub's
 * sub-devices. startConfig keeps the hub, the devices and, in one variant, the remote selections,
 * and allBleAddEntry turns the devices into a JSON array. startGetHttpRequest sends that array as
 * a PUT to the hub's own IP address on an io thread. A 200 reply leads to onLocalSuccess, which
 * rebuilds the hub's sub-device list, uploads the hub's properties when online, and saves the hub
 * through DeviceRepository. Each outcome is reported through the onSuccess or onFail inherited
 * from RxBusBaseManager.
 */
package com.galnorex.mesh.managers.add.device.pangu;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.uimap.PlexyRemoteSelectUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PanguAddDeviceByHttpManager extends RxBusBaseManager {

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier(){
        @Override
        public boolean verify(String arg0, SSLSession arg1) {
            return true;
        }

    };

    /**
     * Hub that receives the list: its ipAddress builds the request URL, and its sub-device list is
     * rewritten after a 200 reply.
     */
    private DeviceEntity panguEntity;
    /**
     * startConfig appends to this list rather than replacing it, so devices from an earlier call
     * on the same instance are sent again.
     */
    private List<DeviceEntity> targetList = new ArrayList<>();
    /**
     * Per-remote selection state, read only by getRemoteAuth to fill remoteAuth in the request and
     * isAuth in the saved sub-devices.
     */
    private List<PlexyRemoteSelectUiBean> remoteList = new ArrayList<>();
    /**
     * Only the four-argument startConfig sets this, and only that overload fills remoteList.
     */
    private boolean isSyncRemoteCall = false;

    /**
     * On a fresh instance no attribute objects are sent, and every saved sub-device gets isAuth
     * false because remoteList stays empty.
     */
    public void startConfig(DeviceEntity panguEntity, List<DeviceEntity> listButtons, OperationListener configListener) {
        this.listener = configListener;
        this.panguEntity = panguEntity;
        targetList.addAll(listButtons);
        allBleAddEntry();
    }

    public void startConfig(DeviceEntity panguEntity, List<DeviceEntity> listButtons, List<PlexyRemoteSelectUiBean> remoteList, OperationListener configListener){
        this.listener = configListener;
        this.panguEntity = panguEntity;
        targetList.addAll(listButtons);
        this.remoteList.addAll(remoteList);
        isSyncRemoteCall = true;
        allBleAddEntry();
    }

    /**
     * Each device becomes one object with string id, name and type, for example
     * {"id":"5","name":"Lamp","type":...} for did 5. An empty target list skips the network
     * entirely and reports success at once.
     */
    private void allBleAddEntry() {
        if (targetList.size() > 0){
            JsonArray array = new JsonArray();
            for (DeviceEntity entity : targetList){
                JsonObject object = new JsonObject();
                array.add(object);
                object.addProperty("id", String.valueOf(entity.getDid()));
                object.addProperty("name", entity.getName());
                object.addProperty("type", String.valueOf(LUtils.getPanguType(entity)));
                // Only devices that DeviceBlackList.isRemoteList accepts by hardware name, and
                // only in remote-sync mode, get the extra attribute object.
                if (isSyncRemoteCall && DeviceBlackList.isRemoteList(entity.getHardwareName())){
                    JsonObject attributeObject = new JsonObject();
                    attributeObject.addProperty("remoteAuth", getRemoteAuth(entity));
                    attributeObject.addProperty("remoteButtons", LUtils.getRemoteButtons(entity));
                    object.add("attribute", attributeObject);
                }
            }
            startGetHttpRequest( array);
        }else {
            super.onSuccess();
        }
    }

    /**
     * The loop never stops early, so if one did appears more than once, the last entry's
     * isSelected wins. A device with no entry gives false.
     */
    private boolean getRemoteAuth(DeviceEntity entity) {
        boolean result = false;
        for (PlexyRemoteSelectUiBean uiBean : remoteList){
            if (uiBean.entity.getDid() == entity.getDid()){
                result = uiBean.isSelected;
            }
        }
        return result;
    }

    /**
     * A hub whose four address bytes are all zero counts as having no IP and fails at once on the
     * calling thread. Otherwise the work runs on an io thread and the subscription is kept with
     * addDispose.
     */
    private void startGetHttpRequest(JsonArray sendBean) {
        if (panguEntity.ipAddress[0] == 0
                && panguEntity.ipAddress[1] == 0
                && panguEntity.ipAddress[2] == 0
                && panguEntity.ipAddress[3] == 0){
            onFail("", App.get().getString(R.string.error_message_ip_is_null));
        }else {
            addDispose(
                    Observable.just("start")
                            .subscribeOn(Schedulers.io())
                            .flatMap(object ->{

                                StringBuilder httpUrl = new StringBuilder();
                                httpUrl.append("https://");
                                for (byte ipByte : panguEntity.ipAddress){
                                    httpUrl.append(LUtils.getIntByByte(ipByte, (byte) 0)).append(".");
                                }
                                // The loop leaves a trailing dot; this replaces it with the colon
                                // before the port.
                                httpUrl.replace(httpUrl.length() - 1, httpUrl.length(), ":");
                                httpUrl.append("443");
                                httpUrl.append("/devices");
                                try {
                                    Log.e(TAG, "startGetHttpRequest: 请求的URL = "+ httpUrl.toString());
                                    URL url =new URL(com.galnorex.mesh.net.ServerSettings.url(httpUrl.toString()));

                                    SSLContext sc = SSLContext.getInstance("TLS");
                                    sc.init(null, HttpsClient.trustAllCerts, new java.security.SecureRandom());

                                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                                    urlConnection.setHostnameVerifier(HttpsClient.NOT_VERYFY);
                                    urlConnection.setSSLSocketFactory(sc.getSocketFactory());

                                    urlConnection.setReadTimeout(60000);// 读取超时 单位毫秒
                                    urlConnection.setRequestMethod("PUT");
                                    urlConnection.setDoOutput(true); // the body is written below

                                    StringBuilder bearer = new StringBuilder();
                                    bearer.append("Bearer ");
                                    // The current place's passphrase is the bearer token. If no
                                    // place is set, the exception is thrown inside the try and
                                    // ends in onFail.
                                    bearer.append(App.get().getCurrentPlace().getPassphrase());
                                    urlConnection.addRequestProperty("Authorization", bearer.toString());

                                    urlConnection.setRequestProperty("Content-type", "application/json;charset=utf-8");//设置请求头
                                    urlConnection.setRequestProperty("accept", "*/*");//设置接收数据的格式

                                    // Gson writes the JsonArray out as its JSON text, which
                                    // becomes the PUT body.
                                    String postParams = new Gson().toJson(sendBean);

                                    Log.e(TAG, "startGetHttpRequest: 发送的json = " + postParams);

                                    int response;
                                    try {
                                        try (java.io.OutputStream out = urlConnection.getOutputStream()) {
                                            // getBytes() uses the platform charset, which is UTF-8
                                            // on Android, so it matches the Content-type header.
                                            out.write(postParams.getBytes());
                                        }
                                        // Reading the response code completes the request and
                                        // waits for the reply. The finally block disconnects even
                                        // when writing or reading throws.
                                        response=urlConnection.getResponseCode();
                                    } finally {
                                        urlConnection.disconnect();
                                    }

                                    // Only exactly 200 counts as success; any other code,
                                    // including other 2xx codes, is reported as a put failure.
                                    if(response==200) {
                                        // Runs on the io thread, so onLocalSuccess starts off the
                                        // main thread.
                                        onLocalSuccess();
                                    }else {
                                        super.onFail("", App.get().getString(R.string.error_message_put_fail));
                                        Log.e(TAG, "<<<<<response=" +response);
                                    }
                                }catch(Exception e){
                                    // Any failure from URL building, TLS setup, I/O or the 60 s
                                    // read timeout ends here, with the exception message, which
                                    // may be null.
                                    super.onFail("", e.getMessage());
                                }
                                // The emitted value is never used; it only gives flatMap an
                                // Observable to return.
                                return Observable.just("complete");
                            }).subscribe()
            );
        }
    }

    private static void trustAllHosts() {
        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new java.security.cert.X509Certificate[] {};
            }

            public void checkClientTrusted(
                    java.security.cert.X509Certificate[] chain,
                    String authType) throws CertificateException {
                Log.e("trustAllHosts", "checkClientTrusted");
            }

            public void checkServerTrusted(
                    java.security.cert.X509Certificate[] chain,
                    String authType) throws CertificateException {
                Log.e("trustAllHosts", "checkServerTrusted");
            }
        } };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing first makes the hub's list mirror targetList exactly, with isAuth taken from
     * getRemoteAuth, instead of merging with older entries.
     */
    private void onLocalSuccess() {
        panguEntity.getPanguSubDevices().clear();
        for (DeviceEntity entity : targetList){
            PanguSubDeviceBean bean = new PanguSubDeviceBean();
            bean.devId = entity.getDid();
            bean.isAuth = getRemoteAuth(entity);
            panguEntity.getPanguSubDevices().add(bean);
        }

        // When offline, the hub is only saved locally. When online, its properties are uploaded
        // first and the save depends on the upload result.
        if (isOffLine()){
            // The save runs on io and its result is observed on the main thread, so the listener's
            // onSuccess arrives on the main thread even though this method started on io.
            addDispose(
                    DeviceRepository.getInstance()
                    .createOrUpdate(panguEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> super.onSuccess())
            );
        }else {
            // The upload sends the hub with its sub-device list already rebuilt.
            new PropertyUploadManager().startUpload(panguEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 更新属性成功");
                    // PanguAddDeviceByHttpManager.super is needed inside the anonymous listener to
                    // reach the manager's own onSuccess rather than the UploadListener method.
                    addDispose(
                            DeviceRepository.getInstance()
                                    .createOrUpdate(panguEntity)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(entity -> PanguAddDeviceByHttpManager.super.onSuccess())
                    );
                }

                @Override
                public void onFail(String error, String message) {
                    Log.e(TAG, "onFail: 更新属性失败" + message);
                    // On upload failure the list is cleared again before saving, so the stored hub
                    // lists no sub-devices and then the failure is passed on.
                    panguEntity.getPanguSubDevices().clear();
                    addDispose(
                            DeviceRepository.getInstance()
                                    .createOrUpdate(panguEntity)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(entity -> PanguAddDeviceByHttpManager.super.onFail(error, message))
                    );
                }
            });
        }
    }

}
