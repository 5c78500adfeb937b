/*
 * Builds the SceneTask list for one local scene, either per device (Standard) or per group, on a
 * new thread, and delivers it through TaskListener.onResult on that thread. The constructor keeps
 * the home's cloud device and group lists. Each get call stores the scene and listener in fields,
 * then reads the synchronized local devices and matches them to cloud devices by uppercased node
 * id. For each match it builds the dps map with SceneDps or SceneGroupDps, stores a 7-byte hex
 * record under key "100" and wraps the map with getTaskByDeviceID. Overlapping calls on one
 * instance share sceneEntity and listener.
 */
package com.galnorex.mesh.managers.manager;

import android.util.Log;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.SceneTypeProvider;
import com.galnorex.mesh.managers.manager.dps.SceneDps;
import com.galnorex.mesh.managers.manager.dps.SceneGroupDps;
import com.galnorex.mesh.managers.manager.listener.TaskListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneTaskManager extends BaseTaskManager {
    private final String TAG = this.getClass().getSimpleName() + ": ";

    // Group相关参数
    List<GroupBean> currentMeshGroupBeans;

    private List<DeviceBean> currentMeshDeviceBeans;
    private TaskListener listener;

    private SceneEntity sceneEntity;

    private SceneDps allDps = new SceneDps();
    private SceneGroupDps allGroupDps = new SceneGroupDps();

    /**
     * Keeps the lists as the HomeBean returns them at construction; no method here fetches them
     * again.
     */
    public SceneTaskManager(HomeBean mCurrentHomeBean) {
        currentMeshDeviceBeans = mCurrentHomeBean.getDeviceList();
        currentMeshGroupBeans = mCurrentHomeBean.getGroupList();
    }

    public void getCloudSceneTaskListWithDevices(SceneEntity sceneEntity, TaskListener listener) {
        this.sceneEntity = sceneEntity;
        this.listener = listener;
        processSceneTaskListWithDevices(currentMeshDeviceBeans);
    }

    public void getCloudSceneTaskListWithGroup(SceneEntity sceneEntity, TaskListener listener) {
        this.sceneEntity = sceneEntity;
        this.listener = listener;
        processSceneTaskListWithGroup(currentMeshGroupBeans, currentMeshDeviceBeans);
    }

    /**
     * 设置Standard Device类型模式场景
     *
     * @param currentMeshDeviceBeans 云端当前mesh下的设备
     */
    private void processSceneTaskListWithDevices(List<DeviceBean> currentMeshDeviceBeans) {
        new Thread(() -> {
            // 最终将它作为任务执行返回
            ArrayList<SceneTask> sceneTaskList = new ArrayList<>();

            List<DeviceEntity> allSynchronizedDevices = DeviceRepository.getInstance()
                    .getAllSynchronized();
            // 该场景包含的设备列表
            List<DeviceEntity> temptDevicesInSpecializedScene = new ArrayList<>();

            // A device is added once for each entry in its sceneId list equal to the sid, so a
            // repeated entry adds it twice and yields a duplicate task.
            for (DeviceEntity deviceEntity : allSynchronizedDevices) {
                for (Integer index : deviceEntity.getSceneId()) {
                    if (index == sceneEntity.getSid()) {
                        temptDevicesInSpecializedScene.add(deviceEntity);
                    }
                }
            }

            int sceneIconIndex = new SceneTypeProvider().providerIconIndexByIconStr(sceneEntity.getIcon());

            // 遍历temptDevicesInSpecializedScene在cloudMeshList 找到nodeID相同的设备
            for (DeviceEntity tempDeviceEntity : temptDevicesInSpecializedScene) {
                // Each cloud device whose uppercased node id equals the id derived from the local
                // did yields one task; local devices without a cloud match yield none.
                for (DeviceBean tempMeshDevice : currentMeshDeviceBeans) {
                    if (LUtils.getNodeIdWithDeviceId(tempDeviceEntity.getDid())
                            .equals(tempMeshDevice.getNodeId()
                                    .toUpperCase())) {
                        // 创建单个配置需要的kastaDps
                        HashMap<String, Object> mNortazoDps = allDps.getDps(sceneEntity.getSid(), tempDeviceEntity);
                        Log.e("获取Device Task", mNortazoDps.toString());

                        // Only the first two bytes returned by int2BytesByLH for the sid are kept,
                        // and the 7 bytes become a 14-character hex string under "100", replacing
                        // any value getDps put there; icon index 2, for example, puts 03 in the
                        // last byte.
                        byte[] saveTempBytes = new byte[7];
                        byte[] sceneIdBytes = BinaryUtils.int2BytesByLH(sceneEntity.getSid());
                        saveTempBytes[0] = 0x01; // type 1
                        saveTempBytes[1] = 0x00; // subType
                        saveTempBytes[2] = sceneIdBytes[0]; // 场景ID
                        saveTempBytes[3] = sceneIdBytes[1]; // 场景ID
                        saveTempBytes[4] = 0x00; // 组ID（Standard为0）
                        saveTempBytes[5] = 0x00; // 组ID（Standard为0）
                        saveTempBytes[6] = (byte) (sceneIconIndex + 1); // 图标
                        mNortazoDps.put("100", BinaryUtils.bytesToHexString(saveTempBytes));

                        sceneTaskList.add(getTaskByDeviceID(tempMeshDevice.getDevId(), mNortazoDps));
                    }
                }
            }
            // Delivered on this worker thread, possibly as an empty list.
            listener.onResult(sceneTaskList);
        }).start();
    }

    private void processSceneTaskListWithGroup(List<GroupBean> currentMeshGroupBeans, List<DeviceBean> currentMeshDeviceBeans) {
        new Thread(() -> {
            // 最终将它作为任务执行返回
            ArrayList<SceneTask> sceneTaskList = new ArrayList<>();

            // step 1  获取目标Group
            // 遍历所有符合条件：但只取数组第一个（sid和did应该只会出现一次符合情况，不应该存在数组长度大与1）
            List<GroupEntity> specializedGroupEntities = GroupRepository.getInstance()
                    .getBySceneIdSynchronized(sceneEntity.getSid());

            // 情况1：本地没查到 特定场景对应的组，或云端当前mesh下没有组
            if (specializedGroupEntities.size() < 1 || currentMeshGroupBeans.size() < 1) {
                // 返回空的任务列表
                listener.onResult(sceneTaskList);
                return;
            }
            // 本地组ID，用于方便设备数据查询
            int groupID = specializedGroupEntities.get(0)
                    .getGid();

            // Both stay null unless a cloud group's name equals the local group's name.
            GroupBean tempGroupBean = null;
            GroupEntity tempGroupEntity = null;

            // step 2 取得特定GroupKey的实例
            // 根据组名称定位云端的特定Group
            for (GroupBean tempCloudGroupInfo : currentMeshGroupBeans) {
                // Matching is by name, not by id, and with no break the last cloud group with that
                // name wins.
                if (tempCloudGroupInfo.getName()
                        .equals(specializedGroupEntities.get(0)
                                .getName())) {
                    tempGroupEntity = specializedGroupEntities.get(0);
                    tempGroupBean = tempCloudGroupInfo;
                }
            }

            // step 3 获取目标Group中的所有设备keys
            // 情况2：云端当前mesh下没查到 特定场景对应的服务器中的组
            if (tempGroupBean == null) {
                System.out.println(TAG + "创建Group类型的SceneTaskList 失败： tempGroupBean == null");
                listener.onResult(sceneTaskList);
                return;
            }

            // 获取当前Group关联的设备列表
            List<DeviceEntity> tempDevices = DeviceRepository.getInstance()
                    .getAllSynchronized();
            // 创建组中目标设备的List
            ArrayList<DeviceEntity> groupDevices = new ArrayList<>();
            // Membership comes from each device's groupIds, compared with the gid of the first
            // group entity found for the scene; a repeated id in groupIds adds the device twice.
            for (DeviceEntity deviceEntity : tempDevices) {
                for (Integer group : deviceEntity.getGroupIds()) {
                    if (group == groupID) {
                        groupDevices.add(deviceEntity);
                    }
                }
            }

            int sceneIconIndex = new SceneTypeProvider().providerIconIndexByIconStr(sceneEntity.getIcon());

            for (DeviceEntity tempDeviceEntity : groupDevices) {
                for (DeviceBean tempMeshDevice : currentMeshDeviceBeans) {
                    if (LUtils.getNodeIdWithDeviceId(tempDeviceEntity.getDid())
                            .equals(tempMeshDevice.getNodeId()
                                    .toUpperCase())) {
                        // 创建单个配置需要的kastaDps （SceneGroup）
                        HashMap<String, Object> mNortazoDps = allGroupDps.getDps(sceneEntity.getSid(), tempGroupEntity, tempDeviceEntity, groupDevices);

                        // getDps gets the whole group device list along with the current device.
                        Log.e("获取Group Task", mNortazoDps.toString());

                        // Same 7-byte layout as the Standard path, but with subType 1 and bytes
                        // 4-5 holding the first two bytes of int2BytesByLH for the local group id.
                        byte[] saveTempBytes = new byte[7];
                        byte[] sceneIdBytes = BinaryUtils.int2BytesByLH(sceneEntity.getSid());
                        byte[] groupBytes = BinaryUtils.int2BytesByLH(groupID);
                        saveTempBytes[0] = 0x01; // type 1
                        saveTempBytes[1] = 0x01; // subType
                        saveTempBytes[2] = sceneIdBytes[0];
                        saveTempBytes[3] = sceneIdBytes[1];
                        saveTempBytes[4] = groupBytes[0];
                        saveTempBytes[5] = groupBytes[1];
                        saveTempBytes[6] = (byte) (sceneIconIndex + 1); // 图标
                        mNortazoDps.put("100", BinaryUtils.bytesToHexString(saveTempBytes));
                        sceneTaskList.add(getTaskByDeviceID(tempMeshDevice.getDevId(), mNortazoDps));
                    }
                }
            }
            // One task per group device that matched a cloud device, delivered on this worker
            // thread.
            listener.onResult(sceneTaskList);
        }).start();
    }
}
