/*
 * Plain mutable holder: the constructor sets defaults, and every getter and setter reads or
 * overwrites one field directly, with no validation and no copying. Because the two lists and the
 * RoomEntity are handed out by reference, code that gets one and edits it changes this bean's
 * state for every other holder of the same object.
 */
package com.galnorex.mesh.managers.manager.bean;

import au.com.nortazo.www.base.NortazoSigMeshPcc;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class RoomProcessBean {

    private long homeId;
    private String localId;
    private long cloudGroupId;
    private RoomEntity roomEntity;
    private List<DeviceBean> needUploadBeans;

    private List<DeviceEntity> roomDeviceEntities;
    private boolean isModify;

    private String pcc;

    /**
     * After construction roomEntity and both lists are new, non-null objects, so callers can add
     * devices at once; pcc is set from NortazoSigMeshPcc.getSigMeshPcc with the arguments shown.
     */
    public RoomProcessBean() {
        this.homeId = -100;
        this.localId = "DF80";
        this.cloudGroupId = 0L;
        this.roomEntity = new RoomEntity();
        this.needUploadBeans = new ArrayList<>();
        this.roomDeviceEntities = new ArrayList<>();
        this.isModify = false;
        this.pcc = NortazoSigMeshPcc.getSigMeshPcc("2","2","2");
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public long getCloudGroupId() {
        return cloudGroupId;
    }

    public void setCloudGroupId(long cloudGroupId) {
        this.cloudGroupId = cloudGroupId;
    }

    public RoomEntity getRoomEntity() {
        return roomEntity;
    }

    public void setRoomEntity(RoomEntity roomEntity) {
        this.roomEntity = roomEntity;
    }

    public List<DeviceBean> getNeedUploadBeans() {
        return needUploadBeans;
    }

    public void setNeedUploadBeans(List<DeviceBean> needUploadBeans) {
        this.needUploadBeans = needUploadBeans;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it edits the bean
     * directly.
     */
    public List<DeviceEntity> getRoomDeviceEntities() {
        return roomDeviceEntities;
    }

    /**
     * A null argument is stored as given, after which getRoomDeviceEntities returns null.
     */
    public void setRoomDeviceEntities(List<DeviceEntity> roomDeviceEntities) {
        this.roomDeviceEntities = roomDeviceEntities;
    }

    public String getPcc() {
        return pcc;
    }

    public void setPcc(String pcc) {
        this.pcc = pcc;
    }

    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    /**
     * Nested entities and lists are rendered through their own toString, so output grows with the
     * devices held; a null field prints as null rather than throwing.
     */
    @Override
    public String toString() {
        return "RoomProcessBean{" +
                "homeId=" + homeId +
                ", localId='" + localId + '\'' +
                ", cloudGroupId=" + cloudGroupId +
                ", roomEntity=" + roomEntity +
                ", needUploadBeans=" + needUploadBeans +
                ", roomDeviceEntities=" + roomDeviceEntities +
                ", isModify=" + isModify +
                ", pcc='" + pcc + '\'' +
                '}';
    }

}
