/*
 * Moves devices onto the current hub gateway, one mesh at a time. It groups the home's devices by
 * mesh id, leaving out Wi-Fi gateways, devices with no parent and devices already under the
 * gateway. It then sends one relation-update request per group through the Tuya request API, and
 * each success callback starts the next group, so requests never overlap. The first failure stops
 * the chain and reports onFail; when no groups remain, the listener gets onSuccess. State shared
 * across these steps is homeBean, listener, meshDiffDevices and the static
 * NortazoManager.gatewayBean, which each sent group reassigns.
 */
package com.galnorex.mesh.managers.common;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.interfaces.SubordinationListener;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubordinationManager {
    private final String TAG = getClass().getSimpleName()+": ";
    /**
     * Keyed by mesh id. A key is removed when its group is taken for sending, so a run
     * that stops on an error leaves the remaining groups here, and a later start adds new devices
     * to them.
     */
    Map<String, List<DeviceBean>> meshDiffDevices = new HashMap<>();
    /**
     * Replaced by each start call; it gets onFail at the first failed request or onSuccess once no
     * groups remain, and is skipped when null.
     */
    private SubordinationListener listener;

    /**
     * Source of the devices to group and the input to LUtils.getLeastGateway; set by the caller or
     * by the fetched home detail before start runs.
     */
    private HomeBean homeBean;

    /**
     * 自己获取最新的家庭列表
     *
     * @param listener
     */
    public void startSubordination(SubordinationListener listener) {
        // Assigned before the request so the asynchronous error callback can report to it.
        this.listener = listener;
        requestHomeAllDeviceList();
    }

    /**
     * 用的缓存的家庭列表
     *
     * @param homeBean
     * @param listener
     */
    public void startSubordination(HomeBean homeBean, SubordinationListener listener) {
        this.homeBean = homeBean;
        this.listener = listener;
        start();
    }

    /**
     * 请求该Home下的所有设备
     */
    private void requestHomeAllDeviceList() {
        System.out.println(TAG + "开始请求HomeList ");
        // Asynchronous fetch of the home named by NortazoManager.homeID; grouping begins only
        // inside the success callback, after homeBean is replaced.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                System.out.println(TAG + "开始请求HomeList 成功 = " + bean.getDeviceList().size());
                homeBean = bean;
                start();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "开始请求HomeList 失败 = " + errorMsg);
                if (listener != null) {
                    listener.onFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 真正开始判断
     */
    private void start() {
        //按照MeshId划分
        processSameMeshId();
        //逐个关联不同mesh的设备
        processSubordinationAll();
    }

    /**
     * 按MeshId整理不同的mesh网络
     */
    private void processSameMeshId() {
        // Needs homeBean to be set, which both entry points do before start is called.
        for (DeviceBean bean : homeBean.getDeviceList()) {
            if (LUtils.isWifiGateway(bean)) {
                continue;
            }

            // Devices without a parent id are never placed in any group.
            if (bean.getParentId() == null) {
                continue;
            }

            // NortazoManager.gatewayBean must be non-null here. Devices already parented to it need
            // no relation update and are skipped.
            if (bean.getParentId().equals(NortazoManager.gatewayBean.getDevId())) {
                continue;
            }

            //等于空就创建，否则添加
            if (meshDiffDevices.get(bean.getMeshId()) == null) {
                // For example, devices A and B on mesh m1 and C on m2 give {m1: [A, B], m2: [C]}.
                // A device id already in its group is not added twice, so devices left over from a
                // failed run are not duplicated on restart.
                List<DeviceBean> list = new ArrayList<>();
                list.add(bean);
                meshDiffDevices.put(bean.getMeshId(), list);
            } else if (!containsDevice(meshDiffDevices.get(bean.getMeshId()), bean.getDevId())) {
                meshDiffDevices.get(bean.getMeshId()).add(bean);
            }
        }
    }

    /**
     * Linear scan by device id; entries whose own id is null never match.
     */
    private static boolean containsDevice(List<DeviceBean> list, String devId) {
        for (DeviceBean d : list) {
            if (d.getDevId() != null && d.getDevId().equals(devId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 迭代器逐个处理不同mesh的
     */
    private void processSubordinationAll() {
        // Only the first remaining key is handled per call; the request callback calls back here
        // for the next one. HashMap iteration gives no fixed group order.
        Iterator<String> iterator = meshDiffDevices.keySet().iterator();
        if (iterator.hasNext()) {
            String meshID = iterator.next();
            System.out.println(TAG + "还有下一个");
            List<DeviceBean> group = meshDiffDevices.get(meshID);
            // The group is removed before its request is sent, so a failed group is dropped from
            // the map. A later start regroups its devices from homeBean if they still qualify.
            iterator.remove();
            requestSingle(group);
        } else {
            // Also reached when grouping found nothing, so a home with nothing to move reports
            // success without any request.
            System.out.println(TAG + "没有下一个了，成功");
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * 开始请求
     *
     * @param subordinationBeans
     */
    private void requestSingle(List<DeviceBean> subordinationBeans) {
        System.out.println(TAG + "开始关联设备 ");

        if (subordinationBeans.size() > 0 && NortazoManager.gatewayBean != null) {
            // Each group reassigns the shared static gateway, so any other reader of
            // NortazoManager.gatewayBean sees this choice. The result must be non-null because
            // getDevId is called on it next.
            NortazoManager.gatewayBean = LUtils.getLeastGateway(homeBean);
            // Node ids keep the list order, e.g. group [A, B] gives {A.nodeId, B.nodeId}.
            String[] nodeIds = new String[subordinationBeans.size()];
            for (int i = 0; i < subordinationBeans.size(); i++) {
                nodeIds[i] = subordinationBeans.get(i).getNodeId();
            }
            for (DeviceBean bean : subordinationBeans) {
                System.out.println(TAG + "关联的设备 getParentId() = " + bean.getParentId());
                System.out.println(TAG + "关联的设备 getProductId() = " + bean.getProductId());
                System.out.println(TAG + "关联的设备 getMeshId() = " + bean.getMeshId());
            }
            // devId, gwId and targetMeshId all take the gateway's device id. sourceMeshId comes
            // from the first device, and every device in a group shares that mesh id by how groups
            // are built.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("devId", NortazoManager.gatewayBean.getDevId());
            map.put("gwId", NortazoManager.gatewayBean.getDevId());
            map.put("nodeIds", nodeIds);
            map.put("sourceMeshId", subordinationBeans.get(0).getMeshId());
            map.put("targetMeshId", NortazoManager.gatewayBean.getDevId());
            // On success the chain goes on to the next group; on error it stops, leaving the
            // groups not yet taken in meshDiffDevices.
            TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiRelationUpdate, GlobalBean.VerRelationUpdate, map, String.class, new ITuyaDataCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    System.out.println(TAG + "开始关联设备 成功 result = " + result);
                    processSubordinationAll();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    System.out.println(TAG + "开始关联设备 失败 errorMessage = " + errorMessage);
                    if (listener != null) {
                        listener.onFail(errorCode, errorMessage);
                    }
                }
            });
        } else {
            // An empty group, or no gateway set, moves on at once to the next group without a
            // request.
            processSubordinationAll();
        }

    }

    /**
     * 把所有非网关设备都关联到中枢网关上面
     *
     * @param homeBean
     */
    private void requestSubordinationGateway(HomeBean homeBean) {
        // Sends every non-Wi-Fi-gateway device of the given home in a single request, without
        // grouping by mesh, and reports onSuccess directly when the home has no devices or none
        // remain after filtering.
        System.out.println(TAG + "开始关联设备 ");
        List<DeviceBean> subordinationBeans = new ArrayList<>();
        if (homeBean == null || homeBean.getDeviceList() == null || homeBean.getDeviceList().size() <= 0) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        subordinationBeans.clear();
        for (DeviceBean bean : homeBean.getDeviceList()) {
            System.out.println(TAG + "关联的设备 getParentId() = " + bean.getParentId());
            System.out.println(TAG + "关联的设备 getProductId() = " + bean.getProductId());
            //不关联网关
            if (LUtils.isWifiGateway(bean)) {
                continue;
            }
            subordinationBeans.add(bean);
        }

        if (subordinationBeans.size() > 0) {
            // The gateway is picked from the field this.homeBean, not from the parameter.
            NortazoManager.gatewayBean = LUtils.getLeastGateway(this.homeBean);

            String[] nodeIds = new String[subordinationBeans.size()];
            for (int i = 0; i < subordinationBeans.size(); i++) {
                nodeIds[i] = subordinationBeans.get(i).getNodeId();
            }

            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("devId", NortazoManager.gatewayBean.getDevId());
            map.put("gwId", NortazoManager.gatewayBean.getDevId());
            map.put("nodeIds", nodeIds);
            // The source mesh comes from NortazoManager.sigMeshBean, so that must be set before
            // this runs.
            map.put("sourceMeshId", NortazoManager.sigMeshBean.getMeshId());
            map.put("targetMeshId", NortazoManager.gatewayBean.getDevId());
            TuyaHomeSdk.getRequestInstance().requestWithApiName(GlobalBean.ApiRelationUpdate, GlobalBean.VerRelationUpdate, map, String.class, new ITuyaDataCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    System.out.println(TAG + "开始关联设备 成功 result = " + result);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    System.out.println(TAG + "开始关联设备 失败 errorMessage = " + errorMessage);
                    if (listener != null) {
                        listener.onFail(errorCode, errorMessage);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }

    }

}
