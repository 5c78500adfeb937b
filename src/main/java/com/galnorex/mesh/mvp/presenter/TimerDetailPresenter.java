/*
 * Drives the detail screen of one countdown timer: it shows whether the timer is running and
 * starts or cancels it, then writes the result back to the timer repository. A button press first
 * checks the network, gateway and time zone, then hands the timer to TimerEnableManager. While
 * that runs, the presenter leaves the App.bus so it receives no mesh events, and it rejoins once
 * the result arrives. A second path works per device: powerClick collects the devices and groups
 * bound to the timer, updates the gateway scene, and sends each device a mesh packet in turn. The
 * next device only gets its packet after onEvent sees a matching reply or three attempts have
 * timed out. Both paths end in doEnableComplete, which stamps the start time and refreshes the
 * view.
 */
package com.galnorex.mesh.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.edit.timer.TimerEnableManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.mvp.constract.TimerDetailContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.ui.activitys.HomeActivity;
import com.galnorex.mesh.ui.fragments.timer.TimerEditNewFragment;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Presenter for one TimerEntity; setTid must be called before start, onBtnClick or onRightClick,
 * since they all dereference timerEntity without a null check.
 */
public class TimerDetailPresenter implements TimerDetailContract.Presenter {
    private final String TAG = this.getClass().getSimpleName();
    TimerDetailContract.View view;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private DeviceEntity device2Apply;
    private TimerEntity timerEntity;
    /**
     * Queue of devices that get the timer packet, walked in order by currentSendIndex; rebuilt by
     * each powerClick.
     */
    private ArrayList<DeviceEntity> needToAdd = new ArrayList();
    /**
     * Index into needToAdd of the device now being sent to; when it reaches needToAdd.size() the
     * run is complete.
     */
    private int currentSendIndex = 0;
    /**
     * Resends already made for the current device; startEnable sets it back to 0 for each new
     * device.
     */
    private int retryCount = 0;
    /**
     * Tells sendCmdByIndex whether PPT left/right selection comes from the group's timer item
     * (copied into tmp fields) or from the device's own timer items.
     */
    private static final int OPERATOR_ENABLE_DEVICE = 1;
    private static final int OPERATOR_ENABLE_GROUP = 2;
    private static final int OPERATOR_NOTHING = 0;
    private int tid;
    private Context mContext;
    private int clickIndex = -1;

    private int postion = 0;
    /**
     * Trigger hour and minute computed by UpdateScene and passed on to view.setCount; they stay
     * empty until a scene has been updated.
     */
    String hours = "";
    String minutes = "";
    private int currentOperator = OPERATOR_NOTHING;
    /**
     * Keeps bus register and unregister paired, so repeated calls from the constructor,
     * clickEnableDisable and onDestroy do nothing extra.
     */
    private boolean isRegister = false;
    /**
     * Set by onDestroy so that an enable result arriving later does not touch the view or register
     * on the bus again.
     */
    private boolean isDestroyed = false;

    /**
     * Carries the 3-second retry runnables from delaySend; removeCallbacksAndMessages(null)
     * cancels the pending retry once a reply is matched.
     */
    private MyHandler myHandler = new MyHandler(this);


    /**
     * Registers on the bus at once so mesh replies reach onEvent; the AlertTipDialog onResume here
     * is paired with onPause in onDestroy.
     */
    public TimerDetailPresenter(TimerDetailContract.View view, Context context) {
        this.view = view;
        mContext = context;
        registerBus();
        AlertTipDialog.getInstance().onResume();
    }

    private void registerBus() {
        if (!isRegister) {
            App.bus.register(this);
            isRegister = true;
        }
    }

    private void unRegisterRxBus() {
        if (isRegister) {
            App.bus.unregister(this);
            isRegister = false;
        }
    }


    @Override
    public void setTid(TimerEntity timerEntity) {
        // Only stores the entity reference; the view is not refreshed until start is called.
        this.timerEntity = timerEntity;
    }

    @Override
    public void start() {
        // Also called by showResultDialog after a fully successful run, to redraw the button and
        // countdown.
        updateUi();
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        unRegisterRxBus();
        AlertTipDialog.getInstance().onPause();
        // clear disposes every tracked subscription but leaves the container usable; retry
        // runnables already posted on myHandler are not removed here.
        compositeDisposable.clear();
    }

