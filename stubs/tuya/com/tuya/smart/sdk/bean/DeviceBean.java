/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.sdk.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** A device the cloud holds in a home: ids, mesh address and its last data points (public fields, as the SDK has them). */
public class DeviceBean {
    public String devId;
    public String name;
    public String productId;
    public String parentId;
    public String nodeId;
    public String mac;
    public String meshId;
    public String uuid;
    public String category;
    public String iconUrl;
    public String timezoneId;
    public String localKey;
    public Boolean isOnline = false;
    public boolean cloudOnline;
    public boolean localOnline;
    public long homeId;
    public long roomId;
    public int homeDisplayOrder;
    public long time;
    public ProductBean productBean;
    public Map<String, Object> dps = new LinkedHashMap<>();

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isCloudOnline() {
        return cloudOnline;
    }

    public void setCloudOnline(boolean cloudOnline) {
        this.cloudOnline = cloudOnline;
    }

    public boolean isLocalOnline() {
        return localOnline;
    }

    public void setLocalOnline(boolean localOnline) {
        this.localOnline = localOnline;
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getHomeDisplayOrder() {
        return homeDisplayOrder;
    }

    public void setHomeDisplayOrder(int homeDisplayOrder) {
        this.homeDisplayOrder = homeDisplayOrder;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ProductBean getProductBean() {
        return productBean;
    }

    public void setProductBean(ProductBean productBean) {
        this.productBean = productBean;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    /** A node of a Bluetooth (SIG) mesh network. */
    public boolean isSigMesh() {
        return meshId != null && nodeId != null;
    }

    /** A device on Wi-Fi (no mesh node id). */
    public boolean isWifiDevice() {
        return nodeId == null;
    }

    /** A Wi-Fi gateway that serves a SIG mesh. */
    public boolean isSigMeshWifi() {
        return nodeId == null && meshId != null;
    }

    /** This cloud holds SIG mesh only; no device is of the older Bluetooth mesh kind. */
    public boolean isBleMesh() {
        return false;
    }

    /**
     * Like the two flags below, this gives a fixed false in this stub, unlike the SDK, which works
     * the flag out from the device's own data.
     */
    public boolean isBleMeshWifi() {
        return false;
    }

    public boolean isBlueMesh() {
        return false;
    }

    public boolean isBlueMeshWifi() {
        return false;
    }

}
