/*
 * Fetches the cloud property record of each Tuya group and merges it into the GroupEntity objects
 * held by SyncTuyaAllEntryManager. startGet stores the listener, the group list and a fallback
 * mesh password, then sends one asynchronous request per group. Each callback puts its group in
 * successList or failList and calls onLocalCall, which waits until every group has reported.
 * Failed groups are re-requested as a batch, for up to three attempts in total. After that the
 * listener gets onFail with the remaining failures, or onSuccess when none failed.
 */
package com.galnorex.mesh.managers.sync.tuya.property;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge;
import com.galnorex.mesh.managers.interfaces.RequestGroupRoomPropertyListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RequestGroupPropertyManager extends BaseManager {

    /**
     * Holds only the most recently recorded failure message, and that is the one passed to
     * listener.onFail.
     */
    private String errorMsg = "";
    /**
     * Counts retry rounds already started for the whole batch, not per group.
     */
    private int haveTryCount = 0;
    /**
     * Fallback password, used only when a group's response has no remark and this value is
     * non-empty.
     */
    private String meshPwd = "";

    public RequestGroupPropertyManager(Activity mActivity) {
        super(mActivity);
    }

    private RequestGroupRoomPropertyListener listener;

    /**
     * No state is reset here, so the lists and the retry count carry over if the same instance is
     * started again. The list is kept by reference, and its size is the completion target that
     * onLocalCall compares against.
     */
    public void startGet(String meshPwd, List<GroupBean> data, RequestGroupRoomPropertyListener listener){
        this.listener = listener;
        groupBeans = data;
        this.meshPwd = meshPwd;
        onAllEntryCall();
    }

    private List<GroupBean> failList = new ArrayList<>();
    private List<GroupBean> successList = new ArrayList<>();
    private List<GroupBean> groupBeans = new ArrayList<>();

    /**
     * An empty list reports success at once, because no callback would ever reach onLocalCall.
     */
    private void onAllEntryCall(){
        if (groupBeans.size() > 0){
            for (GroupBean groupBean : groupBeans) {
                requestGroupProperty(groupBean);
            }
        }
        else {
            onLocalSuccess();
        }
    }

    private void onLocalSuccess(){
        if (listener != null){
            listener.onSuccess();
        }
    }

    /**
     * Acts only once every group has reported, which is when failures plus successes equal the
     * list size. Retry trace: round one ends with failures and haveTryCount 0, so 0 + 1 < 3 starts
     * round two and the count becomes 1. Round two gives 1 + 1 < 3, so a third round runs. After
     * it, 2 + 1 < 3 is false and onFail fires.
     */
    private void onLocalCall(){
        if (failList.size() + successList.size() == groupBeans.size()){
            if (failList.size() > 0 && haveTryCount + 1 < 3){
                haveTryCount += 1;
                Log.e(TAG, "onLocalCall: 获取Group属性有失败的，现在重试, 失败数 = " + failList.size());
                // The copy is taken first so the loop does not walk the list that is about to be
                // cleared and then refilled by failing callbacks.
                List<GroupBean> retryList = new ArrayList<>(failList);
                // The list is cleared before the retries are issued. Retried beans come back into
                // failList through their own callbacks if they fail again.
                failList.clear();
                for (GroupBean groupBean : retryList) {
                    requestGroupProperty(groupBean);
                }
            }
            else if (failList.size() > 0){
                Log.e(TAG, "onLocalCall: 获取Group属性重试后还是失败, 失败数 = " + failList.size());
                if (listener != null){
                    listener.onFail("", errorMsg, failList);
                }
            }
            else {
                onLocalSuccess();
            }
        }
    }

    /**
     * Posts the property-get request for one group with bizType 1 and the group's cloud id. Every
     * outcome, including exceptions, ends with the group added to failList or successList and a
     * call to onLocalCall.
     */
    private void requestGroupProperty(final GroupBean groupBean){
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("bizType", 1);
            data.put("devId", groupBean.getId());
            TuyaHomeSdk.getRequestInstance().requestWithApiName("s.m.dev.property.get", "2.0",
                    data, HashMap.class, new ITuyaDataCallback<HashMap>() {
                        @Override
                        public void onSuccess(HashMap result) {
                            try {
                                Log.e(TAG, "onSuccess: 处理的Group为， name = " + groupBean.getName());
                                // The local id is hexadecimal, so "1A" gives 26. A non-hex value
                                // throws and is caught below as a failure.
                                int groupId = Integer.valueOf(groupBean.getLocalId(), 16);
                                GroupEntity groupEntity = SyncTuyaAllEntryManager.getInstance().groupMap.get(groupId);
                                // A group with no matching local entity counts as a success, with
                                // nothing to update.
                                if (groupEntity == null){
                                    successList.add(groupBean);
                                    onLocalCall();
                                    return;
                                }
                                // The remark field carries JSON parsed as NortazoGroup. Its
                                // passPhrase, icon and heartbeat replace the local values.
                                if (result != null && result.get("remark") != null){
                                    Log.e(TAG, "onSuccess: remark字段不为空");
                                    NortazoDataBean.NortazoGroup nortazoGroup = JSON.parseObject(Objects.requireNonNull(result.get("remark")).toString(), NortazoDataBean.NortazoGroup.class);
                                    if (nortazoGroup != null ){
                                        Log.e(TAG, "onSuccess: nortazoGroup和groupEntity都不为空");
                                        groupEntity.setMeshPwd(nortazoGroup.passPhrase);
                                        // A non-empty groupIcon is used first. Otherwise the
                                        // group's type value is mapped to an icon instead.
                                        if (nortazoGroup.groupIcon != null && !nortazoGroup.groupIcon.isEmpty()){
                                            Log.e(TAG, "Group解析走的是icon = " + nortazoGroup.groupIcon);
                                            groupEntity.setIcon(NortazoIosIconBridge.groupIcon2Android(nortazoGroup.groupIcon));
                                        }
                                        else {
                                            Log.e(TAG, "Group解析走的是Type = " + nortazoGroup.type);
                                            groupEntity.setIcon(NortazoIosIconBridge.groupIcon2Android(nortazoGroup.type));
                                        }
                                        groupEntity.setHeartbeat(nortazoGroup.heartbeat_Interval);
                                    }
                                }
                                else {
                                    Log.e(TAG, "onSuccess: remark字段为空");
                                    // Without a remark, only the fallback password is applied, and
                                    // only when one was supplied to startGet.
                                    if (!meshPwd.isEmpty()) groupEntity.setMeshPwd(meshPwd);
                                }
                                groupEntity.setName(groupBean.getName());
                                // The gid must be set before the three index steps below, because
                                // each of them looks up its lists by getGid().
                                groupEntity.setGid(groupId);
                                groupEntity.setUid(App.get().getCurrentUser().getUid());

                                processSceneIndex(groupEntity);
                                processTimerIndex(groupEntity);
                                processScheduleIndex(groupEntity);

                                // The entity is written to the database only under this flag.
                                // Otherwise it is only changed in place inside the shared
                                // groupMap. With no compositeDisposable, the subscription is
                                // wrapped in a new container that is not kept.
                                if (SyncTuyaAllEntryManager.getInstance().isReorderUseOldLogic){
                                    if (compositeDisposable != null){
                                        //执行
                                        addDispose(GroupRepository.getInstance().createOrUpdate(groupEntity).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe());
                                    }
                                    else {
                                        new CompositeDisposable(GroupRepository.getInstance().createOrUpdate(groupEntity).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe());
                                    }
                                }
                                successList.add(groupBean);
                                onLocalCall();
                            } catch (Exception e) {
                                // Any exception while merging, such as a bad hex id or malformed
                                // remark JSON, counts as a failure of this group and feeds the
                                // retry logic.
                                Log.e(TAG, "获取Group属性失败，解析异常 = " + e.getMessage());
                                errorMsg = e.getMessage();
                                failList.add(groupBean);
                                onLocalCall();
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Log.e(TAG, "onError: 请求分组属性失败， msg = " + errorMessage);
                            errorMsg = errorMessage;
                            failList.add(groupBean);
                            onLocalCall();
                        }
                    }) ;
        } catch (Exception ex) {
            // Catches exceptions thrown while building or posting the request itself, and treats
            // them like a request error.
            Log.e(TAG, "requestGroupProperty: 异常 = " + ex.getMessage());
            errorMsg = ex.getMessage();
            failList.add(groupBean);
            onLocalCall();
        }
    }

    /**
     * Replaces the group's schedule items and schedule ids with the list filed under its gid. With
     * no map entry the existing values stay unchanged, while an empty list clears them.
     */
    private void processScheduleIndex(GroupEntity groupEntity){
        List<ScheduleItemState> scheduleItemStateList = SyncTuyaAllEntryManager.getInstance().scheduleGroupTypeMap.get(groupEntity.getGid());
        if (scheduleItemStateList != null){
            groupEntity.getScheduleItems().clear();
            groupEntity.getScheduleItems().addAll(scheduleItemStateList);
            groupEntity.getScheduleId().clear();
            for (ScheduleItemState scheduleItemState : scheduleItemStateList) {
                groupEntity.getScheduleId().add(scheduleItemState.sid);
            }
        }
    }

    /**
     * Same replacement as for schedules, using timer items and their tid values.
     */
    private void processTimerIndex(GroupEntity groupEntity){
        List<TimerItemState> timerItemStateList = SyncTuyaAllEntryManager.getInstance().timerGroupTypeMap.get(groupEntity.getGid());
        if (timerItemStateList != null){
            groupEntity.getTimerItems().clear();
            groupEntity.getTimerItems().addAll(timerItemStateList);
            groupEntity.getTimerId().clear();
            for (TimerItemState timerItemState : timerItemStateList) {
                groupEntity.getTimerId().add(timerItemState.tid);
            }
        }
    }

    /**
     * Same replacement for scenes, filling the scene id list from each item's sid.
     */
    private void processSceneIndex(GroupEntity groupEntity){
        List<SceneItemState> sceneItemStateList = SyncTuyaAllEntryManager.getInstance().sceneGroupTypeMap.get(groupEntity.getGid());
        if (sceneItemStateList != null){
            //都有场景
            groupEntity.getSceneItemStates().clear();
            groupEntity.getSceneItemStates().addAll(sceneItemStateList);
            groupEntity.getSceneId().clear();
            for (SceneItemState sceneItemState : sceneItemStateList) {
                groupEntity.getSceneId().add(sceneItemState.sid);
            }
        }
    }
}
