package com.calterex.csrmeshdemo2.api;

import com.calterex.ixteno.GroupModelApi;

/**
 * Group model: puts a model of a device into a group, at one of the device's group slots. The
 * device answers with MeshResponseEvent GROUP_MODEL_GROUPID ("DeviceIdSrc", "ModelNo",
 * "GroupIndex", "Instance", "GroupID", "MESHREQUESTID"), or TIMEOUT.
 */
public final class GroupModel {

    private GroupModel() {
    }

    /**
     * @param deviceId   the device.
     * @param modelNo    the model number (0xff: every model of the device).
     * @param groupIndex the device's group slot.
     * @param instance   the model instance.
     * @param groupId    the group id to store (0 removes the slot's group).
     * @return the request id.
     */
    public static int setModelGroupIdReal(int deviceId, int modelNo, int groupIndex, int instance, int groupId) {
        int requestId = GroupModelApi.setModelGroupId(deviceId, modelNo, groupIndex, instance, groupId);
        MeshLibraryManager.expect(requestId, MeshLibraryManager.MSG_GROUP_MODEL_GROUPID, deviceId, null);
        return requestId;
    }

    /**
     * Same as setModelGroupIdReal.
     */
    public static int setModelGroupId(int deviceId, int modelNo, int groupIndex, int instance, int groupId) {
        return setModelGroupIdReal(deviceId, modelNo, groupIndex, instance, groupId);
    }
}
