/*
 * Holds one group's stored settings: its ids, name, icon, owning room id and uid, lists of scene,
 * timer and schedule ids with per-item device states, and a UI state bean for list display. It is
 * a plain mutable bean, and getName is the only accessor that does more than read or write a
 * field: it localizes the stored name when the app's language check reports Chinese. The lists are
 * shared by reference: getters hand out the live list, and setters swap in the caller's list, null
 * included.
 */
package com.galnorex.mesh.roomdb.entitys;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.utils.LUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupEntity implements Serializable {
    /**
     * Public and unmanaged by any accessor, so callers read and write it directly; it starts at 0.
     */
    public int dbId;
    /**
     * -1 marks a group that has no gid assigned yet; roomId and uid below use the same default.
     */
    private int gid = -1;
    private String name = "";
    private String icon = "Mix";
    private int roomId = -1;
    /**
     * Each id list starts empty rather than null, so callers can add to it right away unless a
     * setter has replaced it with null.
     */
    private List<Integer> sceneId = new ArrayList<>();
    /**
     * Unlike the lists, sceneMsg and meshPwd start as null.
     */
    private String sceneMsg;
    /**
     * Java serialization writes these lists and groupState along with the entity, so their
     * elements must be serializable too.
     */
    private List<SceneItemState> sceneItemStates = new ArrayList<>();
    private List<Integer> timerId = new ArrayList<>();
    private List<TimerItemState> timerItems = new ArrayList<>();
    private List<Integer> scheduleId = new ArrayList<>();

    private String meshPwd;

    private int heartbeat;

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    /**
     * Returns the stored list itself, so changes made by the caller land in this entity.
     */
    public List<TimerItemState> getTimerItems() {
        return timerItems;
    }

    public void setTimerItems(List<TimerItemState> timerItems) {
        this.timerItems = timerItems;
    }

    public List<ScheduleItemState> getScheduleItems() {
        return scheduleItems;
    }

    /**
     * Declared after its getter, which makes no difference because instance fields are set before
     * any method can run.
     */
    private List<ScheduleItemState> scheduleItems = new ArrayList<>();

    public void setScheduleItems(List<ScheduleItemState> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }
    private int uid = -1;
    /**
     * Each entity gets its own UI bean, which is serialized with the rest unless the field is
     * replaced.
     */
    private LargeListItemUiBean groupState = new LargeListItemUiBean();; // 用来在gvp列表上显示信息

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    /**
     * Calls App.get() on every read, so the application object must already exist; in Chinese the
     * stored name goes through LUtils.getCnGroupName, otherwise it comes back unchanged.
     */
    public String getName() {

        if (LUtils.isZh(App.get().getApplicationContext())) {
            return LUtils.getCnGroupName(name);
        }
        return name;
    }

    /**
     * Stores the raw name with no localization, so after setName("x") a Chinese-locale getName may
     * not return "x".
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public List<Integer> getSceneId() {
        return sceneId;
    }

    public void setSceneId(List<Integer> sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneMsg() {
        return sceneMsg;
    }

    public void setSceneMsg(String sceneMsg) {
        this.sceneMsg = sceneMsg;
    }

    public List<Integer> getTimerId() {
        return timerId;
    }

    public void setTimerId(List<Integer> timerId) {
        this.timerId = timerId;
    }

    public List<Integer> getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(List<Integer> scheduleId) {
        this.scheduleId = scheduleId;
    }
    public List<SceneItemState> getSceneItemStates() {
        return sceneItemStates;
    }

    public void setSceneItemStates(List<SceneItemState> sceneItemStates) {
        this.sceneItemStates = sceneItemStates;
    }

    public int getUid() {
        return uid;
    }

    public String getMeshPwd() {
        return meshPwd;
    }

    public void setMeshPwd(String meshPwd) {
        this.meshPwd = meshPwd;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public LargeListItemUiBean getGroupState() {
        return groupState;
    }

    public void setGroupState(LargeListItemUiBean groupState) {
        this.groupState = groupState;
    }
}
