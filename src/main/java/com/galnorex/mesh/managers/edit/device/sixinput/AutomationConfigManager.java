/*
 * Brings one automation case on a six-input device in line with an edited copy by replaying it
 * over BLE one condition at a time. It loads the stored device, queues every trigger and action of
 * the stored case for deletion and every trigger and action of the edited case for adding, then
 * processAllEntry drains the queues in a fixed order, each BLE callback calling it again for the
 * next item. The deletions are followed by one save, each successful add by its own save, and
 * items whose duration step failed are deleted from the device at the end. Item failures while
 * adding are gathered into the final result, while a failed delete or upload ends the run through
 * onFail.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean.Action;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean.Trigger;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationAutomationListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutomationConfigManager extends RxBusBaseManager {
    /**
     * now is the edited case from the caller; src is the stored case with the same caseNum, or
     * null when the device has none.
     */
    private SixInputAutomationBean now, src;
    private DeviceEntity mDeviceEntity;
    /**
     * Entry in the entity's automation list that replaces the old case; created at the first add
     * step and filled as adds succeed.
     */
    private SixInputAutomationBean databaseTargetBean;
    /**
     * The item the BLE step in flight works on; callbacks read these fields, so steps must run one
     * after another.
     */
    private Trigger currentTrigger;
    private Action currentAction;
    private OperationAutomationListener listener;

    /**
     * Copy of the stored automation list, used only to look up src.
     */
    private List<SixInputAutomationBean> srcBeans = new ArrayList<>();

    private List<Trigger> needRemoveTrigger = new ArrayList<>();
    private List<Trigger> needAddTrigger = new ArrayList<>();
    /**
     * Items reported as failed, handed to the listener by onLocalResult.
     */
    private List<Trigger> failTriggerList = new ArrayList<>();
    /**
     * Items that reached the device but whose duration step failed; they are deleted again once
     * all adds are done.
     */
    private List<Trigger> resetTriggerList = new ArrayList<>();

    private List<Action> needRemoveAction = new ArrayList<>();
    private List<Action> needAddAction = new ArrayList<>();
    private List<Action> failActionList = new ArrayList<>();
    private List<Action> resetActionList = new ArrayList<>();

    /**
     * Counts first-phase deletes that succeeded; when nonzero after both remove queues are empty,
     * a single save runs and the count goes back to 0 so that save happens once.
     */
    private int removeCount = 0;

    public void startConfig(DeviceEntity deviceEntity, SixInputAutomationBean bean, OperationAutomationListener listener) {
        this.now = bean;
        this.mDeviceEntity = deviceEntity;
        this.listener = listener;
        // The stored copy is read by did, so the delete queues reflect what was last saved rather
        // than the caller's entity.
        addDispose(
                DeviceRepository.getInstance().getById(deviceEntity.getDid())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            srcBeans.addAll(entity.getInput6SettingBean().sixInputAutomationList);
                            // The first entry with a matching caseNum wins.
                            for (SixInputAutomationBean srcBean : srcBeans)
                                if (srcBean.caseNum == bean.caseNum) {
                                    src = srcBean;
                                    break;
                                }
                            // The queues must be filled before processAllEntry starts; after this
                            // they are only drained.
                            initNeedRemoveTrigger();
                            initNeedRemoveAction();
                            initNeedAddTrigger();
                            initNeedAddAction();
                            processAllEntry();
                        }));
    }

    private void initNeedRemoveAction() {
        if (src != null)
            needRemoveAction.addAll(src.actions);
    }

    private void initNeedRemoveTrigger() {
        if (src != null)
            needRemoveTrigger.addAll(src.triggers);
    }

    private void initNeedAddTrigger() {
        // The trigger objects are shared with now, so renumbering also changes the caller's bean;
        // three triggers get conditionNum 1, 2 and 3.
        needAddTrigger.addAll(now.triggers);
        for (int i = 0; i < needAddTrigger.size(); i++)
            needAddTrigger.get(i).conditionNum = (i + 1);
    }

    private void initNeedAddAction() {
        needAddAction.addAll(now.actions);
        for (int i = 0; i < needAddAction.size(); i++)
            needAddAction.get(i).conditionNum = (i + 1);
    }

    /**
     * Priority per call: old triggers, old actions, the one save after deletes, new triggers, new
     * actions, reset triggers, reset actions, then the result. Example: a stored case with 2
     * triggers and 1 action, edited to 3 triggers and 2 actions with no failures, gives 3 deletes,
     * 1 save, 5 adds each followed by a save, then onResult with empty fail lists.
     */
    private void processAllEntry() {
        if (needRemoveTrigger.size() > 0) {
            currentTrigger = needRemoveTrigger.remove(0);
            processSendCommandRemoveTrigger(false);
        } else if (needRemoveAction.size() > 0) {
            currentAction = needRemoveAction.remove(0);
            processSendCommandRemoveAction(false);
        } else if (removeCount > 0) {
            // 等全部删除完毕后，再上传一次数据到服务器
            removeCount = 0;
            updateCloudProperty(true, UploadCall.delete);
        } else if (needAddTrigger.size() > 0) {
            currentTrigger = needAddTrigger.remove(0);
            // Makes sure the replacement entry exists before the first add writes into it.
            initNeedSaveBean();
            processSendCommandAddTrigger();
        } else if (needAddAction.size() > 0) {
            currentAction = needAddAction.remove(0);
            initNeedSaveBean();
            processSendCommandAddAction();
        } else if (resetTriggerList.size() > 0) {
            currentTrigger = resetTriggerList.remove(0);
            processSendCommandRemoveTrigger(true);
        } else if (resetActionList.size() > 0) {
            currentAction = resetActionList.remove(0);
            processSendCommandRemoveAction(true);
        } else {
            onLocalResult();
        }
    }

    private void initNeedSaveBean() {
        // The body runs once per manager: every old entry with this caseNum is dropped from the
        // entity's list and a fresh entry carrying only caseNum, deviceId, name and andOr is
        // appended.
        if (databaseTargetBean == null) {
            // 初始化数据库需要使用的编辑后的数据
            Iterator<SixInputAutomationBean> iterator = mDeviceEntity.getInput6SettingBean().sixInputAutomationList.iterator();
            while (iterator.hasNext())
                if (iterator.next().caseNum == now.caseNum) iterator.remove();
            databaseTargetBean = new SixInputAutomationBean();
            databaseTargetBean.caseNum = now.caseNum;
            databaseTargetBean.deviceId = mDeviceEntity.getDid();
            databaseTargetBean.name = now.name;
            databaseTargetBean.andOr = now.andOr;
            mDeviceEntity.getInput6SettingBean().sixInputAutomationList.add(databaseTargetBean);
        }
    }

    private void processSendCommandAddAction() {
        Log.e(TAG, "processSendCommandAddAction: 开始添加Action");
        new OutputConfigByBleManager().startConfig(mDeviceEntity, now.caseNum, currentAction, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 添加Action成功");
                processSendCommandAddActionDuration();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 添加Action失败 msg = " + msg);
                // The action never reached the device, so it is only marked failed and nothing is
                // queued for undo.
                onActionProgress(false);
                processAllEntry();
            }
        });
    }

    private void processSendCommandAddActionDuration() {
        Log.e(TAG, "processSendCommandAddTriggerDuration: 设置Action延时");
        new OutputDurationByBleManager()
                .startConfig(mDeviceEntity, now.caseNum, currentAction, true,
                        new OperationListener() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "onSuccess: 设置Action延时成功");
                                processAddActionDatabase();
                            }

                            @Override
                            public void onFail(String code, String msg) {
                                Log.e(TAG, "onFail: 设置Action延时失败, msg" + msg);
                                // The action itself was configured, so it is queued for deletion
                                // in the reset phase before being marked failed.
                                resetActionList.add(currentAction);
                                onActionProgress(false);
                                processAllEntry();
                            }
                        });
    }

    private void processAddActionDatabase() {
        // Only fully configured actions enter the saved entry, and each one runs its own save
        // before the next step.
        databaseTargetBean.actions.add(currentAction);
        updateCloudProperty(true, UploadCall.action);
    }

    private void processSendCommandAddTrigger() {
        Log.e(TAG, "processSendCommandAddTrigger: 开始添加Trigger");
        new ConditionConfigByBleManager().startConfig(mDeviceEntity, now.caseNum, currentTrigger, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 添加Trigger成功");
                processSendCommandAddTriggerDuration();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: msg = " + msg);
                // As with actions, a trigger rejected at the config step needs no undo.
                onTriggerProgress(false);
                processAllEntry();
            }
        });
    }

    private void processSendCommandAddTriggerDuration() {
        Log.e(TAG, "processSendCommandAddTriggerDuration: 设置Trigger延时");
        new ConditionDurationByBleManager()
                .startConfig(mDeviceEntity, now.caseNum, currentTrigger, true, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 设置Trigger延时成功");
                        processAddTriggerDatabase();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "onFail: 设置Trigger延时失败, msg" + msg);
                        // Configured but without its duration, so it is removed from the device in
                        // the reset phase.
                        resetTriggerList.add(currentTrigger);
                        onTriggerProgress(false);
                        processAllEntry();
                    }
                });
    }

    private void processAddTriggerDatabase() {
        databaseTargetBean.triggers.add(currentTrigger);
        updateCloudProperty(true, UploadCall.trigger);
    }

    /**
     * isResetMode marks undo of a just-added item; such deletes do not count toward removeCount,
     * so they cause no extra save.
     */
    private void processSendCommandRemoveAction(boolean isResetMode) {
        Log.e(TAG, "processSendCommandRemoveAction: 开始删除Action, 是否是重置模式 = " + isResetMode);
        new OutputDelByBleManager()
                .startConfig(mDeviceEntity, now.caseNum, currentAction.conditionNum,
                        new OperationListener() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "onSuccess: 删除Action成功");
                                if (!isResetMode) removeCount++;
                                processActionDatabase();
                            }

                            @Override
                            public void onFail(String code, String msg) {
                                Log.e(TAG, "onFail: 删除Action失败， msg = " + msg);
                                // A failed delete stops the run: processAllEntry is not called
                                // again and the listener gets onFail instead of onResult.
                                onLocalFail(code, msg);
                            }
                        });
    }

    private void processActionDatabase() {
        // Drops every action in src with the deleted conditionNum; with src null nothing is
        // updated and the run simply continues.
        if (src != null) {
            Iterator<Action> iterator = src.actions.iterator();
            while (iterator.hasNext())
                if (iterator.next().conditionNum == currentAction.conditionNum) iterator.remove();
        }
        processAllEntry();
    }

    private void processSendCommandRemoveTrigger(boolean isResetMode) {
        Log.e(TAG, "processSendCommandRemoveTrigger: 开始删除Trigger");
        new ConditionDelByBleManager()
                .startConfig(mDeviceEntity.getDid(), now.caseNum, currentTrigger.conditionNum, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 删除Trigger成功");
                        if (!isResetMode) removeCount++;
                        processTriggerDatabase();
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "onFail: 删除Trigger失败 msg = " + msg);
                        onLocalFail(code, msg);
                    }
                });
    }

    private void processTriggerDatabase() {
        if (src != null) {
            Iterator<Trigger> iterator = src.triggers.iterator();
            while (iterator.hasNext())
                if (iterator.next().conditionNum == currentTrigger.conditionNum) iterator.remove();
        }
        processAllEntry();
    }

    /**
     * Tells the save step which progress callback to fire; delete fires none.
     */
    enum UploadCall {delete, trigger, action}

    /**
     * Online, the upload must succeed before the local write; offline only the local write runs.
     * After the write, a trigger or action save reports that item as successful, and the run then
     * continues or ends with onResult.
     */
    private void updateCloudProperty(boolean isNeedContinue, UploadCall uploadCall) {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        if (GlobalBean.offLineMode) {
            addDispose(
                    DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                if (uploadCall == UploadCall.trigger)
                                    onTriggerProgress(true);
                                else if (uploadCall == UploadCall.action)
                                    onActionProgress(true);
                                if (isNeedContinue)
                                    processAllEntry();
                                else
                                    onLocalResult();
                            }));
        } else {
            new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(
                            DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(entity -> {
                                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                        if (uploadCall == UploadCall.trigger)
                                            onTriggerProgress(true);
                                        else if (uploadCall == UploadCall.action)
                                            onActionProgress(true);
                                        if (isNeedContinue)
                                            processAllEntry();
                                        else
                                            onLocalResult();
                                    }));
                }

                @Override
                public void onFail(String code, String msg) {
                    // An upload failure ends the run with onFail; the item just added stays in
                    // databaseTargetBean and is not put in a fail list.
                    onLocalFail(code, msg);
                }
            });
        }
    }

    private void onLocalFail(String code, String msg) {
        if (listener != null)
            listener.onFail(code, msg);
    }

    private void onLocalResult() {
        if (listener != null)
            listener.onResult(failTriggerList, failActionList);
    }

    /**
     * Failures are recorded only when a listener is set, so without one the fail lists stay empty.
     */
    private void onTriggerProgress(boolean isSuccess) {
        if (listener != null) {
            if (!isSuccess)
                failTriggerList.add(currentTrigger);
            listener.onTriggerProgress(isSuccess, currentTrigger);
        }
    }

    private void onActionProgress(boolean isSuccess) {
        if (listener != null) {
            if (!isSuccess)
                failActionList.add(currentAction);
            listener.onActionProgress(isSuccess, currentAction);
        }
    }

}
