/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.galnorex.mesh.net.ServerSettings;
import com.tuya.sdk.user.bean.StorageSign;
import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named cloud APIs the app calls directly. Each one acts on the store with the posted data;
 * an API this cloud does not know is refused.
 */
public final class TuyaRequest {

    static final String API_MESH_JOIN = "tuya.m.device.ble.mesh.join";
    static final String API_MESH_LEAVE = "tuya.m.device.ble.mesh.leave";
    static final String API_RELATION_UPDATE = "tuya.m.device.relation.update";
    static final String API_SUB_UNBIND = "tuya.m.device.sub.unbind";
    static final String API_PROPERTY_SAVE = "s.m.dev.property.save";
    static final String API_PROPERTY_GET = "s.m.dev.property.get";
    static final String API_GROUP_ICON = "tuya.m.device.group.icon.update";
    static final String API_UPLOAD_SIGN = "tuya.m.storage.upload.sign";

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaRequest() {
    }

    /** Runs the API with the posted data; the answer is converted to the class asked for. */
    public <T> void requestWithApiName(String apiName, String version, Map<String, Object> postData, Class<T> cls,
                                       ITuyaDataCallback<T> callback) {
        // The version argument is not used here. The real SDK sends the API name and version with
        // the posted data to the cloud, then converts the reply. This stub answers only the API
        // names listed above, from the in-memory store of this process.
        CloudStore.call(callback, () -> convert(handle(apiName, postData == null ? new LinkedHashMap<>() : postData), cls),
                r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    Object handle(String api, Map<String, Object> data) throws CloudException {
        switch (api == null ? "" : api) {
            case API_MESH_JOIN:
                return joinMesh(data);
            case API_MESH_LEAVE:
                store.removeDevice(store.device(text(data, "devId")));
                return Boolean.TRUE;
            case API_RELATION_UPDATE:
                return relate(data);
            case API_SUB_UNBIND: {
                DeviceBean device = store.device(text(data, "devId"));
                device.setParentId(null);
                return Boolean.TRUE;
            }
            case API_PROPERTY_SAVE: {
                store.requireSession();
                String code = text(data, "code");
                store.properties.computeIfAbsent(propertyKey(data), k -> new LinkedHashMap<>()).put(code, data.get("value"));
                return Boolean.TRUE;
            }
            case API_PROPERTY_GET: {
                store.requireSession();
                Map<String, Object> saved = store.properties.get(propertyKey(data));
                return saved == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(saved);
            }
            case API_GROUP_ICON: {
                GroupBean group = store.group(Long.parseLong(text(data, "groupId")));
                group.setIconUrl(text(data, "icon"));
                return Boolean.TRUE;
            }
            case API_UPLOAD_SIGN:
                store.requireSession();
                return uploadSign(text(data, "uploadFileName"));
            default:
                throw new CloudException("API_NOT_FOUND", "Unknown API " + api);
        }
    }

    /** Adds a mesh node to the mesh's home as a device (or finds it again by its MAC); answers its devId. */
    private Object joinMesh(Map<String, Object> data) throws CloudException {
        SigMeshBean mesh = store.mesh(text(data, "meshId"));
        HomeBean home = store.home(mesh.getHomeId());
        String nodeId = text(data, "nodeId");
        String mac = String.valueOf(data.get("mac"));
        DeviceBean device = null;
        for (DeviceBean d : home.getDeviceList()) {
            if (mesh.getMeshId().equals(d.getMeshId()) && mac.equalsIgnoreCase(d.getMac())) {
                device = d;
            }
        }
        if (device == null) {
            device = new DeviceBean();
            device.setDevId("vdev" + store.newId());
            device.setHomeId(home.getHomeId());
            device.setMeshId(mesh.getMeshId());
            device.setMac(mac);
            device.setName("");
            home.getDeviceList().add(device);
            store.devices.put(device.getDevId(), device);
        }
        device.setNodeId(nodeId);
        device.setUuid(String.valueOf(data.get("uuid")));
        device.setProductId(String.valueOf(data.get("productKey")));
        device.setLocalKey(String.valueOf(data.get("devKey")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("devId", device.getDevId());
        answer.put("nodeId", nodeId);
        return answer;
    }

    /**
     * A PUT target for the file on the loopback file store (stubs/vendor-server, at the address of
     * the setting vendor.server.http), under a new name; endUri and cloudkey are the stored file's
     * address. Without that setting this cloud has no file storage.
     */
    private Object uploadSign(String fileName) throws CloudException {
        String server = System.getProperty(ServerSettings.PROPERTY + "http");
        if (server == null || server.isEmpty()) {
            throw new CloudException("STORAGE_UNAVAILABLE", "This cloud has no file storage");
        }
        StorageSign sign = new StorageSign();
        sign.setUrl(server.replaceAll("/+$", "") + "/private/" + store.newId() + "_" + fileName);
        String type = URLConnection.guessContentTypeFromName(fileName);
        sign.getHeaders().put("Content-Type", type == null ? "application/octet-stream" : type);
        sign.setEndUri(sign.getUrl());
        sign.setCloudkey(sign.getUrl());
        return sign;
    }

    /** Makes the listed nodes of the source mesh children of the gateway. */
    private Object relate(Map<String, Object> data) throws CloudException {
        DeviceBean gateway = store.device(text(data, "gwId"));
        String sourceMeshId = text(data, "sourceMeshId");
        List<String> nodeIds = new ArrayList<>();
        Object raw = data.get("nodeIds");
        if (raw instanceof Object[]) {
            for (Object o : (Object[]) raw) {
                nodeIds.add(String.valueOf(o));
            }
        } else if (raw instanceof Collection) {
            for (Object o : (Collection<?>) raw) {
                nodeIds.add(String.valueOf(o));
            }
        } else if (raw != null) {
            nodeIds.addAll(Arrays.asList(String.valueOf(raw).split(",")));
        }
        for (String nodeId : nodeIds) {
            DeviceBean node = store.meshNode(sourceMeshId, nodeId.trim());
            node.setParentId(gateway.getDevId());
            node.setIsOnline(gateway.getIsOnline());
            node.setCloudOnline(gateway.isCloudOnline());
        }
        return Boolean.TRUE;
    }

    private static String propertyKey(Map<String, Object> data) throws CloudException {
        return String.valueOf(data.get("bizType")) + ":" + text(data, "devId");
    }

    private static String text(Map<String, Object> data, String name) throws CloudException {
        Object value = data.get(name);
        if (value == null) {
            throw new CloudException(CloudStore.E_PARAM, "Missing parameter " + name);
        }
        return String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object result, Class<T> cls) {
        if (result == null || cls == null) {
            return (T) result;
        }
        if (cls.isInstance(result)) {
            return (T) result;
        }
        if (cls == String.class) {
            return (T) JSON.toJSONString(result);
        }
        return JSON.parseObject(JSON.toJSONString(result), cls);
    }
}