    @Override
    public void onRightClick() {
        // Marks the entity as being edited rather than newly added before it is passed to the edit
        // fragment, together with an empty send list.
        timerEntity.setAddTimerMode(false);
        RxEvents.TimerEditpFrag bus = new RxEvents.TimerEditpFrag(timerEntity);
        bus.sendData = new ArrayList<>();
        view.mStartFragment(TimerEditNewFragment.newInstance(bus.entity, bus.sendData), null);
    }

    @Override
    public void onBtnClick() {

        // The network error is shown only when the phone has no network, a gateway bean exists,
        // and that gateway was last seen online.
        if (!Utils.netWorkCheck(App.get().getApplicationContext()) && NortazoManager.gatewayBean != null && NortazoManager.isOnline) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }

        // A gateway that exists but is offline blocks the action with a dialog that asks the user
        // to check it.
        if (NortazoManager.isHaveGateway && !NortazoManager.isOnline) {
            AlertTipDialog.getInstance().show(mContext, mContext.getString(R.string.dialog_failed_check_internet_gateway));
            return;
        }

        // The target state is the inverse of the effective state, so a timer whose countdown has
        // already run out counts as off and is started again.
        boolean on = !isEnable();

        TimeZone timeZone = TimeZone.getDefault();

        // The gateway scene is found by the timer's name, so a timer without a matching scene gets
        // null here.
        SceneBean sceneBean = NortazoManager.allScenesByName.get(timerEntity.getName());

        String scene_condition = "";
        // Keeps the first expression element of each non-empty condition; the inner break leaves
        // only that loop, so the string ends up holding the element from the last such condition.
        if (sceneBean!= null && sceneBean.getConditions()!=null && sceneBean.getConditions().size()>0){

            for (SceneCondition condition : sceneBean.getConditions() ){
                if (condition == null || condition.getExpr() == null || condition.getExpr().size()<=0){
                    continue;
                }
                for (Object obj : condition.getExpr()){
                    Log.e("Timer isSameZone","condition:" + obj.toString());
                    scene_condition = obj.toString();
                    break;
                }
            }
        }

