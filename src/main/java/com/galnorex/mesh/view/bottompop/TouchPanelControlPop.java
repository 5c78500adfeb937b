/*
 * A bottom popup that shows a touch panel's keys, what each key is bound to, and that key's timer,
 * and lets the user edit the timer on a second page. It is inflated and shown from the
 * constructor. The constructor's steps run in a fixed order: the handler is made first, because
 * every dialog step posts through it; init() inflates contentView before fbid() looks up views in
 * it; and the wheels, listeners and key states are set only after that. Clicks write into the
 * shared itemData bean, holding timer edits in its tmp fields, and pass saving, linking and
 * deleting to a Listener. For devices that LUtils.isAlertDevice accepts, a setup chain starts:
 * flash the device, choose a button count, send it, rename, store the entity, then redraw the
 * panel with the new count and notify the ConfigDoneListener.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.add.device.ConfigPanelButtonsManager;
import com.galnorex.mesh.managers.edit.device.DeviceRenameManager;
import com.galnorex.mesh.managers.edit.device.FindMeManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.galnorex.mesh.view.RenameDeviceDialog;
import com.galnorex.mesh.view.dialogs.ConfigButtonsDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The popup is built and shown by its constructor. listener and configDoneListener stay null until
 * setListener and setConfigDoneListener are called, and each place that uses them checks for null
 * first.
 */
public class TouchPanelControlPop extends BottomPop {
    private Context mContext;
    private Listener listener;
    private View contentView;
    // control
    public TextView ctrlLinkToTv;
    /**
     * Detail panel for the selected hole when a function is bound to it. updateByData hides it,
     * and touchSwitchView shows it.
     */
    private View ctrlContentRoot;
    private TextView ctrlContentIcon;
    private TextView ctrlAddTimerBtn;
    private TextView ctrlTimeTv;
    private TextView ctrlTimeContentTv;
    private ImageView ctrlTimeEnableIv;
    public RelativeLayout controlLinkToRoot;
    /**
     * Shows the bound position text (a2PopSelectPositionStr) of the selected hole.
     */
    private TextView popSelectStrTv;

    /**
     * Holds the key buttons. updateByData shows it, and touchSwitchView hides it while one key's
     * details are shown.
     */
    public RelativeLayout touchPanelContentRoot;

    // page
    private View page1Root;
    private View page2Root;

    private View addTimerBackIv;
    private View addTimerSaveTv;
    private View backIv;

    /**
     * Wheel positions 0 to 23 equal the hour value, so a position is stored directly as tmpHour.
     */
    private WheelPicker startHourPicker;

    private WheelPicker startMinutePicker;

    /**
     * A tap here calls showOn2OffEnableUp(true), which sets tmpAddTimerOnOff to 1 for the selected
     * hole.
     */
    private View offRoot;

    /**
     * A tap here calls showOn2OffEnableUp(false), which sets tmpAddTimerOnOff to 0.
     */
    private View onRoot;

    /**
     * The six key slots. Which ones are visible depends on itemData.switchCount (see
     * updateByData). Slot n passes index n-1 to touchSwitchView.
     */
    private ImageButton tp_switch1;

    private ImageButton tp_switch2;

    private ImageButton tp_switch3;

    private ImageButton tp_switch4;

    private ImageButton tp_switch5;

    private ImageButton tp_switch6;

    private TextView deviceNameTv;
    private TextView deviceIdTv;
    private TextView deviceFindMe;
    private ImageView deviceIconIv;

