/*
 * Builds lists of SceneTask objects that program a timed schedule into mesh devices, one task per
 * matched device. Each public entry point stores the schedule and listener in fields, then a
 * private worker copies them and runs on a new thread, reading device, group and scene records
 * synchronously from the repositories. Stored device records are matched to the mesh's DeviceBeans
 * by node id. For each match a dps map is built and extended with key "100", a 9-byte hex header
 * carrying the trigger time, schedule id and target. Results reach the listener's onResult on the
 * worker thread, not on the caller's thread.
 */
package com.galnorex.mesh.managers.manager;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.managers.manager.dps.ScheduleDps;
import com.galnorex.mesh.managers.manager.dps.ScheduleGroupDps;
import com.galnorex.mesh.managers.manager.listener.TaskListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScheduleTaskManager extends BaseTaskManager {
    /**
     * Prefixes the console message printed when the group worker finds no matching mesh group.
     */
    private final String TAG = this.getClass().getSimpleName() + ": ";
    /**
     * The allDps builder supplies per-device maps for device and scene schedules; allGroupDps
     * supplies the maps for group schedules.
     */
    private ScheduleDps allDps;
    private ScheduleGroupDps allGroupDps;
    /**
     * Set by each public entry point just before its worker starts; the workers read it only
     * through their final copies.
     */
    private ScheduleEntity scheduleEntity;
    private TaskListener listener;
    private List<DeviceBean> currentMeshDeviceBeans;
    List<GroupBean> currentMeshGroupBeans;

    /**
     * The mesh's device and group lists are read from the HomeBean once here and used by every
     * later call.
     */
    public ScheduleTaskManager(HomeBean currentMesh) {
        allDps = new ScheduleDps();
        allGroupDps = new ScheduleGroupDps();
        currentMeshDeviceBeans = currentMesh.getDeviceList();
        currentMeshGroupBeans = currentMesh.getGroupList();

    }

    /**
     * Builds tasks for devices bound to the schedule directly; returns at once and delivers the
     * list later through listener.onResult.
     */
    public void getCloudSceneTaskListWithDevices(ScheduleEntity scheduleEntity,
                                                 TaskListener listener) {
        // Each worker copies these fields before its thread starts, so a later call does not
        // change the schedule and listener it uses.
        this.scheduleEntity = scheduleEntity;
        this.listener = listener;
        processSceneTaskListWithDevices(currentMeshDeviceBeans);
    }

    /**
     * Builds tasks for the members of the group bound to the schedule, delivered asynchronously
     * like the device variant.
     */
    public void getCloudSceneTaskListWithGroup(
            ScheduleEntity scheduleEntity,
            TaskListener listener) {
        this.scheduleEntity = scheduleEntity;
        this.listener = listener;
        processSceneTaskListWithGroup(currentMeshGroupBeans, currentMeshDeviceBeans);
    }

    /**
     * Builds tasks from the scene bound to the schedule, using each device's saved scene state or,
     * failing that, the state of a group bound to the scene.
     */
    public void getCloudSceneTaskListWithScene(
            ScheduleEntity scheduleEntity,
            TaskListener listener) {
        this.scheduleEntity = scheduleEntity;
        this.listener = listener;
        processSceneTaskListWithScene(currentMeshGroupBeans, currentMeshDeviceBeans);
    }


    /**
     * On off lum cct / Device type scene task
     */
    private void processSceneTaskListWithDevices(List<DeviceBean> currentMeshDeviceBeans) {
        final ScheduleEntity scheduleEntity = this.scheduleEntity;
        final TaskListener listener = this.listener;
        new Thread(() -> {
            ArrayList<SceneTask> tasks = new ArrayList<>();
            // Every stored device is scanned, and a device is kept once per entry in its schedule
            // id list equal to the schedule's sid, so an id listed twice yields two tasks.
            List<DeviceEntity> deviceEntities = DeviceRepository.getInstance().getAllSynchronized();
            List<DeviceEntity> tempDeviceEntities = new ArrayList<>();
            for (DeviceEntity deviceEntity : deviceEntities) {
                for (Integer sceneId : deviceEntity.getScheduleId()) {
                    if (sceneId == scheduleEntity.getSid()) {
                        tempDeviceEntities.add(deviceEntity);
                    }
                }
            }
            for (DeviceEntity deviceEntity : tempDeviceEntities) {
                for (DeviceBean deviceBean : currentMeshDeviceBeans) {
                    // The node id derived from the stored device id is compared with the bean's
                    // node id in upper case; a stored device with no matching bean in the mesh
                    // gives no task, and each matching bean gives one.
                    if (LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()).equals(deviceBean.getNodeId().toUpperCase())) {
                        HashMap<String, Object> dps = allDps.getDps(scheduleEntity.getSid(), deviceEntity);
                        // Header layout: command, target type, HH, mm, ss, two schedule id bytes,
                        // two target bytes; for a device target the last two stay 0, so a schedule
                        // at 07:30:00 starts with bytes 3, 0, 7, 30, 0.
                        byte[] timesBytes = new byte[9];
                        byte[] sidBytes = BinaryUtils.int2BytesByLH(scheduleEntity.getSid());
                        timesBytes[0] = 3; //定时命令
                        timesBytes[1] = 0;    //对象类型 0-设备 1-Group 2-Scene
                        // The & 0xff mask keeps only the low 8 bits, so normal values 0 to 23 and
                        // 0 to 59 pass unchanged.
                        timesBytes[2] = (byte) (scheduleEntity.getStartHour() & 0xff);    //触发时间 HH
                        timesBytes[3] = (byte) (scheduleEntity.getStartMinute() & 0xff);    //触发时间 mm
                        timesBytes[4] = (byte) (scheduleEntity.getStartSecond() & 0xff);    //触发时间 ss
                        // Only the first two bytes returned by int2BytesByLH are carried, so the
                        // header holds two bytes of the schedule id.
                        timesBytes[5] = sidBytes[0];
                        timesBytes[6] = sidBytes[1];    //Schedule ID
                        timesBytes[7] = 0;
                        timesBytes[8] = 0;   //对象
                        // The header sits under key "100" next to whatever keys the dps builder
                        // already put in the map.
                        dps.put("100", BinaryUtils.bytesToHexString(timesBytes));

                        // getTaskByDeviceID turns the matched bean's device id and the dps map
                        // into a SceneTask.
                        SceneTask task = getTaskByDeviceID(deviceBean.getDevId(), dps);
                        tasks.add(task);
                    }
                }
            }
            // Called once on the worker thread, with an empty list when nothing matched.
            listener.onResult(tasks);
        }).start();
    }

    /**
     * On off lum cct / Group type scene task
     */
    private void processSceneTaskListWithGroup(List<GroupBean> currentMeshGroupBeans, List<DeviceBean> currentMeshDeviceBeans) {
        final ScheduleEntity scheduleEntity = this.scheduleEntity;
        final TaskListener listener = this.listener;
        new Thread(() -> {
            ArrayList<SceneTask> tasks = new ArrayList<>();
            // Only the first group record returned for this schedule is used; an empty result, or
            // a mesh without groups, ends with an empty list.
            List<GroupEntity> groupEntities = GroupRepository.getInstance().getByScheduleIdSynchronized(scheduleEntity.getSid());
            if (groupEntities.size() < 1 || currentMeshGroupBeans.size() < 1) {
                listener.onResult(tasks);
                return;
            }

            GroupBean tempGroupBean = null;
            GroupEntity groupEntity = null;
            int groupIdInMesh = groupEntities.get(0).getGid();
            // The stored group is linked to a mesh GroupBean by name only, with no break, so if
            // several beans share the name the last one is kept; groupEntity is set only together
            // with tempGroupBean.
            for (GroupBean groupBean : currentMeshGroupBeans) {
                if (groupBean.getName().equals(groupEntities.get(0).getName())) {
                    groupEntity = groupEntities.get(0);
                    tempGroupBean = groupBean;
                }
            }

            if (tempGroupBean == null) {
                // Logs to standard output and still answers the listener, so the caller gets an
                // empty list rather than no reply.
                System.out.println(TAG + "创建Group类型的SceneTaskList 失败： tempGroupBean == null");
                listener.onResult(tasks);
                return;
            }
            List<DeviceEntity> deviceEntities = DeviceRepository.getInstance().getAllSynchronized();
            ArrayList<DeviceEntity> tempDeviceEntities = new ArrayList<>();
            // Members are the devices whose group id list contains the stored group's gid.
            for (DeviceEntity deviceEntity : deviceEntities) {
                for (Integer groupId : deviceEntity.getGroupIds()) {
                    if (groupId == groupIdInMesh) {
                        tempDeviceEntities.add(deviceEntity);
                    }
                }
            }
            for (DeviceEntity deviceEntity : tempDeviceEntities) {
                for (DeviceBean deviceBean : currentMeshDeviceBeans) {
                    if (LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()).equals(deviceBean.getNodeId().toUpperCase())) {
                        // allGroupDps gets the current device together with the whole member list
                        // and the stored group.
                        HashMap<String, Object> dps = allGroupDps.getDps(scheduleEntity.getSid(), groupEntity, deviceEntity,tempDeviceEntities);

                        byte[] timesBytes = new byte[9];
                        byte[] sidBytes = BinaryUtils.int2BytesByLH(scheduleEntity.getSid());
                        // The target bytes carry the gid of the stored group record, not a value
                        // from the matched GroupBean.
                        byte[] deviceIdBytes = BinaryUtils.int2BytesByLH(groupIdInMesh);
                        timesBytes[0] = 3; //定时命令
                        // Type 1 marks a group target; the other bytes follow the device layout.
                        timesBytes[1] = 1;    //对象类型 0-设备 1-Group 2-Scene
                        timesBytes[2] = (byte) (scheduleEntity.getStartHour() & 0xff);    //触发时间 HH
                        timesBytes[3] = (byte) (scheduleEntity.getStartMinute() & 0xff);    //触发时间 mm
                        timesBytes[4] = (byte) (scheduleEntity.getStartSecond() & 0xff);    //触发时间 ss
                        timesBytes[5] = sidBytes[0];
                        timesBytes[6] = sidBytes[1];    //Schedule ID
                        timesBytes[7] = deviceIdBytes[0];
                        timesBytes[8] = deviceIdBytes[1];   //对象
                        dps.put("100", BinaryUtils.bytesToHexString(timesBytes));

                        SceneTask task = getTaskByDeviceID(deviceBean.getDevId(), dps);
                        tasks.add(task);
                    }
                }
            }
            listener.onResult(tasks);
        }).start();
    }

    /**
     * On off lum cct / Scene type scene task
     */
    private void processSceneTaskListWithScene(List<GroupBean> currentMeshGroupBeans, List<DeviceBean> currentMeshDeviceBeans) {
        final ScheduleEntity scheduleEntity = this.scheduleEntity;
        final TaskListener listener = this.listener;
        new Thread(() -> {
            // Maps a device's did, or in the fallback the group's gid, to the ScheduleItemState
            // derived from its scene item, so each device's dps follow the state saved for the
            // scene.
            Map<Object,ScheduleItemState> scheduleItemStateMap  =new HashMap<>();
            ArrayList<SceneTask> tasks = new ArrayList<>();
            // Only the first scene record for this schedule is used; an empty result gives an
            // empty list.
            List<SceneEntity> sceneEntities = SceneRepository.getInstance().getByScheduleIdSync(scheduleEntity.getSid());
            if (sceneEntities.size() < 1) {
                listener.onResult(tasks);
                return;
            }

            SceneEntity sceneEntity = sceneEntities.get(0);
            List<DeviceEntity> deviceEntities = DeviceRepository.getInstance().getAllSynchronized();
            List<DeviceEntity> tempDeviceEntities = new ArrayList<>();
            for (DeviceEntity deviceEntity : deviceEntities) {
                // The break stops at the first scene item with the scene's sid, so each device is
                // added once and keeps the state from that first item.
                for (SceneItemState sceneItemState : deviceEntity.getSceneItemStates()) {
                    if (sceneEntities.get(0).getSid() == sceneItemState.sid) {
                        tempDeviceEntities.add(deviceEntity);
                        scheduleItemStateMap.put(deviceEntity.getDid(),
                                LUtils.getScheduleItemStateFromSceneItem(sceneItemState));
                        break;
                    }
                }
            }

            boolean isByDevice = true;
            int groupIdInMesh = 0;
            // When no device holds a direct state for the scene, the scene is resolved through the
            // first group bound to it, and all its members then share that group's single state.
            if (tempDeviceEntities.size() < 1) {
                isByDevice = false;
                List<GroupEntity> groupEntities = GroupRepository.getInstance().getBySceneIdSynchronized(sceneEntities.get(0).getSid());
                if (groupEntities.size() < 1) {
                    listener.onResult(tasks);
                    return;
                }
                GroupEntity groupEntity = groupEntities.get(0);
                groupIdInMesh = groupEntity.getGid();
                // If the group has no item for this scene, no state is stored and the null check
                // below throws for the first matched member.
                for (SceneItemState sceneItemState : groupEntity.getSceneItemStates()) {
                    if (sceneEntities.get(0).getSid() == sceneItemState.sid) {
                        scheduleItemStateMap.put(groupEntity.getGid(),
                                LUtils.getScheduleItemStateFromSceneItem(sceneItemState));
                        break;
                    }
                }
                for (DeviceEntity deviceEntity : deviceEntities) {
                    for (Integer groupId : deviceEntity.getGroupIds()) {
                        if (groupId == groupEntity.getGid()) {
                            tempDeviceEntities.add(deviceEntity);
                        }
                    }
                }
            }

            for (DeviceEntity deviceEntity : tempDeviceEntities) {
                for (DeviceBean deviceBean : currentMeshDeviceBeans) {

                    if (LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()).equals(deviceBean.getNodeId().toUpperCase())) {
                        // This empty map is replaced by getDpsByItem in both branches.
                        HashMap<String, Object> dps = new HashMap<>();
                        if (isByDevice) {
                            ScheduleItemState state = scheduleItemStateMap.get(deviceEntity.getDid());
                            // A missing state throws NullPointerException on the worker thread,
                            // ending it before onResult is called.
                            Objects.requireNonNull(state);
                            dps = allDps.getDpsByItem(state, deviceEntity);
                        } else {
                            ScheduleItemState state = scheduleItemStateMap.get(groupIdInMesh);
                            Objects.requireNonNull(state);
                            // Both branches use allDps, the device-schedule builder, not
                            // allGroupDps; only the source of the state differs.
                            dps = allDps.getDpsByItem(state, deviceEntity);
                        }

                        byte[] timesBytes = new byte[9];
                        byte[] sidBytes = BinaryUtils.int2BytesByLH(scheduleEntity.getSid());
                        // For a scene target the two object bytes carry the scene's sid, even when
                        // the devices were reached through a group.
                        byte[] deviceIdBytes = BinaryUtils.int2BytesByLH(sceneEntity.getSid());
                        timesBytes[0] = 3; //定时命令
                        // Type 2 marks a scene target.
                        timesBytes[1] = 2;    //对象类型 0-设备 1-Group 2-Scene
                        timesBytes[2] = (byte) (scheduleEntity.getStartHour() & 0xff);    //触发时间 HH
                        timesBytes[3] = (byte) (scheduleEntity.getStartMinute() & 0xff);    //触发时间 mm
                        timesBytes[4] = (byte) (scheduleEntity.getStartSecond() & 0xff);    //触发时间 ss
                        timesBytes[5] = sidBytes[0];
                        timesBytes[6] = sidBytes[1];    //Schedule ID
                        timesBytes[7] = deviceIdBytes[0];
                        timesBytes[8] = deviceIdBytes[1];   //对象
                        dps.put("100", BinaryUtils.bytesToHexString(timesBytes));

                        SceneTask task = getTaskByDeviceID(deviceBean.getDevId(), dps);
                        tasks.add(task);
                    }
                }
            }
            // Called once on the worker thread when every matched device has its task.
            listener.onResult(tasks);
        }).start();
    }

}