        //timezone is change
        if (on && timeZone!=null && timeZone.getID() != null && NortazoManager.gatewayBean!= null && ((NortazoManager.gatewayBean.getTimezoneId() != null && !NortazoManager.gatewayBean.getTimezoneId().equals(timeZone.getID())) || !scene_condition.contains(timeZone.getID()) || (NortazoManager.gatewayBean.getTimezoneId() != null && !scene_condition.contains(NortazoManager.gatewayBean.getTimezoneId())) )){
            Log.e("TimeZone","timezone:" + timeZone.getID()  + ",Gateway timezone:" +NortazoManager.gatewayBean.getTimezoneId());
            String failTimeZone = App.get().getString(R.string.fail_timeZone);
            // The dialog cannot be cancelled and has only an OK button; OK still goes on with the
            // enable, so the mismatch is a warning and not a block.
            ConfirmDialog conformDialog = new ConfirmDialog(App.get().mActivity);
            conformDialog.show();
            conformDialog.setCancelable(false);
            conformDialog.setConfirmTitle(failTimeZone);
            conformDialog.setCancelEnabled(false);
            conformDialog.setOk(R.string.done);
            conformDialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
                @Override
                public void onOk() {
                    clickEnableDisable(on);
                }
            });
            // Returns here so the enable runs once, from the dialog, rather than also at the line
            // below.
            return;
        }

        clickEnableDisable(on);

    }

    private void clickEnableDisable(boolean on){

        // Leaves the bus for the whole run so that onEvent does not act on mesh replies meant for
        // the manager; onResult joins the bus again.
        view.showProgressDialog();
        Log.e(TAG, "处理的Timer = " + timerEntity.getName() + "目标是否Enable = " + on);
        unRegisterRxBus();

        TimerEnableManager enableManager = new TimerEnableManager();
        // In gateway mode the manager is switched to its gateway path; without a gateway bean it
        // keeps its default behaviour.
        if (NortazoManager.isHaveGateway && NortazoManager.gatewayBean!=null){
            enableManager.setIsGatewayType(true);
        }

        enableManager.startEnable(timerEntity, on, new HaveProgressAndResultListener() {
            @Override
            public void onSuccessProgress(DeviceEntity entity) {
                // Progress callbacks post their toast to the main looper, so they may be invoked
                // from any thread.
                new Handler(Looper.getMainLooper()).post(()->{
                    Toast.makeText(mContext,mContext.getString(R.string.progress_succeed,entity.getName()), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onFailProgress(DeviceEntity entity) {
                new Handler(Looper.getMainLooper()).post(()->{
                    Toast.makeText(mContext,mContext.getString(R.string.progress_failed,entity.getName()), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResult(String result, String msg, List<DeviceEntity> success, List<DeviceEntity> fail) {
                // After onDestroy the result is dropped; the bus stays unregistered, as onDestroy
                // left it.
                if (isDestroyed) {
                    return;
                }
                view.hideProgressDialog();
                registerBus();
                // The view is refreshed only if at least one device took the change; failures are
                // reported by the dialog either way.
                if (success.size() > 0) {
                    updateUi();
                }
                showResultDialog(fail);
            }
        });

    }

    private void showResultDialog(List<DeviceEntity> fail) {
        // Failures are listed by name, each followed by a comma, with the fail text appended; two
        // failed devices "A" and "B" give "A,B,<fail text>".
        if (fail.size() > 0) {
            StringBuilder s = new StringBuilder();
            for (DeviceEntity entity : fail) {
                s.append(entity.getName()).append(",");
            }
            s.append(mContext.getString(R.string.process_fail));
            AlertTipDialog.getInstance().show(mContext, s.toString());
        }else {

            // With nothing failed, including the case where both lists are empty, the UI is
            // refreshed again and the success dialog is shown.
            start();

            AlertTipDialog.getInstance().show(mContext,mContext.getString(R.string.success));

        }
    }

    private void powerClick(boolean on, SceneBean sceneBean) {
        view.showProgressDialog();
        needToAdd.clear();
        currentSendIndex = 0;


        // The target state is stored on the entity first, because sendCmdByIndex and UpdateScene
        // read the enable byte from timerEntity.
        timerEntity.setEnable(on);

        //get all device bind timer
        Disposable disposable = DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io())
                .doOnNext(list -> {
                    for (DeviceEntity entity : list) {
                        // A device joins the queue when its bound timer IDs include this timer's
                        // tid.
                        if (entity.getTimerId().contains(timerEntity.getTid())) {
                            currentOperator = OPERATOR_ENABLE_DEVICE;
                            needToAdd.add(entity);
                        }
                    }
                })
                .flatMap(list -> GroupRepository.getInstance().getAll())
                //get all group bind timer
                .doOnNext(list -> {
                    for (GroupEntity entity : list) {
                        if (entity.getTimerId().contains(timerEntity.getTid())) {
                            // If a group holds more than one item for this tid, the last one in
                            // the list decides the left and right flags.
                            final List<TimerItemState> timerItemStateList = entity.getTimerItems();
                            boolean l = false;
                            boolean r = false;
                            for (TimerItemState state : timerItemStateList) {
                                if (state.tid == timerEntity.getTid()) {
                                    l = state.isLeftPowerSelect;
                                    r = state.isRightPowerSelect;
                                }
                            }
                            // The group's left/right choice is copied into each member device's
                            // tmp fields, which sendCmdByIndex reads in group mode.
                            final ArrayList<DeviceEntity> list1 = DeviceRepository.getInstance().getByGidSynchronized(entity.getGid());
                            for (DeviceEntity entity1 : list1) {
                                entity1.tmpIsLeftPowerSelect = l;
                                entity1.tmpIsRightPowerSelect = r;
                            }
                            // currentOperator is a single value for the whole queue; a group match
                            // sets it to group mode after any device matches.
                            currentOperator = OPERATOR_ENABLE_GROUP;
                            needToAdd.addAll(list1);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {

                    // The gateway scene is updated whenever one exists; mesh packets are sent
                    // directly only when there is no gateway or it is offline.
                    if (sceneBean !=null){
                        UpdateScene(sceneBean);
                    }

                    if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway){
                        startEnable();
                    }

                });
        compositeDisposable.add(disposable);
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event == null) {
            return;
        }
        Bundle data = event.data;
        switch (event.what) {
            //receive data
            case DATA_RECEIVE_BLOCK:
                // DeviceIdSrc is the hardware ID of the replying device; DatagramOctets is the raw
                // reply payload.
                int DeviceIdSrc = event.data.getInt("DeviceIdSrc");
                byte[] b = event.data.getByteArray("DatagramOctets");
                if (b == null || timerEntity ==null || timerEntity.getTid() <=0) {
                    return;
                }
                // The tid is split little-endian in the same way sendCmdByIndex packs it; tid
                // 0x0123 gives low 0x23 and high 0x01.
                byte low = (byte) (timerEntity.getTid() & 0xff);
                byte high = (byte) ((timerEntity.getTid() >> 8) & 0xff);

                if (currentSendIndex < needToAdd.size()) {
                    // Replies from any device other than the one now being sent to are ignored.
                    if (needToAdd.get(currentSendIndex).getHardwareId() != DeviceIdSrc) {
                        return;
                    }
                    // Two reply layouts are accepted: one with the tid at bytes 2 and 3, the other
                    // with the tid at bytes 3 and 4. Either one cancels the pending retry and
                    // moves to the next device.
                    if (b[0] == (byte) 0xa9
                            && b[1] == (byte) 0x03
                            && b[2] == low
                            && b[3] == high) {
                        myHandler.removeCallbacksAndMessages(null);
                        currentSendIndex++;
                        startEnable();
                    } else if (b[0] == (byte) 0x54
                            && b[1] == (byte) 0x04
                            && b[3] == low
                            && b[4] == high) {
                        myHandler.removeCallbacksAndMessages(null);
                        currentSendIndex++;
                        startEnable();
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isEnable() {
        // The effective state is the stored flag, forced to false once lastStartTime plus the
        // countdown (seconds, turned into milliseconds) has passed.
        boolean enable = timerEntity.isEnable();


        //优化,如果当前进度time已经超过设置的时间,去修改isEnable为false
        if (enable && timerEntity.getLastStartTime() + timerEntity.getCountdownTime() * 1000 <   System.currentTimeMillis()) {
            // Example: started at 1,000,000 ms with a 60 s countdown, the timer ends at 1,060,000;
            // at 1,060,001 this returns false.
            enable = false;
        }

        return enable;
    }

    private void updateUi() {

        // While the timer is running the button offers cancel and the right-hand edit action is
        // disabled; otherwise the button offers start and editing is allowed.
        if (isEnable()) {
            view.setCount(timerEntity.getLastStartTime(), timerEntity.getCountdownTime(), true, hours, minutes);
            view.showBtn(R.string.cancel);
            view.rightClickAble(false);
        } else {
            view.setCount(timerEntity.getLastStartTime(), timerEntity.getCountdownTime(), false, hours, minutes);
            view.showBtn(R.string.start);
            view.rightClickAble(true);
        }
    }

    @Override
    public void onStopTime(int position) {

        //本地设置stop
        timerEntity.setEnable(false);
        TimerRepository.getInstance().createOrUpdate(timerEntity)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe();

        view.showBtn(R.string.start);
        view.rightClickAble(true);

    }

    /**
     * Handler used only as a target for postDelayed retries and for cancelling them; it adds no
     * message handling of its own.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TimerDetailPresenter> presenterWeakReference;

        public MyHandler(TimerDetailPresenter presenter) {
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private void startEnable() {
        // Each new device starts with a fresh retry count, gets its first packet, and has a retry
        // scheduled. An empty queue goes straight to completion.
        if (currentSendIndex < needToAdd.size()) {
            retryCount = 0;
            sendCmdByIndex();
            delaySend();
        } else {
            doEnableComplete();
        }
    }

    private void modifyScene(SceneBean sceneBean){

        // On success the scene is enabled on a new thread; on error the SDK message is toasted and
        // the progress dialog is closed.
        NortazoManager.getInstance(App.get().getApplicationContext()).modifyScene(sceneBean,new ITuyaResultCallback<SceneBean>() {
            @Override
            public void onSuccess(SceneBean data) {
                Log.e("modifyScene","success");
                new Thread(()->{
                    enableScene(sceneBean);
                }).start();

            }
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e("modifyScene",errorMsg);
                ToastUtils.showToast(errorMsg);
                view.hideProgressDialog();
            }
        });

    }

    private void enableScene(SceneBean sceneBean){
        NortazoManager.getInstance(App.get().getApplicationContext()).enableScene(sceneBean, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                view.hideProgressDialog();
            }
            @Override
            public void onSuccess() {
                // A successfully enabled scene reloads the home data and then finishes the run
                // through doEnableComplete.
                HomeActivity.Companion.loadTYData();
                doEnableComplete();
            }
        });
    }

    private void disEnableScene(SceneBean sceneBean){
        // Used when the target state is off; on error only the SDK message is toasted, and success
        // reloads the home data and finishes the run.
        NortazoManager.getInstance(App.get().getApplicationContext()).disableScene(sceneBean, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                ToastUtils.showToast(error);
            }
            @Override
            public void onSuccess() {
                HomeActivity.Companion.loadTYData();
                doEnableComplete();
            }
        });

    }

    private void UpdateScene(SceneBean sceneBean){

        // Reads the target state that powerClick already stored on the entity.
        byte on = (byte) (timerEntity.isEnable() ? 1 : 0);

        if (on == 0){

            disEnableScene(sceneBean);

        }else {
            List<SceneCondition> conditions = new ArrayList<>();
            if (sceneBean.getConditions()!=null){
                for (SceneCondition condition : sceneBean.getConditions() ){
                    List<Object> conditionList = condition.getExpr();
                    if (conditionList != null && conditionList.size() > 0){
                        // The new trigger is now plus the countdown, formatted in the phone's
                        // default time zone; that is the zone onBtnClick compares with the
                        // gateway's. Example: now 14:50 with a 1800 s countdown gives "15:20",
                        // hours "15", minutes "20".
                        long epoch = System.currentTimeMillis() + timerEntity.getCountdownTime() * 1000;
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat time = new SimpleDateFormat("HH:mm");
                        String displayTime = time.format(epoch);
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat loopTime = new SimpleDateFormat("yyyyMMdd");
                        String dateTime = loopTime.format(epoch);
                        hours = displayTime.substring(0,displayTime.indexOf(":"));
                        minutes = displayTime.substring(displayTime.indexOf(":") + 1,displayTime.length());
                        HashMap<String, String> map = new LinkedHashMap<>();
                        map.put("name",timerEntity.getName());
                        map.put("time",displayTime);
                        map.put("date",dateTime);
                        map.put("loop","0000000");
                        // Only the first condition with a non-empty expression is rebuilt, because
                        // of the break below; the map is turned into a one-off timer condition by
                        // the manager.
                        SceneCondition sceneCondition = NortazoManager.getInstance(App.get().getApplicationContext()).getSceneTimerCondition( map);

                        Log.e("UpdateScene",sceneCondition.getExpr().toString());

                        conditions.add(sceneCondition);
                        break;
                    }
                }
            }

            if (conditions.size()>0){

                // All of the scene's old conditions are replaced by the single new one.
                sceneBean.setConditions(conditions);

                Log.e("UpdateScene",sceneBean.getName() + "   " + sceneBean.getName());

                // The two loops below only log the scene's actions and conditions; they change
                // nothing.
                if (sceneBean.getActions()!=null && sceneBean.getActions().size()>0){
                    for (SceneTask task : sceneBean.getActions() ){
                        if (task == null){
                            continue;
                        }

                        Log.e("UpdateScene","name：" + task.getEntityName() + "，id:" + task.getEntityId()  + "，task:" + task.getExecutorProperty());
                    }
                }


                if (sceneBean.getConditions()!=null && sceneBean.getConditions().size()>0){
                    for (SceneCondition condition : sceneBean.getConditions() ){
                        if (condition == null || condition.getExpr() == null || condition.getExpr().size()<=0){
                            continue;
                        }
                        for (Object obj : condition.getExpr()){
                            Log.e("UpdateScene","condition:" + obj);
                        }
                    }
                }

                modifyScene(sceneBean);
            }else {
                // With no usable condition, the scene is not modified and the run stops with a
                // toast.
                view.hideProgressDialog();
                ToastUtils.showToast("SceneCondition is null");
            }
        }
        
    }
    
    private void doEnableComplete() {
        // Posts the final work onto the main thread, because it is reached from SDK callbacks,
        // from a worker thread after enableScene, and from handler and bus events.
        Disposable disposable = Observable.just("ui")
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    view.hideProgressDialog();
                    // Stamping the start time here begins the countdown that isEnable and the view
                    // measure against.
                    timerEntity.setLastStartTime(System.currentTimeMillis());
                    updateUi();
                    // The entity is saved on an IO thread; the subscription is tracked, so
                    // onDestroy cancels a save that is still pending.
                    Disposable disposableX = TimerRepository.getInstance().createOrUpdate(timerEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe();
                    compositeDisposable.add(disposableX);

                    resetVar();
                });
        compositeDisposable.add(disposable);
    }

    /**
     * 延时发指令
     */
    private void delaySend() {
        // Every 3000 ms the current device is sent the packet again, up to 2 retries, for 3 sends
        // in all. With no reply, the sends go out at 0 s, 3 s and 6 s, and at 9 s the device is
        // skipped and the next one started.
        myHandler.postDelayed(() -> {
            if (retryCount < 2) {
                retryCount++;
                sendCmdByIndex();
                delaySend();
            } else {
                currentSendIndex++;
                startEnable();
            }
        }, 3000);
    }

    /**
     * 根据 currentSendIndex 获取当前设备并发送定时指令
     */
    private void sendCmdByIndex() {
        // Builds one packet per device type from the same parts: tid little-endian, the countdown
        // as whole hours and leftover minutes, the on/off action and the enable flag.
        DeviceEntity deviceEntity = needToAdd.get(currentSendIndex);
        byte low = (byte) (timerEntity.getTid() & 0xff);
        byte high = (byte) ((timerEntity.getTid() >> 8) & 0xff);
        // Seconds are dropped: 5430 s gives hour 1 and minute (5430 - 3600) / 60 = 30. The byte
        // casts keep only the low 8 bits.
        byte hour = (byte) (timerEntity.getCountdownTime() / 3600);
        byte minute = (byte) ((timerEntity.getCountdownTime() - hour * 3600) / 60);
        byte device = (byte) (timerEntity.isDeviceOn() ? 0x01 : 0x00);
        byte enable = (byte) (timerEntity.isEnable() ? 0x01 : 0x00);

        if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
            boolean l;
            boolean r;
            // In group mode the flags copied from the group's timer item are used; otherwise the
            // device's own item for this tid decides, or both stay false if it has none.
            if (currentOperator == OPERATOR_ENABLE_GROUP) {
                l = deviceEntity.tmpIsLeftPowerSelect;
                r = deviceEntity.tmpIsRightPowerSelect;
            } else {
                List<TimerItemState> timeItemList = deviceEntity.getTimerItems();
                if (timeItemList != null && timerEntity != null) {
                    l = false;
                    r = false;
                    for (TimerItemState state : timeItemList) {
                        if (timerEntity.getTid() == state.tid) {
                            l = state.isLeftPowerSelect;
                            r = state.isRightPowerSelect;
                            break;
                        }
                    }
                } else {
                    l = false;
                    r = false;
                }
            }

            // Third byte: 0x02 when only left is selected, 0x01 when only right is selected, and
            // 0x03 when both or neither are selected.
            if (l && !r) {
                byte[] data = new byte[]{(byte) 0x53, (byte) 0x08, (byte) 0x02,
                        low, high, hour, minute, (byte) 0, device, enable
                };
                DataModel.sendData(deviceEntity.getHardwareId(), data, false);
            } else if (!l && r) {
                byte[] data = new byte[]{(byte) 0x53, (byte) 0x08, (byte) 0x01,
                        low, high, hour, minute, (byte) 0, device, enable
                };
                DataModel.sendData(deviceEntity.getHardwareId(), data, false);
            } else {
                byte[] data = new byte[]{(byte) 0x53, (byte) 0x08, (byte) 0x03,
                        low, high, hour, minute, (byte) 0, device, enable
                };
                DataModel.sendData(deviceEntity.getHardwareId(), data, false);
            }
        } else if (ProductType.FAN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
            byte mode;
            boolean leftPowerSelect = false, rightPowerSelect = false;
            // Flags come from the device's own timer item for this tid, even in group mode, and
            // default to false.
            if (deviceEntity != null && deviceEntity.getTimerItems() != null && deviceEntity.getTimerItems().size() > 0) {
                for (TimerItemState state : deviceEntity.getTimerItems()) {
                    if (state != null && state.tid == timerEntity.getTid()) {
                        leftPowerSelect = state.isLeftPowerSelect;
                        rightPowerSelect = state.isRightPowerSelect;
                        break;
                    }
                }
            }

            // Mode 0x01 when only left is selected, 0x02 when only right is selected, and 0x03
            // when both or neither are selected.
            if ((leftPowerSelect || rightPowerSelect) && (!leftPowerSelect || !rightPowerSelect)) {
                if (leftPowerSelect && !rightPowerSelect) {
                    mode = 0x01;
                } else if (!leftPowerSelect && rightPowerSelect) {
                    mode = 0x02;
                } else {
                    mode = 0x03;
                }
            } else {
                mode = 0x03;
            }

            byte[] data = new byte[]{(byte) 0x53, (byte) 0x08, mode,
                    low, high, hour, minute, (byte) 0, device, enable
            };
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);

        } else if (ProductType.TSS_1.equals(ProductType.getByName(deviceEntity.getHardwareName())) ||
                ProductType.TSS_2.equals(ProductType.getByName(deviceEntity.getHardwareName())) ||
                ProductType.TSS_3.equals(ProductType.getByName(deviceEntity.getHardwareName())) ||
                ProductType.TDS_1.equals(ProductType.getByName(deviceEntity.getHardwareName())) ||
                ProductType.TDS_2.equals(ProductType.getByName(deviceEntity.getHardwareName())) ||
                ProductType.TDS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))
        ) {

            // A fresh PanelModeData is kept when the device has no timer item for this tid, so its
            // default flags decide the mode.
            PanelModeData panelModeData = new PanelModeData();
            List<TimerItemState> timeItemList = deviceEntity.getTimerItems();
            if (deviceEntity != null && deviceEntity.getTimerItems() != null && deviceEntity.getTimerItems().size() > 0) {
                for (TimerItemState state : deviceEntity.getTimerItems()) {
                    if (state != null && state.tid == timerEntity.getTid()) {
                        panelModeData = state.panelModeData;
                        break;
                    }
                }
            }

            byte mode;
            // The three channels map to bits 0x01, 0x02 and 0x04, and the mode is their sum; first
            // plus third gives 0x05. With no channel enabled the mode falls back to 0x01.
            if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                mode = 0x07;
            } else if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                mode = 0x03;
            } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                mode = 0x05;
            } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                mode = 0x06;
            } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                mode = 0x01;
            } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                mode = 0x02;
            } else if (!panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                mode = 0x04;
            } else {
                mode = 0x01;
            }

            byte[] data = new byte[]{(byte) 0x53, (byte) 0x08, mode,
                    low, high, hour, minute, (byte) 0, device, enable
            };
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);

        } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
            // Dry contacts use a shorter layout with no mode byte; the action byte is forced to
            // 0x01 when the dry type is non-zero.
            byte[] data = new byte[]{(byte) 0x89, (byte) 0x07,
                    low, high, hour, minute, (byte) 0, (deviceEntity.getDryType() != 0 ? (byte) 0x01 : device), enable
            };
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        } else {
            // Every other product type uses the same short layout and sends the timer's own on/off
            // action.
            byte[] data = new byte[]{(byte) 0x89, (byte) 0x07,
                    low, high, hour, minute, (byte) 0, device, enable
            };
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        }
    }

    private void resetVar() {
        // Called at the end of every completed run to put the click index back to its unset value.
        clickIndex = -1;
    }

}