    /**
     * Bound to the thread that ran the constructor. runOnUiThread posts every dialog and progress
     * change to it, so manager callbacks from other threads reach the views through this handler.
     */
    private Handler handler;
    private View ctrlTimeContentRoot;
    private LinearLayout ctrlSetTimeRoot;
    private String TAG = getClass().getSimpleName();
    /**
     * Shared, mutable UI state. settingHole picks the addTimeSets entry that the timer controls
     * read and write; switchCount and isH6CSB decide how key slots map to entries.
     */
    private TouchPanelControlUiBean itemData;
    /**
     * Set true once a key is touched. The back button then redraws the key grid instead of closing
     * the popup.
     */
    boolean isLastPage = false;
    private DeviceEntity deviceEntity;
    private ProgressTipDialog progressTipDialog;
    /**
     * Kept in a field so that the 30-second timeout can dismiss it if it is still open.
     */
    ConfirmDialog findMeDialog;
    /**
     * The button count last reported by ConfigButtonsDialog. It is 0 until the dialog reports a
     * choice. It is sent to the device and then copied into itemData.switchCount by configDone.
     */
    int buttonNum;
    private ConfigDoneListener configDoneListener;
    /**
     * The pending find-me timeout. It is held so that either answer in the flashing dialog can
     * cancel it.
     */
    Disposable disposableFindMeTimeout;
    /**
     * The steps below must run in this order. initRootView comes last because it may hide header
     * views and start the flash flow, and both need the views bound and filled in.
     */
    public TouchPanelControlPop(Context context, TouchPanelControlUiBean itemData, DeviceEntity deviceEntity) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        this.deviceEntity = deviceEntity;
        progressTipDialog = new ProgressTipDialog(context);
        initHandler();
        init();
        fbid();
        initWheel();
        initEvent();
        updateByData();
        initRootView();
    }

    /**
     * If the calling thread is not the main thread, a Looper is prepared for it so that new
     * Handler() can bind to it. If Looper.prepare throws because that thread already has a Looper,
     * the catch returns false and handler stays null. The method returns true when a handler
     * exists.
     */
    protected boolean initHandler() {
        if (handler == null) {
            try {
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    Looper.prepare();
                }
                handler = new Handler();
            } catch (Exception e) {
                Log.e(TAG, "initHandler: 初始化handler出错");
                return false;
            }
        }
        return true;
    }

    /**
     * Hides or shows the header and the link row together. INVISIBLE, not GONE, is used, so these
     * views keep their space in the layout while hidden.
     */
    private void setRootVisible(boolean isShow) {
        if (isShow) {
            controlLinkToRoot.setVisibility(View.VISIBLE);
            deviceIdTv.setVisibility(View.VISIBLE);
            deviceNameTv.setVisibility(View.VISIBLE);
            deviceFindMe.setVisibility(View.VISIBLE);
            deviceIconIv.setVisibility(View.VISIBLE);
        } else {
            controlLinkToRoot.setVisibility(View.INVISIBLE);
            deviceIdTv.setVisibility(View.INVISIBLE);
            deviceNameTv.setVisibility(View.INVISIBLE);
            deviceFindMe.setVisibility(View.INVISIBLE);
            deviceIconIv.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Posted through the handler, so manager callbacks may call it from any thread. The isShowing
     * check stops a second show while the dialog is already up.
     */
    private void showProgress() {
        runOnUiThread(() -> {
            if (progressTipDialog != null && !progressTipDialog.isShowing()) {
                progressTipDialog.show();
            }
        });
    }

    /**
     * The counterpart of showProgress. It is posted the same way and dismisses only a dialog that
     * is showing.
     */
    private void dismissProgress() {
        runOnUiThread(() -> {
            if (progressTipDialog != null && progressTipDialog.isShowing()) {
                progressTipDialog.dismiss();
            }
        });
    }


    /**
     * Runs last in the constructor, so the header is already filled in before it may be hidden for
     * setup.
     */
    private void initRootView() {
        // 需配置的设备先进入闪灯找设备流程，并隐藏设备信息
        if (LUtils.isAlertDevice(deviceEntity)) {
            showFlashDialog();
            setRootVisible(false);
        } else {
            setRootVisible(true);
        }
    }


    /**
     * Entry point of the setup chain. It is also re-entered from the resume buttons of the ended
     * and incomplete dialogs and from ConfigButtonsDialog. On success, the 30-second timer starts
     * and a non-cancelable dialog offers "found", which leads to button configuration, or cancel,
     * which leads to the incomplete dialog. On failure, the progress dialog closes and the
     * incomplete dialog opens.
     */
    private void showFlashDialog() {
        showProgress();
        new FindMeManager().startFind(deviceEntity, new OperationListener() {
            @Override
            public void onSuccess() { // 闪烁成功。
                dismissProgress();
                // Started before the dialog is built, so the 30 seconds count from the moment the
                // flash succeeded.
                startFindMeModeEndTimer();
                Log.e(TAG, "onSuccess: flash成功");
                //显示进入findMe模式的对话框
                findMeDialog = new ConfirmDialog(mContext);
                findMeDialog.show();
                findMeDialog.setCancelable(false);
                String confirmTitle = mContext.getString(R.string.dialog_title_device_flashing);
                findMeDialog.setConfirmTitle(confirmTitle);
                findMeDialog.setCancelEnabled(true);
                findMeDialog.setCancel(mContext.getString(R.string.dialog_action_cancel));
                findMeDialog.setOk(mContext.getString(R.string.dialog_action_device_found));

                //设置“闪烁成功”对话框，点击“确定”做什么，点击“取消”做什么：
                findMeDialog.setOkListener(() -> {
                    showConfigButtonDialog(); // 显示配置按钮对话框
                    cancelFindMeModeEndTimer(); // 取消计时
                });
                findMeDialog.setCancelListener(() -> {
                    showSetUpIncompleteDialog();
                    cancelFindMeModeEndTimer(); // 取消计时
                });
            }

            @Override
            public void onFail(String code, String msg) { // 闪灯失败，说明没有进入findMe模式。
                Log.e(TAG, "onFail: 显示flash失败, msg = " + msg);
                dismissProgress();
                showSetUpIncompleteDialog();
            }
        });
    }

    /**
     * Emits one value after a 30-second delay and handles it on the main thread. It closes the
     * flashing dialog if that dialog is still open, then offers to resume or close. Keeping the
     * Disposable lets cancelFindMeModeEndTimer stop the delay before it fires.
     */
    private void startFindMeModeEndTimer() {
        disposableFindMeTimeout = Observable.just("timeout")
                .subscribeOn(Schedulers.io())
                .delay(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // 给出弹窗
                    Log.e(TAG, "startFindMeModeEndTimer: 对话框计时到点了");
                    if (findMeDialog != null && findMeDialog.isShowing())
                        findMeDialog.dismiss();
                    showFindMeModeHasEndedDialog();
                });
    }

    /**
     * The null check covers the case where the flash never succeeded and no timer was started.
     * Disposing an already disposed timer is skipped.
     */
    private void cancelFindMeModeEndTimer() {
        if (disposableFindMeTimeout != null && !disposableFindMeTimeout.isDisposed()) {
            Log.e(TAG, "cancelFindMeModeEndTimer: 取消计时");
            disposableFindMeTimeout.dispose();
        }
    }

    /**
     * Shown when the 30 seconds run out. Resume restarts the flash, and close moves to the
     * incomplete dialog.
     */
    private void showFindMeModeHasEndedDialog() {
        runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.show();
            dialog.setCancelable(false);
            String confirmTitle = getString(R.string.dialog_title_device_find_me_ended);
            dialog.setConfirmTitle(confirmTitle);
            dialog.setCancelEnabled(true);
            dialog.setCancel(getString(R.string.dialog_action_close));
            dialog.setOk(getString(R.string.dialog_action_action_resume));
            dialog.setOkListener(() -> showFlashDialog());
            dialog.setCancelListener(() -> showSetUpIncompleteDialog());

        });
    }


    /**
     * The fallback for a failed flash, a cancel, or a closed timeout. Resume starts the flash
     * again. "Set up later" dismisses the whole popup, with the header still hidden.
     */
    private void showSetUpIncompleteDialog() {
        runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.show();
            dialog.setCancelable(false);
            String confirmTitle = getString(R.string.dialog_title_device_set_up_incomplete);
            dialog.setConfirmTitle(confirmTitle);
            dialog.setCancelEnabled(true);
            dialog.setCancel(getString(R.string.dialog_action_set_up_later));
            dialog.setOk(getString(R.string.dialog_action_action_yes_resume));
            dialog.setOkListener(() -> showFlashDialog());
            dialog.setCancelListener(() -> dismiss());

        });
    }


    private String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * The radio listener writes the count into the field; TouchPanelControlPop.this is needed
     * because the lambda parameter has the same name. Confirm reads that field, and resume starts
     * the flash again.
     */
    private void showConfigButtonDialog() {
        ConfigButtonsDialog configButtonsDialog = new ConfigButtonsDialog();
        configButtonsDialog.show(mContext);
        configButtonsDialog.setRadioPositionListener(buttonNum -> {
            TouchPanelControlPop.this.buttonNum = buttonNum;
        });
        configButtonsDialog.setConfirmListener(view -> {
            // The lambda parameter here is a View, so buttonNum refers to the field set by the
            // radio listener.
            Log.e(TAG, "按钮数, buttonNum = " + buttonNum);
            processConfigButton(buttonNum);
        });
        configButtonsDialog.setResumeListener(v -> {
            showFlashDialog(); // 相当于重新点击了一遍
        });


    }

    /**
     * Fills in the entity in memory before sending the count: button index, a hardware name from
     * LUtils.getHCSBNewName, the icon derived from that name, and a default name of the icon's
     * selectedNameStr, a space, and the device id. For example, "Touch" and id 12 give "Touch 12".
     * The repository writes in rename and in the first-config guide are what store these fields.
     */
    private void processConfigButton(int buttonNum) {
        showProgress();
        deviceEntity.setActiveButtonIdx(buttonNum);
        deviceEntity.setHardwareName(LUtils.getHCSBNewName(buttonNum));
        deviceEntity.setIcon(DeviceUiMap.initDeviceIcon(deviceEntity.getHardwareName()));
        DeviceUiMap deviceEntityUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        String name = deviceEntityUiMap.selectedNameStr + " " + deviceEntity.getDid();
        deviceEntity.setName(name);

        // 把按键数配置到设备
        new ConfigPanelButtonsManager().startConfig(deviceEntity, buttonNum, new OperationListener() {
            @Override
            public void onSuccess() {
                dismissProgress();
                showReNameDialog(deviceEntity); // 显示改名的对话框
            }

            @Override
            public void onFail(String code, String msg) {
                dismissProgress();
                Log.e(TAG, "onFail: 配置按键失败， msg = " + msg);
                showMsg(getString(R.string.error_message_config_buttons) + msg);
            }
        });
    }

    /**
     * The dialog opens with the generated name. An empty name shows a message and leaves the
     * dialog open. An unchanged name skips the device rename and goes straight to configDone.
     * Cancel goes back to choosing the button count.
     */
    private void showReNameDialog(DeviceEntity deviceEntity) {
        runOnUiThread(() -> {
            RenameDeviceDialog dialog = new RenameDeviceDialog();
            dialog.show(mContext, DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).editDialogIconResId,
                    deviceEntity.getName(), new RenameDeviceDialog.OnRename() {
                        @Override
                        public void onClickOk(final String name) {
                            if (name == null || name.isEmpty()) {
                                showMsg(getString(R.string.name_can_not_be_empty));
                            } else {
                                dialog.dismiss();
                                // Only a changed name is sent to the device. An equal name needs
                                // no round trip.
                                if (!name.equals(deviceEntity.getName())) {
                                    deviceEntity.setName(name);
                                    rename(name);
                                } else {
                                    configDone();
                                }
                            }
                        }

                        @Override
                        public void onClickMiddle() {
                        }

                        @Override
                        public void onClickCancel() {
                            dialog.dismiss();
                            showConfigButtonDialog();
                        }
                    });
            dialog.isShowCancel(true);
        });
    }

    /**
     * An empty name goes straight to configDone. Otherwise the rename is sent to the device. On
     * success, the entity is written through DeviceRepository and configDone runs on the main
     * thread. The progress dialog stays up until configDone dismisses it. On failure, configDone
     * is not called, so the header stays hidden.
     */
    private void rename(String name) {
        if (name == null || name.isEmpty()) {
            configDone();
            return;
        }
        Log.e(TAG, "rename: 要修改的名字 = " + name);
        deviceEntity.setName(name);
        showProgress();
        new DeviceRenameManager().startRename(deviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 改名成功");
                // The stored entity is not used here; completing the write is only the signal to
                // finish.
                new CompositeDisposable()
                        .add(DeviceRepository.getInstance()
                                .createOrUpdate(deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(entity -> {
                                    configDone();
                                })
                        );
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 修改名字失败， msg = " + msg);
                dismissProgress();
                showMsg(getString(R.string.edit_name_fail));
            }
        });
    }



    /**
     * Copies the final name, the icon's on-image and the chosen count into itemData. It then runs
     * initEvent again to refresh the header and rebind the listeners, and runs updateByData to
     * redraw the keys. For example, buttonNum 3 sets switchCount to 3, which leaves slots 2, 4 and
     * 6 visible. The ConfigDoneListener fires after the redraw.
     */
    private void configDone() {
        runOnUiThread(() -> {
            dismissProgress();
            setRootVisible(true);

            itemData.name = deviceEntity.getName();
            DeviceUiMap deviceEntityUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            itemData.imageResOn = deviceEntityUiMap.onResId;
            itemData.switchCount = buttonNum;
            initEvent();
            updateByData();
            Log.e(TAG, "configDone: 配置结束了");
            if (configDoneListener != null) {
                configDoneListener.onConfigButtonsDone();
            }

            // 按首次配置的提示
            firstConfigDoneShowLinkGuideDialog();
        });
    }

    /**
     * Shown only while isWaringToRemote is false. It has no cancel button, so OK is the only way
     * out. OK sets the flag, stores the entity, and then starts a property upload with the stored
     * entity, so the next configuration skips this guide.
     */
    private void firstConfigDoneShowLinkGuideDialog() {

        if (!deviceEntity.isWaringToRemote()) {
            // 提示（只用提示一次）
            ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCancelEnabled(false);
            dialog.setOk(getString(R.string.dialog_action_done));
            dialog.setConfirmTitle(R.string.touch_first_set);

            dialog.setOkListener(() -> {
                Log.e(TAG, "onSuccess: 改名成功");
                deviceEntity.setWaringToRemote(true); // 同步到DeviceRoom数据
                new CompositeDisposable()
                        .add(DeviceRepository.getInstance()
                                .createOrUpdate(deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(entity -> {
                                    // 主动上传属性
                                    new PropertyUploadManager()
                                            .startUpload(entity);
                                })
                        );
            });

        }

    }

    /**
     * A dialog with one button: the OK button is disabled and the cancel button, labelled with
     * dialog_action_ok, closes it.
     */
    private void showMsg(String msg) {
        runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.show();
            dialog.setOkEnabled(false);
            dialog.setCancelable(false);
            dialog.setConfirmTitle(msg);
            dialog.setCancelEnabled(true);
            dialog.setCancel(getString(R.string.dialog_action_ok));
        });
    }

    /**
     * Always posts to the handler from initHandler, even when already on that thread, so the
     * runnable runs after the current work finishes.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Chooses the horizontal or vertical layout from the entity. Both layouts must contain every
     * id that fbid and initEvent look up. The popup is full width, as tall as its content, and
     * shown at the bottom right away.
     */
    private void init() {
        if (deviceEntity.isHorizontal()) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_touchpanel_horizontal, null);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_touchpanel, null);
        }
        setTouchable(true);
        setFocusable(true);
        // Returning false consumes no touch, so touches reach the popup's views as usual.
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Must run after init(), because contentView is set there.
     */
    private void fbid() {
        page1Root = contentView.findViewById(R.id.page1Root);

        ctrlTimeContentRoot = contentView.findViewById(R.id.ctrlTimeContentRoot);
        ctrlLinkToTv = contentView.findViewById(R.id.ctrlLinkToTv);

        ctrlContentRoot = contentView.findViewById(R.id.ctrlContentRoot);
        ctrlSetTimeRoot = contentView.findViewById(R.id.ctrlSetTimeRoot);
        controlLinkToRoot = contentView.findViewById(R.id.controlLinkToRoot);
        touchPanelContentRoot = contentView.findViewById(R.id.touchPanelContentRoot);
        ctrlContentIcon = contentView.findViewById(R.id.ctrlContentIcon);
        ctrlAddTimerBtn = contentView.findViewById(R.id.ctrlAddTimerBtn);
        ctrlTimeTv = contentView.findViewById(R.id.ctrlTimeTv);
        ctrlTimeContentTv = contentView.findViewById(R.id.ctrlTimeContentTv);
        ctrlTimeEnableIv = contentView.findViewById(R.id.ctrlTimeEnableIv);
        popSelectStrTv = contentView.findViewById(R.id.popSelectStrTv);

        page2Root = contentView.findViewById(R.id.page2Root);

        addTimerBackIv = contentView.findViewById(R.id.addTimerBackIv);
        backIv = contentView.findViewById(R.id.backIv);
        addTimerSaveTv = contentView.findViewById(R.id.addTimerSaveTv);

        startHourPicker = contentView.findViewById(R.id.startHourPicker);
        startMinutePicker = contentView.findViewById(R.id.startMinutePicker);

        offRoot = contentView.findViewById(R.id.offRoot);
        onRoot = contentView.findViewById(R.id.onRoot);

        //switch
        tp_switch1 = contentView.findViewById(R.id.tp_switch1);
        tp_switch2 = contentView.findViewById(R.id.tp_switch2);
        tp_switch3 = contentView.findViewById(R.id.tp_switch3);
        tp_switch4 = contentView.findViewById(R.id.tp_switch4);
        tp_switch5 = contentView.findViewById(R.id.tp_switch5);
        tp_switch6 = contentView.findViewById(R.id.tp_switch6);

        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceFindMe = contentView.findViewById(R.id.deviceFindMe);
        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);

        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
    }

    /**
     * Builds the lists "00" to "23" and "00" to "59", so each wheel position equals its value; for
     * example, position 7 is "07". The strings are formatted with the default locale.
     */
    private void initWheel() {
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        startHourPicker.setData(hourList);
        startMinutePicker.setData(minuteList);
    }

    /**
     * Moves both wheels to 00:00 for a new timer.
     */
    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }

    /**
     * Runs from the constructor and again from configDone. Each setter replaces the listener set
     * before, and the header text is read again from itemData.
     */
    private void initEvent() {
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);

        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(R.string.edit);


        // A local lookup of the same id that fbid stored in the field.
        ImageView deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);


        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        // Link, delete and edit each close the popup before notifying the listener; the actual
        // work is left to the listener.
        ctrlLinkToTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlLinkTo();
            }
        });

        contentView.findViewById(R.id.ctrlDeleteBtn).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlDelete();
            }
        });
        contentView.findViewById(R.id.saveTv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelStartSetting();
            }
        });


        // Starts a new timer on page 2: the wheels reset to 00:00, and the saved on/off, hour and
        // minute of the selected hole are copied into its tmp fields. Those tmp fields are the
        // only place edits go until the listener saves them.
        ctrlAddTimerBtn.setOnClickListener(v -> {
            resetWheel();
            itemData.currentPage = 1;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;
            updateByData();
        });
        // Returns to page 1 without touching the tmp values.
        addTimerBackIv.setOnClickListener(view -> {
            itemData.currentPage = 0;
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        });

        // Before a key is touched, back closes the popup. After a key is touched, back redraws the
        // key grid and clears the flag, so a second press closes the popup.
        backIv.setOnClickListener(v -> {
            if (!isLastPage) {
                dismiss();

            } else {
                updateByData();           // 还原配置
                isLastPage = false;
            }
        });

        deviceFindMe.setOnClickListener(v -> showFindMeDialog());

        // Scrolling writes the position straight into the tmp value, since position equals the
        // hour (or minute, below).
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = position;
        });
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = position;
        });

        // Reads the current wheel positions again, so the tmp values are right even if no scroll
        // event fired. Copying tmp into the saved fields is left to the listener.
        addTimerSaveTv.setOnClickListener(v -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = startHourPicker.getCurrentItemPosition();
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = startMinutePicker.getCurrentItemPosition();

            if (listener != null) {
                listener.onTouchPanelAddTimerSave();
            }

        });
        // offRoot sets tmp 1 and onRoot sets tmp 0, which matches touchSwitchView showing
        // arrow_with_on for a value of 0.
        offRoot.setOnClickListener(v -> {
            showOn2OffEnableUp(true);
        });
        onRoot.setOnClickListener(v -> {
            showOn2OffEnableUp(false);
        });

        // Asks the listener to disable the timer when addTimerEnable is 1 and to enable it
        // otherwise. This code does not change the flag itself.
        ctrlTimeEnableIv.setOnClickListener(v -> {
            if (listener != null) {
                if (itemData.addTimeSets.get(itemData.settingHole).addTimerEnable == 1) {
                    listener.onTouchPanelAddTimerEnableClick(false);
                } else {
                    listener.onTouchPanelAddTimerEnableClick(true);
                }
            }

        });

        // Edits an existing timer. It opens page 2 like the add button but keeps the wheel
        // positions that touchSwitchView set from tmpHour and tmpMinute.
        ctrlTimeContentRoot.setOnClickListener(v -> {
            itemData.currentPage = 1;
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            updateByData();
        });

        // The touched key is drawn as linked right away. The 0-based slot index goes to
        // touchSwitchView, which maps it to a hole.
        tp_switch1.setOnClickListener(v -> {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            touchSwitchView(false, 0);
        });
        tp_switch2.setOnClickListener(v -> {
            tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            touchSwitchView(false, 1);
        });
        tp_switch3.setOnClickListener(v -> {
            tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            touchSwitchView(false, 2);
        });
        tp_switch4.setOnClickListener(v -> {
            tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            touchSwitchView(false, 3);
        });
        tp_switch5.setOnClickListener(v -> {
            tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            touchSwitchView(false, 4);
        });
        tp_switch6.setOnClickListener(v -> {
            tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            touchSwitchView(false, 5);
        });

        deviceFindMe.setOnClickListener(v -> showFindMeDialog());
    }

    /**
     * Shows a flashing dialog and starts the device flash. Both outcomes of startFind are ignored.
     */
    private void showFindMeDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_title_flashing);
        dialog.setCancelEnabled(false);
        new FindMeManager().startFind(deviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String code, String msg) {
            }
        });
    }

    /**
     * Records the timer direction in tmpAddTimerOnOff (true gives 1, false gives 0) and swaps the
     * two stroke drawables between offRoot and onRoot to show the choice.
     */
    private void showOn2OffEnableUp(boolean isUp) {
        if (isUp) {
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = 1;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        } else {
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = 0;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        }
    }

    /**
     * When isCorrect is false and the panel is not H6CSB, the slot index is converted into a
     * compact hole index; H6CSB panels use slot indexes directly. For example, on a 2-key panel,
     * tapping slot 6 (index 5) selects hole 1. A bound hole shows its function, its timer or an
     * add-timer button, and its direction styling. An unbound hole shows the link prompt instead.
     */
    public void touchSwitchView(boolean isCorrect, int index) {
        isLastPage = true;

        if (!itemData.isH6CSB) {
            if (!isCorrect) {
                index = getIndexByTouch(index);
            }
        }

        itemData.currentPage = index;
        itemData.settingHole = index;
        itemData.currentPage = 0;
        // The detail view always opens on page 1.
        page1Root.setVisibility(View.VISIBLE);
        page2Root.setVisibility(View.GONE);

        if (itemData.addTimeSets.get(index).isABind) {  // 已经拖动了功能的孔位
            ctrlContentRoot.setVisibility(View.VISIBLE);
            ctrlLinkToTv.setVisibility(View.GONE);
            touchPanelContentRoot.setVisibility(View.GONE);

            TouchPanelControlUiBean.AddTimeSet addTimeSet = itemData.addTimeSets.get(index);
            String name = addTimeSet.aBindedName;
            int icon = addTimeSet.aBindedIcon;
            popSelectStrTv.setText(addTimeSet.a2PopSelectPositionStr);
            ctrlContentIcon.setText(name);
            Drawable top = ContextCompat.getDrawable(mContext, icon);
            // setCompoundDrawables uses the drawable's current bounds, so the icon is given a 60
            // dp square first.
            top.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
            ctrlContentIcon.setCompoundDrawables(null, top, null, null);

            // 走下面的按钮逻辑
            if (addTimeSet.isAlreadyAddTimer) { // 已定时模式
                ctrlAddTimerBtn.setVisibility(View.GONE);
                ctrlSetTimeRoot.setVisibility(View.VISIBLE);
                // The saved hour and minute are passed to the time_minute format string.
                ctrlTimeTv.setText(mContext.getString(R.string.time_minute, addTimeSet.hour, addTimeSet.minute));
                if (addTimeSet.addTimerOnOff == 0) {
                    ctrlTimeContentTv.setText(R.string.arrow_with_on);
                } else {
                    ctrlTimeContentTv.setText(R.string.arrow_with_off);
                }

                if (addTimeSet.addTimerEnable == 0x01) {  // "01",// 定时任务启着呢
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_on);
                } else { // "00",// 定时器不启用
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_off);
                }

                // Puts the wheels at the tmp values, so the edit page opens at the time being
                // edited.
                startHourPicker.setSelectedItemPosition(addTimeSet.tmpHour);
                startMinutePicker.setSelectedItemPosition(addTimeSet.tmpMinute);

            } else { // 没有定时模式
                // The add-timer button shows only when hideAddTimerBtn is false and dryType is not
                // above 0.
                if (addTimeSet.hideAddTimerBtn) { // 隐藏了设定定时的按钮
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                } else {
                    if (addTimeSet.dryType > 0 ) { // 有 dryType 时没有定时按钮。
                        ctrlAddTimerBtn.setVisibility(View.GONE);
                    } else  { // 默认情况这里显示设定定时按钮，如果传入了不显示设定定时按钮，就不会执行到这里
                        ctrlAddTimerBtn.setVisibility(View.VISIBLE);
                    }
                }
                ctrlSetTimeRoot.setVisibility(View.GONE);
            }

            // Only a value of 1 or 0 restyles the direction buttons; any other value leaves them
            // as they were.
            if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 1) {
                showOn2OffEnableUp(true);
            } else if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 0) {
                showOn2OffEnableUp(false);
            }

        } else {
            ctrlLinkToTv.setVisibility(View.VISIBLE);
            touchPanelContentRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the key grid and the link prompt. touchPanelContentRoot and ctrlLinkToTv
     * are never both visible after this call.
     */
    public void showControlView(boolean isShow) {
        if (isShow) {
            ctrlLinkToTv.setVisibility(View.GONE);
            touchPanelContentRoot.setVisibility(View.VISIBLE);
        } else {
            ctrlLinkToTv.setVisibility(View.VISIBLE);
            touchPanelContentRoot.setVisibility(View.GONE);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConfigDoneListener(ConfigDoneListener configDonelistener) {
        this.configDoneListener = configDonelistener;
    }

    // 把界面上的按键位置换算成该按键数下的孔位序号
    private int getIndexByTouch(int index) {
        switch (itemData.switchCount) {
            case 1:
                index = 0;
                break;
            case 2:
                if (index == 1) {
                    index = 0;
                } else {
                    index = 1;
                }
                break;
            case 3:
                if (index == 1) {
                    index = 0;
                } else if (index == 3) {
                    index = 1;
                } else {
                    index = 2;
                }
                break;
            case 4:
                if (index == 0) {
                    index = 0;
                } else if (index == 1) {
                    index = 1;
                } else if (index == 4) {
                    index = 2;
                } else {
                    index = 3;
                }
                break;
        }
        return index;
    }

    /**
     * Resets the view to the key grid and picks the visible slots by switchCount: 1 shows slot 4;
     * 2 shows slots 2 and 6; 3 shows slots 2, 4 and 6; 4 shows slots 1, 2, 5 and 6. Every other
     * count, including 0, shows all six.
     */
    @Override
    public void updateByData() {
        ctrlContentRoot.setVisibility(View.GONE);
        ctrlLinkToTv.setVisibility(View.GONE);
        touchPanelContentRoot.setVisibility(View.VISIBLE);

        if (itemData.switchCount == 1) {
            updateByTouch1();
            tp_switch1.setVisibility(View.INVISIBLE);
            tp_switch2.setVisibility(View.INVISIBLE);
            tp_switch3.setVisibility(View.INVISIBLE);
            tp_switch4.setVisibility(View.VISIBLE);
            tp_switch5.setVisibility(View.INVISIBLE);
            tp_switch6.setVisibility(View.INVISIBLE);
        } else if (itemData.switchCount == 2) {
            updateByTouch2();
            tp_switch1.setVisibility(View.INVISIBLE);
            tp_switch2.setVisibility(View.VISIBLE);
            tp_switch3.setVisibility(View.INVISIBLE);
            tp_switch4.setVisibility(View.INVISIBLE);
            tp_switch5.setVisibility(View.INVISIBLE);
            tp_switch6.setVisibility(View.VISIBLE);
        } else if (itemData.switchCount == 3) {
            updateByTouch3();
            tp_switch1.setVisibility(View.INVISIBLE);
            tp_switch2.setVisibility(View.VISIBLE);
            tp_switch3.setVisibility(View.INVISIBLE);
            tp_switch4.setVisibility(View.VISIBLE);
            tp_switch5.setVisibility(View.INVISIBLE);
            tp_switch6.setVisibility(View.VISIBLE);
        } else if (itemData.switchCount == 4) {
            updateByTouch4();
            tp_switch1.setVisibility(View.VISIBLE);
            tp_switch2.setVisibility(View.VISIBLE);
            tp_switch3.setVisibility(View.INVISIBLE);
            tp_switch4.setVisibility(View.INVISIBLE);
            tp_switch5.setVisibility(View.VISIBLE);
            tp_switch6.setVisibility(View.VISIBLE);
        } else { // 6 键
            updateByTouch6();
            tp_switch1.setVisibility(View.VISIBLE);
            tp_switch2.setVisibility(View.VISIBLE);
            tp_switch3.setVisibility(View.VISIBLE);
            tp_switch4.setVisibility(View.VISIBLE);
            tp_switch5.setVisibility(View.VISIBLE);
            tp_switch6.setVisibility(View.VISIBLE);
        }
    }

    /**
     * H6CSB panels keep bindings at six-hole positions, so the single key reads entry 3. Other
     * panels read the compact entry 0.
     */
    private void updateByTouch1() {
        if (itemData.isH6CSB) {     // 1孔 index:0 6孔 3
            if (itemData.addTimeSets.get(3).isABind) {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
        } else {
            if (itemData.addTimeSets.get(0).isABind) {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
        }
    }

    /**
     * The same split as the 1-key case: H6CSB reads entries 1 and 5, and other panels read entries
     * 0 and 1, for slots 2 and 6.
     */
    private void updateByTouch2() {
        // 2孔 index:   0  1     6孔 1  5
        if (itemData.isH6CSB) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(5).isABind) {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
        } else {
            if (itemData.addTimeSets.get(0).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
        }
    }

    /**
     * Slots 2, 4 and 6 read entries 1, 3 and 5 on H6CSB panels, and entries 0, 1 and 2 otherwise.
     */
    private void updateByTouch3() {
        // 3孔 index:   0  1   2     6孔 1  3  5
        if (itemData.isH6CSB) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(3).isABind) {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(5).isABind) {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
        } else {
            if (itemData.addTimeSets.get(0).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(2).isABind) {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
        }
    }

    /**
     * Slots 1, 2, 5 and 6 read entries 0, 1, 4 and 5 on H6CSB panels, and entries 0 to 3
     * otherwise.
     */
    private void updateByTouch4() {
        // 4孔 index:   0  1  2     3      6孔 0  1  4  5
        if (itemData.isH6CSB) {
            if (itemData.addTimeSets.get(0).isABind) {
                tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(4).isABind) {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(5).isABind) {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
        } else {
            if (itemData.addTimeSets.get(0).isABind) {
                tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(2).isABind) {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
            if (itemData.addTimeSets.get(3).isABind) {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
            } else {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
            }
        }
    }

    /**
     * With six keys, slot n reads entry n-1 whether or not the panel is H6CSB, so addTimeSets
     * needs six entries.
     */
    private void updateByTouch6() {
        if (itemData.addTimeSets.get(0).isABind) {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
        } else {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
        }
        if (itemData.addTimeSets.get(1).isABind) {
            tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
        } else {
            tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
        }
        if (itemData.addTimeSets.get(2).isABind) {
            tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
        } else {
            tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
        }
        if (itemData.addTimeSets.get(3).isABind) {
            tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
        } else {
            tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
        }
        if (itemData.addTimeSets.get(4).isABind) {
            tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
        } else {
            tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
        }
        if (itemData.addTimeSets.get(5).isABind) {
            tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
        } else {
            tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
        }
    }


    /**
     * Fired from configDone after itemData and the key grid have been updated with the new button
     * count.
     */
    public interface ConfigDoneListener {
        void onConfigButtonsDone();
    }

    /**
     * The popup only changes views and itemData. The implementer performs linking, deleting,
     * editing, and saving or enabling timers, and reads itemData.settingHole and the tmp fields to
     * do so.
     */
    public interface Listener {
        void onTouchPanelCtrlLinkTo();

        void onTouchPanelCtrlDelete();

        void onTouchPanelStartSetting();

        void onTouchPanelAddTimerSave();

        /**
         * isNeedToStart is false when the selected hole's addTimerEnable is 1, and true for any
         * other value.
         */
        void onTouchPanelAddTimerEnableClick(boolean isNeedToStart);

    }

}
