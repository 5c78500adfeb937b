/*
 * Resends a group-id command to one device so it drops a deleted group or room, then waits for the
 * device's reply. Each startReset first checks that the device holds the group or room; if it
 * doesn't, it succeeds at once. Otherwise a timer starts, and its ticks send the command for the
 * slot the device uses for that id. A GROUP_MODEL_GROUPID reply from the device cancels the timer
 * and ends in success, while an expired timer ends in a timeout failure. Both variants share the
 * tick and reply handling, and isRoom picks which id is looked up.
 */
package com.galnorex.mesh.managers.remove.group;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.bean.GroupIndexBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * = Description
 * 处理组和房间删除的时候，重新置位
 */
public class GroupResetIndexSendCommandManager extends RxBusBaseManager {


    public GroupResetIndexSendCommandManager() {

    }

    //region 房间的重置位
    private DeviceEntity deviceEntity;
    private RoomEntity roomEntity;
    /**
     * Set only by the room variant; onTimerRun uses it to pick the room id over the group id.
     */
    private boolean isRoom = false;

    /**
     * 处理房间删除的时候，向设备发送命令重置组索引
     */
    public void startReset(RoomEntity roomEntity, DeviceEntity deviceEntity, OperationListener listener) {
        this.roomEntity = roomEntity;
        this.deviceEntity = deviceEntity;
        this.listener = listener;

        isRoom = true;
        registerBus();
        setTimerPeriod(2000);
        setTimerCount(5);
        boolean isContainsRoom = false;
        // Room membership is matched by rid against the device's room item states.
        List<RoomItemState> roomContains = deviceEntity.getRoomItemStates();
        for (RoomItemState gB : roomContains) {
            if (gB.rid == roomEntity.getRid()) {
                isContainsRoom = true;
                break;
            }
        }
        if (isContainsRoom) {
            // Only a device that holds the room gets the command; 10 is the timer type handed to
            // the base class.
            startTimer(10);
        } else {
            // A device not in the room needs no command, so the operation completes at once.
            super.onSuccess();
        }


    }
    //endregion

    //region 组的归位
    private GroupEntity groupEntity;

    public void startReset(GroupEntity groupEntity, DeviceEntity deviceEntity, OperationListener listener) {
        this.groupEntity = groupEntity;
        this.deviceEntity = deviceEntity;
        this.listener = listener;

        registerBus();
        setTimerPeriod(2000);
        setTimerCount(5);
        boolean isContainsGroup = false;
        // Group membership is matched by gid against the device's stored group index entries.
        List<GroupIndexBean> groupContains = deviceEntity.getGroupIndexBeans();
        for (GroupIndexBean gB : groupContains) {
            if (gB.groupId == groupEntity.getGid()) {
                isContainsGroup = true;
                break;
            }
        }
        if (isContainsGroup) {
            startTimer(10);
        } else {
            super.onSuccess();
        }
    }
    //endregion

    @Override
    protected void onTimerRun(int type, long count) {
        if (isRoom) {
            // The room's rid is looked up like a group id to find the slot to reset.
            int temp = LUtils.processGetLocalGroupIndex(roomEntity.getRid(), deviceEntity);
            GroupModel.setModelGroupIdReal(deviceEntity.getHardwareId(), 0xFF, temp, 0, 0);
            Log.e(TAG, "onTimerRun: 要置位的index = " + temp + " / reqId =");
        } else {
            int temp = LUtils.processGetLocalGroupIndex(groupEntity.getGid(), deviceEntity);
            GroupModel.setModelGroupIdReal(deviceEntity.getHardwareId(), 0xFF, temp, 0, 0);
            Log.e(TAG, "onTimerRun: 要置位的index = " + temp + " / reqId =");
        }
    }

    @Override
    protected void onTimeUp(int type) {
        // When the timer expires without a reply, the operation fails with the localized time-out
        // message.
        super.onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID) {
            int deviceId = event.data.getInt("DeviceIdSrc");
            int requestId = event.data.getInt("INTERNALREQUESTID", -1);
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId + " / requestId = " + requestId);
            // Only the first reply from this manager's device counts; later duplicates and other
            // devices' replies are dropped.
            if (deviceId != deviceEntity.getDid() || reqMap.contains(deviceId)) {
                return;
            }
            reqMap.add(deviceId);
            // The timer is cancelled before success so no further ticks resend the command or
            // report a timeout.
            cancelTimerInterval();
            super.onSuccess();
        }
    }
}
