/*
 * Presents the list of countdown timers and applies enable, stop and delete actions to them.
 * start() reads every timer from TimerRepository, sorts them by dbId and builds a TimerListBean
 * row for each, holding the end time as hours and minutes, the on state, the last start time and
 * the period; the view then shows these rows. When a gateway is present and its time zone matches
 * the phone's, the on state and start time come from the gateway scene with the same name as the
 * timer; otherwise they come from the stored timer fields. Power, stop and delete clicks first
 * check admin rights, then run TimerEnableManager, the repository or TimerDeleteManager, and
 * update the row at the same index afterwards. Rx subscriptions are collected in one
 * CompositeDisposable that onDestroy clears.
 */
package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.timer.TimerListBean;
import com.galnorex.mesh.managers.edit.timer.TimerEnableManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OperationDeleteScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.remove.timer.TimerDeleteManager;
import com.galnorex.mesh.mvp.constract.TimerListContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.ui.fragments.timer.TimerDetailFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.TimeUtils;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.CountdownTv;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimerListPresenter implements TimerListContract.Presenter {

    private final String TAG = this.getClass().getSimpleName();

    private TimerListContract.View view;
    /**
     * Parallel to uiBeans: index i in both lists refers to the same timer, because start() fills
     * them together and callAfterDeleteSuccess removes from both at once.
     */
    private ArrayList<TimerEntity> entities = new ArrayList<>();
    /**
     * Row models handed to the view by reference, so changing a bean and then calling
     * nofityItemchange updates the shown row.
     */
    private ArrayList<TimerListBean> uiBeans = new ArrayList<>();
    private Context mContext;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Index of the row whose action is in progress; -1 means none, and onSupportInvisible resets
     * it to that.
     */
    private int clickIndex = -1;  //记录点击的位置
    /**
     * Timer that the latest toggle, stop or delete works on.
     */
    private TimerEntity timer2Apply;
    public PanelModeData panelModeData = new PanelModeData();

    /**
     * Kept in a field only for the non-gateway delete path, so that processForceDelete can later
     * call force() on the same manager that made the first attempt.
     */
    private TimerDeleteManager timerDeleteManager;

    /**
     * Whether this presenter is currently registered on App.bus; unRegisterRxBus only unregisters
     * when this is true.
     */
    private boolean isRegister = false;

    public TimerListPresenter(TimerListContract.View view, Context context) {
        this.view = view;
        this.mContext = context;
        // Paired with AlertTipDialog.onPause() in onDestroy.
        AlertTipDialog.getInstance().onResume();
        registerBus();
        GlobalBean.getInstance().setTyEchoShow(false);
    }

    private void registerBus() {
        if (isRegister) {
            App.bus.register(this);
            isRegister = true;
        }
    }

    @Override
    public void start() {
        // Each call reloads the whole list and replaces both lists, so calling start() again
        // refreshes the screen instead of adding duplicate rows.
        Disposable disposable = TimerRepository.getInstance()
                .getAll()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(list -> {

                    Collections.sort(list, new Comparator<TimerEntity>() {
                        @Override
                        public int compare(TimerEntity o1, TimerEntity o2) {
                            // Ascending dbId order, so rows keep creation order and list positions
                            // stay stable between reloads.
                            return o1.dbId - o2.dbId;
                        }
                    });
                    Log.e("loadDatas ", "scene size:" + list.size());


                    // Both lists are cleared before filling so their indexes stay matched.
                    entities.clear();
                    uiBeans.clear();
                    for (TimerEntity entity : list) {

                        TimerListBean bean = new TimerListBean();
                        // The countdown length in seconds becomes the row's content text.
                        String second2HourMinute = TimeUtils.second2HourMinute(entity.getCountdownTime());
                        bean.setContent(second2HourMinute);

                        boolean on = entity.isEnable();
                        TimeZone timeZone = TimeZone.getDefault();

                        // The gateway scene is read only for timers with no recorded start
                        // (lastStartTime 0), and only when the gateway's time zone ID equals the
                        // phone's default zone, so the scene's local date and time mean the same
                        // clock here.
                        if (entity.getLastStartTime() == 0 && NortazoManager.isHaveGateway && timeZone != null
                                && NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getTimezoneId() != null
                                && NortazoManager.gatewayBean.getTimezoneId().equals(timeZone.getID())

                        ) {
                            if (NortazoManager.allScenesByName != null && NortazoManager.allScenesByName.size() > 0) {
                                // Scenes are matched to timers by name; when no scene has this
                                // name, lastStartTime stays 0 and the expiry check below turns the
                                // row off.
                                SceneBean sceneBean = NortazoManager.allScenesByName.get(entity.getName());

                                if (sceneBean != null) {

                                    on = sceneBean.isEnabled();

                                    List<SceneCondition> conditions = sceneBean.getConditions();
                                    String start = "";
                                    if (conditions != null) {
                                        for (SceneCondition condition : conditions) {

                                            // Only the first condition with a non-empty expr is
                                            // used: the break below leaves the loop after it.
                                            if (condition != null && condition.getExpr() != null && condition.getExpr().size() > 0) {

                                                List<Object> expr = condition.getExpr();
                                                // The first expr element is read as a map with
                                                // "date" and "time" entries.
                                                Map objects = (Map) expr.get(0);
                                                Object date = objects.get("date");
                                                Object time = objects.get("time");
                                                if (date != null && time != null) {
                                                    String s1 = date.toString();
                                                    String s2 = time.toString();
                                                    // Builds a "yyyyMMdd HH:mm:ss" string from the
                                                    // scene's date and time, adding ":00" as the
                                                    // seconds.
                                                    start = s1 + " " + s2 + ":00";

                                                    Log.e("start", sceneBean.getName() + ",enable:" + on + "  " + start);
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
                                                    long time1 = 0;
                                                    try {
                                                        time1 = simpleDateFormat.parse(start).getTime();
                                                        // The scene's time is the countdown's end, so the
                                                        // start is that end minus the period; for a 3600 s
                                                        // countdown the start is one hour before the scene
                                                        // time. A parse failure leaves lastStartTime at 0.
                                                        entity.setLastStartTime(time1 - entity.getCountdownTime() * 1000);
                                                    } catch (ParseException e) {

                                                    }

                                                    // Splits the time at its first colon, so "07:30"
                                                    // gives hour "07" and minutes "30".
                                                    int index = s2.indexOf(":");
                                                    String hour = s2.substring(0, index);
                                                    String min = s2.substring(index + 1, s2.length());

                                                    bean.setHours(hour);
                                                    bean.setMinutes(min);
                                                }


                                                break;
                                            }

                                        }


                                    }
                                }

                            }

                            Log.e("start", "enable:" + on + "  LastStartTime:" + entity.getLastStartTime() + " CountdownTime:" + entity.getCountdownTime() * 1000 + "    " + System.currentTimeMillis());

                            // A countdown whose end (start plus period in ms) is already past is
                            // shown as off, whatever the scene's enabled flag says.
                            if (entity.getLastStartTime() + entity.getCountdownTime() * 1000 < System.currentTimeMillis()) {
                                on = false;
                            }
                        } else {
                            // Without the gateway scene, the on state comes from the stored enable
                            // flag as judged by CountdownTv.isNeedStopTimer for this start time
                            // and period.
                            on = !CountdownTv.isNeedStopTimer(entity.getLastStartTime(), entity.getCountdownTime(), on);

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            // End time in ms is the last start plus the period; for example a
                            // start at 10:00 with a 5400 s period gives 11:30. This uses the
                            // phone's default time zone.
                            long time = entity.getLastStartTime() + entity.getCountdownTime() * 1000;
                            String format = simpleDateFormat.format(time);
                            int index = format.indexOf(":");
                            String hour = format.substring(0, index);
                            String min = format.substring(index + 1, format.length());
                            bean.setHours(hour);
                            bean.setMinutes(min);
                            Log.e("start","LastStartTime:" + entity.getLastStartTime() + " hours:" + hour+",minutes:"+min);
                        }

                        bean.setOn(on);

                        bean.setTitle(entity.getName());
                        // Stores the start time, which may have just been derived from the scene,
                        // so the row's countdown uses the same value.
                        bean.setLastTimestap(entity.getLastStartTime());
                        bean.setPeriodSecond(entity.getCountdownTime());

                        Log.e("start", "on:" + on + ",name:" + bean.getTitle());

                        uiBeans.add(bean);
                        entities.add(entity);
                    }

                    // Called once, after every timer has been converted.
                    view.showList(uiBeans);

                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus, pauses the shared dialog and disposes any pending repository
        // work, so no callback from start() or onStopTime reaches a destroyed view.
        unRegisterRxBus();
        AlertTipDialog.getInstance().onPause();
        compositeDisposable.clear();
    }

    private void unRegisterRxBus() {
        if (isRegister) {
            App.bus.unregister(this);
            isRegister = false;
        }
    }

    @Override
    public void onSupportInvisible() {
        clickIndex = -1;
    }

    @Override
    public void onItemClick(int position) {

        // Ignores positions past the end of the list, for example a click that arrives after a
        // delete has shortened it.
        if (entities != null && entities.size() > position) {
            TimerEntity entity = entities.get(position);
            // Marks the timer as an existing one, so the detail screen edits it instead of adding
            // a new timer.
            entity.setAddTimerMode(false);
            TimerDetailFragment timerDetailFragment = TimerDetailFragment.newInstance(entity, position);
            view.mStartFragment(timerDetailFragment, null);
        }

    }

    @Override
    public void onPowerClick(int position) {
        // Stops here when the admin check fails, before any network or gateway check.
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            return;
        }
        if (Utils.netWorkCheck(App.get().getApplicationContext())) {
            // With a gateway, the toggle works only while it is online and goes through the time
            // zone check first; without one, the toggle runs at once.
            if (NortazoManager.isHaveGateway) {

                if (NortazoManager.isOnline) {
                    isSameZone(position);
                } else {
                    AlertTipDialog.getInstance().show(mContext, mContext.getString(R.string.dialog_failed_check_internet_gateway));
                }

            } else {

                clickEnableDisable(position);
            }
        } else {
            ToastUtils.showToast(R.string.network_error);
        }
    }

    /**
     * Toggles one timer's enable state on its devices and updates the row only when at least one
     * device succeeds.
     */
    private void clickEnableDisable(int position) {
        if (entities != null && entities.size() > position) {

            view.showProgressDialog();

            clickIndex = position;

            timer2Apply = entities.get(clickIndex);

            // The target state is the opposite of what the row shows, not of the entity's stored
            // flag.
            boolean targetEnable = !uiBeans.get(clickIndex).isOn();
            // Captured as final locals so the callback updates the bean and timer that were
            // clicked, even if the fields change before the result arrives.
            final TimerListBean clickedBean = uiBeans.get(clickIndex);
            final TimerEntity clickedTimer = timer2Apply;
            Log.e(TAG, "处理的Timer = " + timer2Apply.getName() + "目标是否Enable = " + targetEnable);

            // Bus delivery is off during the operation and is requested again in onResult.
            unRegisterRxBus();
            TimerEnableManager manager = new TimerEnableManager();
            // Gateway mode is set only when a gateway exists and its bean is loaded.
            if (NortazoManager.isHaveGateway && NortazoManager.gatewayBean != null) {
                manager.setIsGatewayType(true);
            }

            manager.startEnable(timer2Apply, targetEnable, new HaveProgressAndResultListener() {
                @Override
                public void onSuccessProgress(DeviceEntity entity) {
                    // Each per-device result becomes a toast posted to the main looper, because
                    // Toast and the view must be used on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, mContext.getString(R.string.progress_succeed, entity.getName()), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onFailProgress(DeviceEntity entity) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, mContext.getString(R.string.progress_failed, entity.getName()), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResult(String result, String msg, List<DeviceEntity> successList, List<DeviceEntity> failList) {

                    registerBus();

                    new Handler(Looper.getMainLooper()).post(() -> {
                        view.hideProgressDialog();
                        // If no device succeeds, the row keeps its old state and only the result
                        // dialog appears.
                        if (successList.size() > 0) {
                            clickedBean.setOn(targetEnable);
                            // Reads the timer's start time when the result arrives, so the row
                            // shows the value held at that moment.
                            clickedBean.setLastTimestap(clickedTimer.getLastStartTime());
                            view.nofityItemchange(position);
                        }
                        showResultDialog(failList);
                    });


                }
            });
        }
    }

    /**
     * Lists every failed device name, each followed by a comma, then the failure text; with an
     * empty list it shows the success message instead.
     */
    private void showResultDialog( List<DeviceEntity> failList) {
        if (failList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (DeviceEntity entity : failList) {
                stringBuilder.append(entity.getName()).append(",");
            }
            stringBuilder.append(mContext.getString(R.string.process_fail));

            AlertTipDialog.getInstance().show(mContext, stringBuilder.toString());
        } else {
            AlertTipDialog.getInstance().show(mContext, mContext.getString(R.string.success));
        }
    }

    @Override
    public void onStopTime(int index) {
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            return;
        }
        // Index must be valid in both parallel lists; otherwise nothing happens.
        if (uiBeans != null && uiBeans.size() > 0 && uiBeans.size() > index && entities != null && entities.size() > 0 && entities.size() > index) {

            uiBeans.get(index).setOn(false);
            timer2Apply = entities.get(index);
            timer2Apply.setEnable(false);
            // Stopping stamps the current time as the last start, on both the row and the entity,
            // so they agree and the countdown reads as ended.
            uiBeans.get(index).setLastTimestap(System.currentTimeMillis());
            timer2Apply.setLastStartTime(System.currentTimeMillis());

            // Saves the change on the IO scheduler without a result handler; the row is redrawn at
            // once and does not wait for the write.
            Disposable disposable = TimerRepository.getInstance().createOrUpdate(timer2Apply)
                    .subscribeOn(Schedulers.io())
                    .subscribe();

            compositeDisposable.add(disposable);
            view.nofityItemchange(index);
        }
    }

    /**
     * Removes the same index from both lists to keep them aligned. An index past the end only
     * hides the progress dialog.
     */
    private void callAfterDeleteSuccess(int index) {
        view.hideProgressDialog();
        if (uiBeans.size() > index) {
            uiBeans.remove(index);
            entities.remove(index);
            view.notifyDataChange();
        }

    }

    /**
     * Deletes one timer: through the gateway when there is one, otherwise from each device with an
     * optional forced retry.
     */
    private void clickDelete(int position) {
        if (entities != null && entities.size() > position) {

            view.showProgressDialog();
            clickIndex = position;
            timer2Apply = entities.get(clickIndex);

            // Bus delivery is turned off for the delete; none of the delete paths below request it
            // again.
            unRegisterRxBus();

            if (NortazoManager.isHaveGateway) {

                TimerDeleteManager gatewayManager = new TimerDeleteManager();
                gatewayManager.removeGatewayType(timer2Apply, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 网关类型删除Timer成功");
                        // The gateway path has no per-device results; success removes the row
                        // directly.
                        callAfterDeleteSuccess(position);
                    }

                    @Override
                    public void onFail(String result, String msg) {
                        Log.e(TAG, "onSuccess: 网关类型删除Timer失败， msg = " + msg);
                        view.hideProgressDialog();
                        AlertTipDialog.getInstance().show(mContext, msg);
                    }
                });

            } else {

                timerDeleteManager = new TimerDeleteManager();
                // This manager is stored in timerDeleteManager before the call, so a forced retry
                // can reuse it.
                timerDeleteManager.removeNormalType(timer2Apply, new OperationDeleteScheduleListener() {
                    @Override
                    public void onSuccessProgress(DeviceEntity entity) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(mContext, mContext.getString(R.string.progress_succeed, entity.getName()), Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onFailProgress(DeviceEntity entity) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(mContext, mContext.getString(R.string.progress_failed, entity.getName()), Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResult(List<DeviceEntity> successList, List<DeviceEntity> failList, String errorReason) {

                        view.hideProgressDialog();
                        // When errorReason has no text, the per-device lists decide the outcome;
                        // otherwise that reason is shown and the row stays.
                        if (errorReason.isEmpty()) {
                            showDeleteResultDialog(position, failList);
                        } else {
                            AlertTipDialog.getInstance().show(mContext, errorReason);
                        }

                    }
                });
            }
        }
    }

    /**
     * When some devices failed, the user is asked whether to force the delete, and the row stays
     * unless the forced delete succeeds; with no failures the row is removed at once.
     */
    private void showDeleteResultDialog(int position, List<DeviceEntity> failList) {
        if (failList.size() > 0) {
            Log.e(TAG, "showDeleteResultDialog: 强制有失败的， size = " + failList.size());

            ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
            confirmDialog.show();

            StringBuilder stringBuilder = new StringBuilder();
            for (DeviceEntity entity : failList) {
                stringBuilder.append(entity.getName()).append(",");
            }

            // The title is the failed device names, each followed by a comma, then the
            // force-delete prompt.
            confirmDialog.setConfirmTitle(stringBuilder + mContext.getString(R.string.dialog_title_force_delete));

            confirmDialog.setOkListener(() -> processForceDelete(position));

        } else {
            callAfterDeleteSuccess(position);
        }
    }

    /**
     * Does nothing if no non-gateway delete has set timerDeleteManager; otherwise it retries
     * through force() and removes the row on success.
     */
    private void processForceDelete(int index) {
        if (timerDeleteManager != null) {
            view.showProgressDialog();
            timerDeleteManager.force(new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 强制删除成功");
                    callAfterDeleteSuccess(index);
                }

                @Override
                public void onFail(String result, String msg) {
                    Log.e(TAG, "onFail: 强制删除失败， msg = " + msg);
                    view.hideProgressDialog();
                    AlertTipDialog.getInstance().show(mContext, msg);
                }
            });
        }

    }

    @Override
    public void onDeleteClick(int position) {
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            return;
        }
        // A failed network check only shows a toast; no delete is started.
        if (Utils.netWorkCheck(App.get().getApplicationContext())) {
            clickDelete(position);
        } else {
            ToastUtils.showToast(R.string.network_error);
        }

    }

    /**
     * Before a gateway toggle, warns about a time zone mismatch, then toggles after the user
     * confirms or at once when there is no warning.
     */
    private void isSameZone(int position) {
        TimeZone timeZone = TimeZone.getDefault();
        SceneBean sceneBean = NortazoManager.allScenesByName.get(entities.get(position).getName());
        String condition = "";
        if (sceneBean != null && sceneBean.getConditions() != null && sceneBean.getConditions().size() > 0) {
            List<SceneCondition> conditions = sceneBean.getConditions();
            for (SceneCondition sceneCondition : conditions) {
                if (sceneCondition != null && sceneCondition.getExpr() != null && sceneCondition.getExpr().size() > 0) {
                    // The inner break takes the first expr element of each condition, but the
                    // outer loop goes on, so the text kept comes from the last condition with a
                    // non-empty expr.
                    for (Object c : sceneCondition.getExpr()) {
                        //只取第一个
                        Log.e("Timer isSameZone", "condition:" + c.toString());
                        condition = c.toString();
                        break;
                    }
                }
            }
        }

        // Warns only when turning a timer on (the row is off) and a gateway bean exists, and when
        // the gateway's zone differs from the phone's or the condition text lacks either zone ID.
        // For example, with phone and gateway both in one zone and that ID in the condition text,
        // no dialog appears.
        if (!uiBeans.get(position).isOn() && timeZone != null && timeZone.getID() != null && NortazoManager.gatewayBean != null &&
                (((NortazoManager.gatewayBean.getTimezoneId() != null && !NortazoManager.gatewayBean.getTimezoneId().equals(timeZone.getID())
                        || !condition.contains(timeZone.getID()))
                        || (NortazoManager.gatewayBean.getTimezoneId() != null && !condition.contains(NortazoManager.gatewayBean.getTimezoneId()))))) {

            Log.e("TimeZone", "timezone:" + timeZone.getID() + ",Gateway timezone:" + NortazoManager.gatewayBean.getTimezoneId());
            String content = App.get().getString(R.string.fail_timeZone);
            ConfirmDialog confirmDialog = new ConfirmDialog(App.get().mActivity);
            confirmDialog.show();
            // The dialog can't be cancelled and its cancel button is disabled, so OK is the only
            // way out, and it still runs the toggle.
            confirmDialog.setCancelable(false);
            confirmDialog.setConfirmTitle(content);
            confirmDialog.setCancelEnabled(false);
            confirmDialog.setOk(R.string.done);
            confirmDialog.setOkListener(() -> clickEnableDisable(position));

        } else {
            // Same toggle as after the warning, run without asking.
            Log.e("TimeZone", "timezone:" + timeZone.getID() + ",Gateway timezone:" + (NortazoManager.gatewayBean != null ? NortazoManager.gatewayBean.getTimezoneId() : null));
            clickEnableDisable(position);
        }

    }
}
