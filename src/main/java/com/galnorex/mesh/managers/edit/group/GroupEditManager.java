/*
 * Applies a group membership edit in two sequential steps: it first removes the delList devices
 * from the group through GroupRemoveDeviceManager, and only after that finishes, successfully or
 * not, adds the addList devices through GroupAddDeviceManager. Failed devices from both steps are
 * gathered in one list, and the caller's listener hears a single outcome, which comes from the add
 * step's callback.
 */
package com.galnorex.mesh.managers.edit.group;

import com.galnorex.mesh.managers.add.group.GroupAddDeviceManager;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.remove.group.GroupRemoveDeviceManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public class GroupEditManager extends RxBusBaseManager {
    private GroupEntity groupEntity;
    private List<DeviceEntity> addList = new ArrayList<>();
    private List<DeviceEntity> delList = new ArrayList<>();

    private OperationAddGroupListener listener;
    private List<DeviceEntity> mFailList = new ArrayList<>();
    /**
     * Set when the remove step reports failure, so the final outcome is a failure even if the
     * remove step's fail list was empty.
     */
    private boolean isRemoveFail = false;

    public void startEdit(GroupEntity group, List<DeviceEntity> addList, List<DeviceEntity> delList, OperationAddGroupListener listener) {
        // Copies the caller's lists so later changes to them do not alter the devices this edit
        // works on.
        this.addList = new ArrayList<>(addList);
        this.delList = new ArrayList<>(delList);
        // Resetting the fail list and flag lets one instance run several edits without earlier
        // failures leaking into this result.
        mFailList = new ArrayList<>();
        this.listener = listener;
        this.groupEntity = group;
        isRemoveFail = false;
        processRemove();
    }

    private void processRemove() {
        new GroupRemoveDeviceManager().startRemove(groupEntity, delList, new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                processAdd();
            }

            @Override
            public void onFail(List<DeviceEntity> failList, String code, String errorMsg) {
                // A removal failure does not stop the edit: its devices are kept and the add step
                // still runs, but the remove step's code and message are dropped.
                mFailList.addAll(failList);
                isRemoveFail = true;
                processAdd();
            }
        });
    }

    private void processAdd() {
        new GroupAddDeviceManager().startAdd(groupEntity, addList, new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    // The add step succeeded, but an earlier removal failure still turns the
                    // outcome into onFail, with an empty code and message because the removal's
                    // were not kept.
                    if (mFailList.size() > 0 || isRemoveFail) {
                        listener.onFail(mFailList, "", "");
                    } else {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onFail(List<DeviceEntity> failList, String code, String errorMsg) {
                mFailList.addAll(failList);

                if (listener != null) {
                    // The reported list holds removal failures followed by add failures, while the
                    // code and message come from the add step only.
                    listener.onFail(mFailList, code, errorMsg);
                }
            }
        });
    }
}
