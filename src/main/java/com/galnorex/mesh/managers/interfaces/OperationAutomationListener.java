/*
 * Progress calls report a SixInputAutomationBean trigger or action with a flag for deletion;
 * onResult lists the failed triggers and actions, and onFail carries two error codes.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;

import java.util.List;

public interface OperationAutomationListener {
    void onTriggerProgress(boolean isDelete, SixInputAutomationBean.Trigger trigger);

    void onActionProgress(boolean isDelete, SixInputAutomationBean.Action action);

    void onResult(List<SixInputAutomationBean.Trigger> failTriggerList,List<SixInputAutomationBean.Action> failActionList);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
