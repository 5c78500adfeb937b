/*
 * Wraps Tuya home SDK calls for Bluetooth SIG mesh groups. Membership changes, renaming and
 * dismissal go through a mesh group instance built from the group id, while creating a group and
 * sending datapoints go through a mesh device instance built from the mesh id. Each method
 * forwards to the SDK and reports through the caller's callback, falling back to onError with an
 * empty code when the SDK hands back null.
 */
package au.com.nortazo.www.group;

import android.util.Log;

import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaGroup;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

import java.util.HashMap;
import java.util.List;

public class NortazoGroupManager {
    /**
     * Eagerly created shared instance; the manager holds no other fields.
     */
    public static final NortazoGroupManager mInstance = new NortazoGroupManager();

    public static NortazoGroupManager getInstance() {
        return mInstance;
    }

    /**
     * Asks the home, by id, for devices of the given category that can be added to the group; the
     * list arrives in the callback.
     */
    public void queryGroupList(long homeId, long groupId, String category, ITuyaResultCallback<List<GroupDeviceBean>> callback) {
        TuyaHomeSdk.newHomeInstance(homeId).queryDeviceListToAddGroup(groupId, category, callback);
    }

    /**
     * meshId selects the mesh device used to create the group; secMeshId, name and category are
     * passed to it unchanged.
     */
    public void addGroup(String meshId, String secMeshId, String name, String category, IAddGroupCallback callback) {
        ITuyaBlueMeshDevice iTuyaBlueMeshDevice = TuyaHomeSdk.newSigMeshDeviceInstance(meshId);
        if (iTuyaBlueMeshDevice != null) {
            iTuyaBlueMeshDevice.addGroup(secMeshId, name, category, callback);
        } else {
            callback.onError("", "ITuyaBlueMeshDevice is null");
        }
    }

    public void addDeviceToGroup(long groupId, String meshId, IResultCallback callback) {
        ITuyaGroup iTuyaGroup = TuyaHomeSdk.newSigMeshGroupInstance(groupId);
        if (iTuyaGroup != null) {
            iTuyaGroup.addDevice(meshId, callback);
        } else {
            callback.onError("", "Group is null");
        }
    }

    /**
     * Same as the single-device addDeviceToGroup, but the group instance comes from
     * newGroupInstance rather than the SIG mesh group factory.
     */
    public void addDeviceToTYGroup(long groupId, String meshId, IResultCallback callback) {
        ITuyaGroup iTuyaGroup = TuyaHomeSdk.newGroupInstance(groupId);
        if (iTuyaGroup != null) {
            iTuyaGroup.addDevice(meshId, callback);
        } else {
            callback.onError("", "Group is null");
        }
    }

    /**
     * Overload that hands the whole id list to updateDeviceList in one call instead of adding
     * devices one at a time.
     */
    public void addDeviceToGroup(long groupId, List<String> meshIdList, IResultCallback callback) {
        ITuyaGroup iTuyaGroup = TuyaHomeSdk.newSigMeshGroupInstance(groupId);
        if (iTuyaGroup != null) {
            iTuyaGroup.updateDeviceList(meshIdList, callback);
        } else {
            callback.onError("", "Group is null");
        }
    }

    public void removeDeviceFromGroup(long groupId, String meshId, IResultCallback callback) {
        ITuyaGroup iTuyaGroup = TuyaHomeSdk.newSigMeshGroupInstance(groupId);
        if (iTuyaGroup != null) {
            iTuyaGroup.removeDevice(meshId, callback);
        } else {
            callback.onError("", "ITuyaGroup is null");
        }
    }

    public void renameGroup(long groupId, String name, IResultCallback callback) {
        ITuyaGroup iTuyaGroup = TuyaHomeSdk.newSigMeshGroupInstance(groupId);
        if (iTuyaGroup != null) {
            iTuyaGroup.renameGroup(name, callback);
        } else {
            callback.onError("", "ITuyaGroup is null");
        }
    }

    public void delGroup(long groupId, IResultCallback callback) {
        ITuyaGroup iTuyaGroup = TuyaHomeSdk.newSigMeshGroupInstance(groupId);
        if (iTuyaGroup != null) {
            iTuyaGroup.dismissGroup(callback);
        } else {
            callback.onError("", "ITuyaGroup is null");
        }
    }

    public void publishDps(ITuyaGroup mITuyaGroup, HashMap<String, Object> hashMap, IResultCallback callback) {
    }

    /**
     * Multicasts a datapoint string to a group: the local id and category come from groupBean,
     * which must be non-null, and dps is passed through as given.
     */
    public void publishDps(String meshId, GroupBean groupBean, String dps, IResultCallback callback) {
        ITuyaBlueMeshDevice iTuyaBlueMeshDevice = TuyaHomeSdk.newSigMeshDeviceInstance(meshId);
        if (iTuyaBlueMeshDevice != null) {
            Log.e("从Group控制发出的ID", "id:" + groupBean.getLocalId() + ",dp:" + dps);
            iTuyaBlueMeshDevice.multicastDps(groupBean.getLocalId(), groupBean.getCategory(), dps, callback);
        } else {
            callback.onError("", "ITuyaBlueMeshDevice is null");
        }
    }
}
