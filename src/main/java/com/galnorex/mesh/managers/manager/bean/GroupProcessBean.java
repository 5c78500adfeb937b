/*
 * Mutable holder with no logic of its own: the constructor gives every field a starting value,
 * each getter returns the stored value or reference as is, and each setter replaces it without any
 * check. State is shared by reference, so a list or GroupEntity taken from a getter and then
 * changed is what every later reader of this bean sees.
 */
package com.galnorex.mesh.managers.manager.bean;

import au.com.nortazo.www.base.NortazoSigMeshPcc;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class GroupProcessBean {

    private long homeId;
    private String localId;
    private long cloudGroupId;
    private GroupEntity groupEntity;
    private List<DeviceBean> needUploadBeans;

    private List<DeviceEntity> groupDeviceEntities;
    private boolean isModify;

    private String pcc;

    /**
     * Every reference field except pcc starts as a new non-null object, so a fresh bean's lists
     * can be appended to before any setter runs; pcc holds whatever
     * NortazoSigMeshPcc.getSigMeshPcc returns for these arguments.
     */
    public GroupProcessBean() {
        this.homeId = -100;
        this.localId = "C001";
        this.cloudGroupId = 0L;
        this.groupEntity = new GroupEntity();
        this.needUploadBeans = new ArrayList<>();
        this.groupDeviceEntities = new ArrayList<>();
        this.isModify = false;
        this.pcc = NortazoSigMeshPcc.getSigMeshPcc("1","1","1");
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

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public void setGroupEntity(GroupEntity groupEntity) {
        this.groupEntity = groupEntity;
    }

    public List<DeviceBean> getNeedUploadBeans() {
        return needUploadBeans;
    }

    /**
     * Keeps the caller's list itself, so later edits through either reference show in both;
     * passing null makes getNeedUploadBeans return null.
     */
    public void setNeedUploadBeans(List<DeviceBean> needUploadBeans) {
        this.needUploadBeans = needUploadBeans;
    }

    public List<DeviceEntity> getGroupDeviceEntities() {
        return groupDeviceEntities;
    }

    public void setGroupDeviceEntities(List<DeviceEntity> groupDeviceEntities) {
        this.groupDeviceEntities = groupDeviceEntities;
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

    /**
     * The is/set naming exposes this flag to JavaBeans-style tools as a property named modify.
     */
    public void setModify(boolean modify) {
        isModify = modify;
    }

    /**
     * String concatenation calls toString on groupEntity and both lists, so the text grows with
     * the devices held, and a field set to null prints as null instead of throwing.
     */
    @Override
    public String toString() {
        return "GroupProcessBean{" +
                "homeId=" + homeId +
                ", localId='" + localId + '\'' +
                ", cloudGroupId=" + cloudGroupId +
                ", groupEntity=" + groupEntity +
                ", needUploadBeans=" + needUploadBeans +
                ", groupDeviceEntities=" + groupDeviceEntities +
                ", isModify=" + isModify +
                ", pcc='" + pcc + '\'' +
                '}';
    }

}
