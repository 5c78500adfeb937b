/*
 * Bottom popup that walks a curtain device through a three-step setup sequence and then offers
 * open, close, pause and position controls. An integer step in the item data picks which one of
 * five views is visible. Mesh replies from this device set that step, and the final reply stores
 * the device as configured. Each press and release of a step button sends a hold frame and then a
 * release frame, and the release arms a ten-second timer. A matching reply cancels the timer; if
 * none comes, the flow returns to step 0 and a failure dialog appears.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.respose.CurtainMsgResponse;
import com.galnorex.mesh.bean.respose.EventResponse;
import com.galnorex.mesh.managers.enumeration.MeshState;
import com.galnorex.mesh.managers.interfaces.MeshListener;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements MeshListener so that BleMeshManager.startMonitor can report channel state back
 * through onReady and onNotReady.
 */
public class CurtainPopWithProcessLogic extends BottomPop implements MeshListener {
    private View firstBtn;
    private View stepOneRoot;
    private View stepTwoRoot;
    private View stepThreeRoot;
    private View controlRoot;
    private DeviceEntity deviceEntity;
    /**
     * Indexed by itemData.step: 0 is the start button, 1 to 3 are the step panels, and 4 is the
     * control panel. initEvent fills the list in that order, and showUiByStep depends on that
     * order.
     */
    private List<View> stepViews = new ArrayList<>();
    /**
     * Holds the repository update subscriptions started by saveConfig and by the close, pause and
     * open buttons.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Records which stage armed the current timer. startTimeout retries only while this is
     * STEP_BEGIN.
     */
    TimerStep currentStep = TimerStep.STEP_IDLE;
    /**
     * Created with no looper argument, so it uses the looper of the constructing thread.
     * showUiByStep and allLogicEntry post their UI work to it.
     */
    Handler handler = new Handler();
    /**
     * Counts the start-frame resends made during STEP_BEGIN. allLogicEntry resets it to 0.
     */
    int beginCount = 0;
    boolean isOpen = false;
    Handler handlerDelayed = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isOpen = false;
        }
    };

    private Context mContext;
    private CurtainBottomUiBean itemData;
    private View contentView;

    private ProgressTipDialog progressTipDialog;

    /**
     * The single pending ten-second timeout. startTimeout overwrites it on each call, and
     * cancelTimeout disposes it.
     */
    private Disposable disposable;

    /**
     * The order of these calls matters. The step must be chosen before initEvent calls
     * showUiByStep, and init inflates the contentView that initEvent searches. The popup is
     * already showing when the progress dialog is built on the app's current activity.
     */
    public CurtainPopWithProcessLogic(Context context, CurtainBottomUiBean itemData, boolean isForceShowConfig) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        this.deviceEntity = itemData.deviceEntity;
        initCheckIsConfig(isForceShowConfig);
        init();
        initEvent();
        progressTipDialog = new ProgressTipDialog(App.get().mActivity);
    }

    private Listener listener;

    public interface Listener {
        void onCurtainStartSetting();
    }

    /**
     * Same as the other constructor, plus a listener that runs after the popup is dismissed by a
     * tap on the title-bar text.
     */
    public CurtainPopWithProcessLogic(Context context, CurtainBottomUiBean itemData, boolean isForceShowConfig, Listener listener) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        this.deviceEntity = itemData.deviceEntity;
        this.listener = listener;
        initCheckIsConfig(isForceShowConfig);
        init();
        initEvent();
        progressTipDialog = new ProgressTipDialog(App.get().mActivity);
    }

    /**
     * When forced, setup always starts at step 0, the start button. Otherwise the step is 4, the
     * control panel, when isConfig() reports true, and 0 when it does not.
     */
    private void initCheckIsConfig(boolean isForceShowConfig) {
        if (isForceShowConfig) {
            this.itemData.step = 0;
        } else {
            deviceEntity.setConfig(true);
            if (deviceEntity.isConfig()) {
                this.itemData.step = 4;
            } else {
                this.itemData.step = 0;
            }
        }
    }

    /**
     * Both progress helpers check the dialog for null and for its current state, so a repeat call,
     * or a call made while the field is still null, does nothing.
     */
    private void showProgress() {
        if (progressTipDialog != null && !progressTipDialog.isShowing()) {
            progressTipDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressTipDialog != null && progressTipDialog.isShowing()) {
            progressTipDialog.dismiss();
        }
    }

    /**
     * Called only for the final 0xff state. The database write runs on the io scheduler, and
     * compositeDisposable keeps its subscription.
     */
    private void saveConfig() {
        deviceEntity.setConfig(true);
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    private void init() {
        // Inflated with a null parent, so the popup's size comes from the setWidth and setHeight
        // calls below.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_curtain, null);
        setTouchable(true);
        setFocusable(true);
        // Returning false passes every touch on to the popup's normal handling.
        this.setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Shows the popup at the bottom edge before initEvent attaches any listeners.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initEvent() {
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(R.string.edit);
        if (itemData.isRightVisible) {
            saveTv.setVisibility(View.VISIBLE);
        } else {
            saveTv.setVisibility(View.GONE);
        }
        // A zero resource id means no label was given, so the edit text stays as set above.
        if (itemData.rightTvResId != 0) {
            saveTv.setText(itemData.rightTvResId);
        }
        ImageView deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceIconIv.setImageResource(itemData.imageResOn);
        TextView deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceNameTv.setText(itemData.name);
        TextView deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        firstBtn = contentView.findViewById(R.id.firstBtn);
        stepOneRoot = contentView.findViewById(R.id.stepOneRoot);
        stepTwoRoot = contentView.findViewById(R.id.stepTwoRoot);
        stepThreeRoot = contentView.findViewById(R.id.stepThreeRoot);
        controlRoot = contentView.findViewById(R.id.controlRoot);

        // Cleared first so the list holds exactly five views in index order.
        stepViews.clear();
        stepViews.add(firstBtn);
        stepViews.add(stepOneRoot);
        stepViews.add(stepTwoRoot);
        stepViews.add(stepThreeRoot);
        stepViews.add(controlRoot);

        showUiByStep();

        firstBtn.setOnClickListener(v -> onCurtainStepBeginClick());
        saveTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCurtainStartSetting();
            }
        });
        // Returning true consumes ACTION_DOWN, which is what lets this view receive the matching
        // ACTION_UP. All other actions trigger nothing.
        contentView.findViewById(R.id.stepOnePowerIv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onCurtainStepOneTouchDownClick();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onCurtainStepOneTouchUpClick();
                }
                return true;
            }
        });
        contentView.findViewById(R.id.stepTwoPowerIv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onCurtainStepTwoTouchDownClick();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onCurtainStepTwoTouchUpClick();
                }
                return true;
            }
        });
        contentView.findViewById(R.id.stepThreePowerIv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onCurtainStepThreeTouchDownClick();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onCurtainStepThreeTouchUpClick();
                }
                return true;
            }
        });
        contentView.findViewById(R.id.closeBtn).setOnClickListener(v -> onCurtainCloseClick());
        ImageView pauseBtn = contentView.findViewById(R.id.pauseBtn);
        // When pausing is not allowed, no click listener is attached and the button shows a
        // different drawable.
        if (itemData.isPauseCanClick) {
            pauseBtn.setOnClickListener(v -> onCurtainPauseClick());
        } else {
            pauseBtn.setImageResource(R.drawable.scene_settings_curtain_pause);
        }
        contentView.findViewById(R.id.openBtn).setOnClickListener(v -> onCurtainOpenClick());
        contentView.findViewById(R.id.p25Btn).setOnClickListener(v -> onCurtainP25Click());
        contentView.findViewById(R.id.p50Btn).setOnClickListener(v -> onCurtainP50Click());
        contentView.findViewById(R.id.p75Btn).setOnClickListener(v -> onCurtainP75Click());
    }

    /**
     * Ignores events while the popup is hidden. Only events that parse to a CurtainMsgResponse go
     * on.
     */
    public void onEvent(MeshResponseEvent event) {
        if (!isShowing()) return;
        System.out.println(event.data);
        Object object = EventResponse.parseEvent(event);
        if (object instanceof CurtainMsgResponse) {
            // Only a matching hardware id cancels the pending timeout and moves the step.
            curtainMsg((CurtainMsgResponse) object);
        }
    }

    /**
     * Any reply from this device cancels the timer, but only states 0x01, 0x02, 0x03 and 0xff
     * change the step. For example, state 0x02 sets step 2 and shows stepTwoRoot, while 0xff shows
     * the control panel and saves the config. Any other state leaves the step as it is and the
     * timer off.
     */
    private void curtainMsg(CurtainMsgResponse response) {
        if (response.deviceId == deviceEntity.getHardwareId()) {
            cancelTimeout();
            if (response.state == 0x01) {
                itemData.step = 1;
                showUiByStep();
            } else if (response.state == 0x02) {
                itemData.step = 2;
                showUiByStep();
            } else if (response.state == 0x03) {
                itemData.step = 3;
                showUiByStep();
            } else if (response.state == 0xff) {
                itemData.step = 4;
                showUiByStep();
                saveConfig();
            }
        }
    }

    /**
     * Only STEP_BEGIN changes what a timeout does. The DOWN and UP values are recorded, but each
     * of them leads to processTimeout.
     */
    enum TimerStep {
        STEP_IDLE,
        STEP_BEGIN,
        STEP_1_DOWN,
        STEP_1_UP,
        STEP_2_DOWN,
        STEP_2_UP,
        STEP_3_DOWN,
        STEP_3_UP
    }

    /**
     * Posted to handler, so the view changes run on its looper. The step must be 0 to 4, or get
     * throws. It closes any progress dialog, hides all five views, then shows one.
     */
    public void showUiByStep() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                for (View view : stepViews) {
                    view.setVisibility(View.GONE);
                }
                stepViews.get(itemData.step).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Emits once, 10 seconds later, on the main thread. In STEP_BEGIN a timeout resends the start
     * frame and rearms while beginCount++ < 3 holds. beginCount values 0, 1 and 2 give three
     * resends, and the fourth timeout, about 40 seconds after the first send, calls
     * processTimeout. In any other step, the first timeout fails the flow.
     */
    private void startTimeout() {
        disposable = Observable.just("time_out")
                .subscribeOn(Schedulers.io())
                .delay(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (currentStep == TimerStep.STEP_BEGIN) {
                        if (beginCount++ < 3) {
                            byte[] bArr = {(byte) 0x79, (byte) 0x02, (byte) 0x04, (byte) 0x01};
                            DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
                            // 递归调用
                            startTimeout();
                        } else {
                            processTimeout();
                            // 超时了.. 弹框通知用户超时了
                        }
                    } else {
                        processTimeout();
                        // 超时了.. 弹框通知用户超时了
                    }
                });
    }

    /**
     * Returns to the start button with the timer state set to idle, then shows the failure dialog.
     */
    private void processTimeout() {
        System.out.println("超时了....");
        dismissProgress();
        itemData.step = 0;
        currentStep = TimerStep.STEP_IDLE;
        showUiByStep();
        showTimeoutDialog();
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so the user must pick a button. Its
     * cancel button also closes this popup.
     */
    private void showTimeoutDialog() {
        System.out.println("超时了 showTimeoutDialog ....");
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setConfirmTitle(mContext.getString(R.string.cutain_faild));
        dialog.setCancelEnabled(true);
        dialog.setCancel(mContext.getString(R.string.cancel));
        dialog.setOk(mContext.getString(R.string.retry));
        dialog.setOkListener(() -> {
        });
        dialog.setCancelListener(() -> {
            // 取消
            dismiss();
        });
    }

    /**
     * Only the latest timer is held, so this cancels just that one. It does nothing when no timer
     * is pending or the timer has already fired.
     */
    private void cancelTimeout() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Cancels the timer first, so it cannot fire and show the timeout dialog after the popup is
     * gone.
     */
    @Override
    public void dismiss() {
        cancelTimeout();
        super.dismiss();
    }

    /**
     * The timer is armed before currentStep is set. This works because both run in the same posted
     * runnable and the timer cannot fire for ten seconds. Resetting beginCount gives a new attempt
     * its full three resends. The progress dialog shows at once, outside the post.
     */
    private void allLogicEntry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startTimeout();
                currentStep = TimerStep.STEP_BEGIN;
                beginCount = 0;
                byte[] bArr = {(byte) 0x79, (byte) 0x02, (byte) 0x04, (byte) 0x01};
                DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
                System.out.println("更新OnCreate");
            }
        });
        showProgress();
    }

    /**
     * Only hides the progress dialog. No start frame is sent here, so the user taps the start
     * button again to enter the flow.
     */
    @Override
    public void onReady() {
        dismissProgress();
        System.out.println("通道准备好，进入逻辑");
    }

    /**
     * Only StateClickCancelOpen closes the popup. StateBleNotEnable asks the user to turn
     * Bluetooth on, the other listed states hide the progress dialog, and unlisted states do
     * nothing.
     */
    @Override
    public void onNotReady(MeshState meshState, String failMessage) {
        System.out.println("固件更新通道准备中, meshState == " + meshState);
        if (meshState == MeshState.StateBleNotEnable) {
            System.out.println("蓝牙没有打开，请求打开");
            BleMeshManager.getInstance().showRequestBleEnableDialog(mContext);
        } else if (meshState == MeshState.StateClickOkOpen) {
            System.out.println("用户允许打开");
            dismissProgress();
        } else if (meshState == MeshState.StateClickCancelOpen) {
            System.out.println("用户拒绝打开");
            dismissProgress();
            dismiss();
        } else if (meshState == MeshState.StateMonitorTimeout) {
            System.out.println("超时也是允许进入吧");
            dismissProgress();
        } else if (meshState == MeshState.StateBleEnabled) {
            System.out.println("蓝牙打开了");
            dismissProgress();
        }
    }

    /**
     * 点击开始
     */
    void onCurtainStepBeginClick() {
        // When the mesh is not ready, monitoring restarts after removeAll with this popup as the
        // listener. Progress stays on screen until onReady or onNotReady hides it.
        if (BleMeshManager.getInstance().isAllReady()) {
            allLogicEntry();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            System.out.println("checkBleEnabled 蓝牙没开启");
            BleMeshManager.getInstance().removeAll();
            BleMeshManager.getInstance().startMonitor(App.get().mActivity, this);
        }
    }

    /**
     * 第一步 点击向下
     */
    void onCurtainStepOneTouchDownClick() {
        // On press, any running timer is cancelled and the hold frame is sent. No timer is armed
        // until release.
        currentStep = TimerStep.STEP_1_DOWN;
        cancelTimeout();
        byte[] bArr = {(byte) 0x79, (byte) 0x04, (byte) 0x03, (byte) 0xff};
        DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
    }

    /**
     * 第一步 点击松开
     */
    void onCurtainStepOneTouchUpClick() {
        // On release, the release frame is sent and the timer armed. The device's state reply then
        // moves the flow on through curtainMsg, or the timeout resets it.
        currentStep = TimerStep.STEP_1_UP;
        cancelTimeout();
        byte[] bArr = {(byte) 0x79, (byte) 0x04, (byte) 0x03, (byte) 0x00};
        DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
        startTimeout();
        showProgress();
    }

    /**
     * 第二步 此处不显示等待对话框
     */
    void onCurtainStepTwoTouchDownClick() {
        // Sends the same frames as step one. Only the recorded currentStep differs.
        currentStep = TimerStep.STEP_2_DOWN;
        cancelTimeout();
        byte[] bArr = {(byte) 0x79, (byte) 0x04, (byte) 0x03, (byte) 0xff};
        DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
    }

    /**
     * 第二步 点击松开
     */
    void onCurtainStepTwoTouchUpClick() {
        // Same release handling as step one: the timer is armed and progress is shown.
        currentStep = TimerStep.STEP_2_UP;
        cancelTimeout();
        byte[] bArr = {(byte) 0x79, (byte) 0x04, (byte) 0x03, (byte) 0x00};
        DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
        startTimeout();
        showProgress();
    }

    /**
     * Third-step press, handled the same way as the first two.
     */
    void onCurtainStepThreeTouchDownClick() {
        currentStep = TimerStep.STEP_3_DOWN;
        cancelTimeout();
        byte[] bArr = {(byte) 0x79, (byte) 0x04, (byte) 0x03, (byte) 0xff};
        DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
    }

    /**
     * Third-step release. A 0xff reply here finishes setup and saves the config.
     */
    void onCurtainStepThreeTouchUpClick() {
        currentStep = TimerStep.STEP_3_UP;
        cancelTimeout();
        byte[] bArr = {(byte) 0x79, (byte) 0x04, (byte) 0x03, (byte) 0x00};
        DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
        startTimeout();
        showProgress();
    }

    /**
     * 点击关闭
     */
    void onCurtainCloseClick() {
        // With a gateway online, the command goes through the device bean found by node id, with
        // dp "105" set to "01". If no bean is found nothing is published, but the entity is still
        // written. Without a gateway, a three-byte frame goes over the mesh instead.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (bean != null) {
                String commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "105", "01");
                NortazoManager.getInstance(mContext).publishDpsByDevice(bean.getDevId(), commandsByDps, new DeviceCallBack() {
                    @Override
                    public void onError(String s) {
                        // Gateway errors are only shown as a toast. Success triggers nothing.
                        ToastUtils.showToast(mContext, s);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
            // Writes the entity back as it is. The subscription joins compositeDisposable.
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe());
        } else {
            byte[] bArr = {(byte) 0x79, (byte) 0x01, (byte) 0x01};
            DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
        }
    }

    /**
     * 点击暂停
     */
    void onCurtainPauseClick() {
        // Same shape as onCurtainCloseClick, with dp value "00" and its own mesh frame.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (bean != null) {
                String commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "105", "00");
                NortazoManager.getInstance(mContext).publishDpsByDevice(bean.getDevId(), commandsByDps, new DeviceCallBack() {
                    @Override
                    public void onError(String s) {
                        ToastUtils.showToast(mContext, s);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }

            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe());
        } else {
            byte[] bArr = {(byte) 0x79, (byte) 0x01, (byte) 0x00};
            DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
        }
    }

    /**
     * 点击打开
     */
    void onCurtainOpenClick() {
        // Same shape as onCurtainCloseClick, with dp value "02" and its own mesh frame.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (bean != null) {
                String commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "105", "02");
                NortazoManager.getInstance(mContext).publishDpsByDevice(bean.getDevId(), commandsByDps, new DeviceCallBack() {
                    @Override
                    public void onError(String s) {
                        ToastUtils.showToast(mContext, s);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe());
        } else {
            byte[] bArr = {(byte) 0x79, (byte) 0x01, (byte) 0x02};
            DataModel.sendData(deviceEntity.getHardwareId(), bArr, false);
        }
    }

    /**
     * 点击 p25
     */
    void onCurtainP25Click() {
        // The level uses a 0 to 255 scale at 255 times one minus the button's share. For p25 that
        // is round(255 * 0.75), which is round(191.25) = 191.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.75), true);
    }

    /**
     * 点击 p50
     */
    void onCurtainP50Click() {
        // 255 * 0.5 = 127.5, which Math.round rounds up to 128.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.5), true);
    }

    /**
     * 点击 p75
     */
    void onCurtainP75Click() {
        // 255 * 0.25 = 63.75, which rounds to 64.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.25), true);
    }

}
