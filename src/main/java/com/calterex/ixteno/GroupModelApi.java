package com.calterex.ixteno;

import com.calterex.internal.mesh_le.BluetoothGroupModel;

/**
 * The Group Model API: stores group ids in the group slots of a device's models. The answer is
 * message 213 with "DeviceIdSrc", "ModelNo", "GroupIndex", "Instance" and "GroupID".
 */
public class GroupModelApi
{
    /**
     * Stores a group id in a group slot of a model of a device.
     *
     * @param deviceId   the destination device ID
     * @param modelNo    the model number, 0 to 255 (255: every model of the device)
     * @param groupIndex the group slot, 0 to 255
     * @param instance   the model instance, 0 to 255
     * @param groupId    the group id, 0 to 65535 (0 empties the slot)
     * @return an ID which will be returned in the answer.
     */
    public static int setModelGroupId(final int deviceId, final int modelNo, final int groupIndex,
            final int instance, final int groupId)
    {
        ApiHelper.checkDeviceId(deviceId);
        if (modelNo < 0 || modelNo > 255 || groupIndex < 0 || groupIndex > 255
                || instance < 0 || instance > 255)
        {
            throw new IllegalArgumentException("modelNo, groupIndex and instance range is 0 to 255");
        }
        if (groupId < 0 || groupId > 0xFFFF)
        {
            throw new IllegalArgumentException("groupId field range is 0 to 65535");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
        case BLUETOOTH:
            return BluetoothGroupModel.setModelGroupId(deviceId, modelNo, groupIndex, instance, groupId);
        case CLOUD:
            throw new CloudApiException("The group model is not available over the cloud bearer.");
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }
}
