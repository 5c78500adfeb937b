/*
 * Shows a bottom popup for a multi-key touch panel: a grid of key buttons, with one of six layouts
 * chosen by the key count, and for a tapped key a detail page with its linked target and a timer
 * editor. The shared TouchPanelControlUiBean drives the screen: updateByData draws the grid from
 * it, touchSwitchView sets settingHole so the timer wheels and on/off choice write into that key's
 * addTimeSets entry, and actions handled elsewhere go to a TouchPanelControlPop.Listener. For
 * devices LUtils reports as alert devices, the constructor also starts a setup chain in which each
 * dialog or manager callback opens the next step: flash the device, confirm it was found, choose
 * the key count, configure the buttons, rename and store the entity, then redraw. Work reached
 * from callbacks is posted through a Handler created in the constructor.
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
import com.galnorex.mesh.base.BackStackSupportFragment;
import com.galnorex.mesh.bean.DeviceEditUiBean;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.add.device.ConfigPanelButtonsManager;
import com.galnorex.mesh.managers.edit.device.DeviceRenameManager;
import com.galnorex.mesh.managers.edit.device.FindMeManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.device.DeviceEditFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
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
 * Acts as the click listener for all 21 key buttons. It is shown from inside its own constructor,
 * so creating an instance is enough to put it on screen.
 */
public class RsmbPrescenePushPop extends BottomPop implements View.OnClickListener {
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();
    private View contentView;
    private Context mContext;
    public RelativeLayout controlLinkToRoot;
    private TextView ctrlAddTimerBtn;
    private ImageView ctrlTimeEnableIv;
    private TextView ctrlTimeTv;
    private TextView ctrlTimeContentTv;
    /**
     * Panel model shared with the listener: switchCount picks the visible grid, addTimeSets holds
     * one entry per key, and settingHole chooses which entry timer edits write to.
     */
    private TouchPanelControlUiBean itemData;
    private WheelPicker startHourPicker;
    private WheelPicker startMinutePicker;
    private View offRoot;
    private View onRoot;
    private View addTimerBackIv;
    private View addTimerSaveTv;
    private View backIv;
    private TextView ctrlContentIcon;
    private TextView popSelectStrTv;
    private View ctrlContentRoot;
    private LinearLayout ctrlSetTimeRoot;
    public TextView ctrlLinkToTv;
    private View ctrlTimeContentRoot;
    private View page2Root;
    private View page1Root;
    private TouchPanelControlPop.Listener listener;
    private TextView deviceFindMe;
    private TextView deviceNameTv, deviceIdTv;
    private ImageView deviceIconIv;

    private ImageButton ib11;

    private ImageButton ib21;
    private ImageButton ib22;

    private ImageButton ib31;
    private ImageButton ib32;
    private ImageButton ib33;

    private ImageButton ib41;
    private ImageButton ib42;
    private ImageButton ib43;
    private ImageButton ib44;

    private ImageButton ib51;
    private ImageButton ib52;
    private ImageButton ib53;
    private ImageButton ib54;
    private ImageButton ib55;

    private ImageButton ib61;
    private ImageButton ib62;
    private ImageButton ib63;
    private ImageButton ib64;
    private ImageButton ib65;
    private ImageButton ib66;
    private BackStackSupportFragment fragment;

    private DeviceEntity deviceEntity;
    /**
     * Key buttons grouped by position rather than by layout: all1 holds the first button of each
     * of the six layouts, all2 the second button of layouts 2 to 6, and so on, so one index paints
     * the same key in every layout. The sixth key exists only as ib66 and has no array.
     */
    private ImageButton[] all1, all2, all3, all4, all5;

    private ProgressTipDialog progressTipDialog;
    /**
     * Bound to the looper of the thread that runs the constructor; every runOnUiThread call posts
     * through it.
     */
    private Handler handler;
    /**
     * Chooses between the rect and round key drawables in setImageButtonView; set once in the
     * constructor from the hardware name.
     */
    private boolean isRect=false;
    private View include1, include2, include3, include4, include5, include6;
    /**
     * The six per-count layouts in order, so index switchCount - 1 is the one
     * setButtonsRootVisible shows.
     */
    private View[] buttonsRoot;
    /**
     * Key count picked in the config-buttons dialog; written by its radio listener and later
     * copied into itemData.switchCount by configDone.
     */
    int buttonNum;
    /**
     * Handle for the 30-second find-me timeout; each new timer replaces it, so cancelling reaches
     * only the most recent one.
     */
    Disposable disposableFindMeTimeout;
    /**
     * Dialog shown while the device flashes; kept in a field so the timeout can close it.
     */
    ConfirmDialog findMeDialog;
    /**
     * Time of the last accepted clickStartSettings call, used for its 800 ms debounce.
     */
    private long lastTime=0;
    /**
     * The order of calls matters: init inflates and shows contentView, initFinds looks views up in
     * it, and initWheel and initListener use the found views. updateByData runs before
     * initImageButtonArrays, which is why updateByData builds the key arrays itself while all1 is
     * still null.
     */
    public RsmbPrescenePushPop(BackStackSupportFragment fragment,Context context, TouchPanelControlUiBean touchPanelControlUiBean, DeviceEntity deviceEntity) {
        super(context);
        mContext = context;
        this.itemData = touchPanelControlUiBean;
        this.deviceEntity = deviceEntity;
        this.fragment = fragment;
        progressTipDialog = new ProgressTipDialog(context);
        initHandler();
        init();
        initFinds();
        initWheel();
        initListener();
        // isRect is set before the first updateByData, so the first grid already uses the
        // drawables that match the hardware.
        if (!DeviceBlackList.isHRSMBType(deviceEntity.getHardwareName())){
            isRect=true;
        }
        updateByData();
        initRootView();
        initButtonsNumberViews();
        initImageButtonArrays();
    }


    /**
     * Called lazily from updateByData and again at the end of the constructor; the second call
     * rebuilds arrays holding the same view references, so the grouping does not change.
     */
    private void initImageButtonArrays() {
        all1=new ImageButton[]{ib11,ib21,ib31,ib41,ib51,ib61};
        all2=new ImageButton[]{ib22,ib32,ib42,ib52,ib62};
        all3=new ImageButton[]{ib33,ib43,ib53,ib63};
        all4=new ImageButton[]{ib44,ib54,ib64};
        all5=new ImageButton[]{ib55,ib65};
        buttonsRoot=new View[]{include1,include2,include3,include4,include5,include6};

    }


    /**
     * Shows the layout matching switchCount; values outside 1 to 6 leave every layout as inflated.
     * Later setButtonsRootVisible calls decide the visibility of all six again.
     */
    private void initButtonsNumberViews() {
        switch (itemData.switchCount){
            case 1:
                include1.setVisibility(View.VISIBLE);
                break;
            case 2:
                include2.setVisibility(View.VISIBLE);
                break;
            case 3:
                include3.setVisibility(View.VISIBLE);
                break;
            case 4:
                include4.setVisibility(View.VISIBLE);
                break;
            case 5:
                include5.setVisibility(View.VISIBLE);
                break;
            case 6:
                include6.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Needs contentView from init. Every id is looked up in whichever layout init chose, so both
     * the horizontal and the vertical layout must define them, or findViewById returns null and
     * later calls on the field throw.
     */
    private void initFinds() {
        page1Root = contentView.findViewById(R.id.page1Root);
        ctrlTimeContentRoot = contentView.findViewById(R.id.ctrlTimeContentRoot);
        ctrlLinkToTv = contentView.findViewById(R.id.ctrlLinkToTv);
        ctrlContentRoot = contentView.findViewById(R.id.ctrlContentRoot);
        ctrlSetTimeRoot = contentView.findViewById(R.id.ctrlSetTimeRoot);
        controlLinkToRoot = contentView.findViewById(R.id.controlLinkToRoot);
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
        ib11 = contentView.findViewById(R.id.ib11);

        ib21 = contentView.findViewById(R.id.ib21);
        ib22 = contentView.findViewById(R.id.ib22);

        ib31 = contentView.findViewById(R.id.ib31);
        ib32 = contentView.findViewById(R.id.ib32);
        ib33 = contentView.findViewById(R.id.ib33);

        ib41 = contentView.findViewById(R.id.ib41);
        ib42 = contentView.findViewById(R.id.ib42);
        ib43 = contentView.findViewById(R.id.ib43);
        ib44 = contentView.findViewById(R.id.ib44);

        ib51 = contentView.findViewById(R.id.ib51);
        ib52 = contentView.findViewById(R.id.ib52);
        ib53 = contentView.findViewById(R.id.ib53);
        ib54 = contentView.findViewById(R.id.ib54);
        ib55 = contentView.findViewById(R.id.ib55);

        ib61 = contentView.findViewById(R.id.ib61);
        ib62 = contentView.findViewById(R.id.ib62);
        ib63 = contentView.findViewById(R.id.ib63);
        ib64 = contentView.findViewById(R.id.ib64);
        ib65 = contentView.findViewById(R.id.ib65);
        ib66 = contentView.findViewById(R.id.ib66);

        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceFindMe = contentView.findViewById(R.id.deviceFindMe);
        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);

        include1 = contentView.findViewById(R.id.include_rsmb_1);
        include2 = contentView.findViewById(R.id.include_rsmb_2);
        include3 = contentView.findViewById(R.id.include_rsmb_3);
        include4 = contentView.findViewById(R.id.include_rsmb_4);
        include5 = contentView.findViewById(R.id.include_rsmb_5);
        include6 = contentView.findViewById(R.id.include_rsmb_6);


    }

    /**
     * Creates the handler only once. Off the main thread it first prepares a looper for the
     * calling thread; Looper.prepare throws when that thread already has one, and the catch then
     * logs and returns false with handler still null. Returns true when a handler exists or was
     * just created.
     */
    protected boolean initHandler(){
        if (handler==null){
            String msg;
            try {
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    Looper.prepare();
                }
                handler = new Handler();
                return true;
            }catch (Exception e){
                msg="初始化handler出错";
                Log.e(TAG, "initHandler: "+msg );
                return false;
            }
        }
        return  true;
    }
    /**
     * Uses INVISIBLE rather than GONE, so the hidden header and link row keep their space and the
     * layout does not jump when configDone shows them again.
     */
    private void setRootVisible(boolean show){
        if (show){
            controlLinkToRoot.setVisibility(View.VISIBLE);
            deviceIdTv.setVisibility(View.VISIBLE);
            deviceNameTv.setVisibility(View.VISIBLE);
            deviceFindMe.setVisibility(View.VISIBLE);
            deviceIconIv.setVisibility(View.VISIBLE);
        }else {
            controlLinkToRoot.setVisibility(View.INVISIBLE);
            deviceIdTv.setVisibility(View.INVISIBLE);
            deviceNameTv.setVisibility(View.INVISIBLE);
            deviceFindMe.setVisibility(View.INVISIBLE);
            deviceIconIv.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Both go through the handler so they can be called from manager callbacks; the isShowing
     * checks make a repeated show or dismiss do nothing.
     */
    private void showProgress() {
        runOnUiThread(() -> {
            if (progressTipDialog != null && !progressTipDialog.isShowing()) {
                progressTipDialog.show();
            }
        });
    }

    private void dismissProgress() {
        runOnUiThread(() -> {
            if (progressTipDialog != null && progressTipDialog.isShowing()) {
                progressTipDialog.dismiss();
            }
        });
    }
    /**
     * Alert devices start the flash-and-configure sequence with the device header hidden;
     * configDone shows it again when setup completes.
     */
    private void initRootView() {
        if (LUtils.isAlertDevice(deviceEntity)) {
//            先闪烁查找设备并隐藏设备信息，之后配置按键和名字
            showFlashDialog();
            setRootVisible(false);

        } else {
            setRootVisible(true);
        }
    }

    /**
     * Used by the find-me text in the header. Cancel is disabled and both callbacks are empty, so
     * the outcome of the find request neither closes nor changes this dialog.
     */
    private void showFindMeDialog() {
        ConfirmDialog flashDialog = new ConfirmDialog(mContext);
        flashDialog.show();
        flashDialog.setConfirmTitle(R.string.dialog_title_flashing);
        flashDialog.setCancelEnabled(false);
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
     * First setup step. Shows the progress dialog while FindMeManager starts flashing. On success
     * it starts the 30-second timeout and asks whether the device was found: found leads to
     * showConfigButtonDialog, cancel to showSetUpIncompleteDialog, and either choice stops the
     * timeout. On failure it goes straight to the incomplete dialog.
     */
    private void showFlashDialog() {
        showProgress();
        new FindMeManager().startFind(deviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                dismissProgress();
                startFindMeModeEndTimer();
                Log.e(TAG, "onSuccess: flash成功");
                findMeDialog = new ConfirmDialog(mContext);
                findMeDialog.show();
                findMeDialog.setCancelable(false);
                String title = mContext.getString(R.string.dialog_title_device_flashing);
                findMeDialog.setConfirmTitle(title);
                findMeDialog.setCancelEnabled(true);
                findMeDialog.setCancel(mContext.getString(R.string.dialog_action_cancel));
                findMeDialog.setOk(mContext.getString(R.string.dialog_action_device_found));
                findMeDialog.setOkListener(() -> {
                    showConfigButtonDialog();
                    // Stops the timeout so the find-me-ended dialog does not appear over the
                    // button setup.
                    cancelFindMeModeEndTimer();
                });
                findMeDialog.setCancelListener(() -> {
                    showSetUpIncompleteDialog();
                    cancelFindMeModeEndTimer();
                });
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 显示flash失败, msg = " + msg);
                dismissProgress();
                showSetUpIncompleteDialog();
            }
        });
    }

    /**
     * A single value delayed by 30 seconds and observed on the main thread. When it fires it
     * closes the flashing dialog if still open and shows the find-me-ended dialog, which offers to
     * resume flashing or close.
     */
    private void startFindMeModeEndTimer() {
        disposableFindMeTimeout = Observable.just("timeout").subscribeOn(Schedulers.io()).delay(30, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            Log.e(TAG, "startFindMeModeEndTimer: 对话框计时到点了");
            if (findMeDialog != null && findMeDialog.isShowing()) {
                findMeDialog.dismiss();
            }
            showFindMeModeHasEndedDialog();
        });

    }

    /**
     * Does nothing when no timer was started or it is already disposed.
     */
    private void cancelFindMeModeEndTimer() {
        if (disposableFindMeTimeout != null && !disposableFindMeTimeout.isDisposed()) {
            Log.e(TAG, "cancelFindMeModeEndTimer: 取消计时");
            disposableFindMeTimeout.dispose();
        }
    }

    /**
     * Resume restarts the whole flash sequence from showFlashDialog, including a new 30-second
     * timer; close leads to the set-up-incomplete dialog.
     */
    private void showFindMeModeHasEndedDialog() {
        runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setConfirmTitle(getString(R.string.dialog_title_device_find_me_ended));
            dialog.setCancelEnabled(true);
            dialog.setCancel(getString(R.string.dialog_action_close));
            dialog.setOk(getString(R.string.dialog_action_action_resume));
            dialog.setOkListener(this::showFlashDialog);

            dialog.setCancelListener(this::showSetUpIncompleteDialog);
        });
    }

    /**
     * Last stop of the setup loop: resume restarts flashing, while set-up-later dismisses the
     * whole popup, not only this dialog, leaving the device unconfigured.
     */
    private void showSetUpIncompleteDialog() {
        runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setConfirmTitle(getString(R.string.dialog_title_device_set_up_incomplete));
            dialog.setCancelEnabled(true);
            dialog.setCancel(getString(R.string.dialog_action_set_up_later));
            dialog.setOk(getString(R.string.dialog_action_action_yes_resume));
            dialog.setOkListener(this::showFlashDialog);
            dialog.setCancelListener(this::dismiss);
        });
    }

    /**
     * Shorthand for strings from the context passed to the constructor.
     */
    private String getString(int resId) {
        return mContext.getString(resId);
    }


    // ---------- 配置开关个数 ------------

    private void showConfigButtonDialog() {
        // Second setup step. The radio listener's parameter has the same name as the field, so the
        // assignment stores the pick in the field; the confirm listener reads that field, so the
        // value sent is the last selected option. If the radio listener never fires, buttonNum
        // keeps what it held before, which starts at 0.
        ConfigButtonsDialog dialog = new ConfigButtonsDialog();
        dialog.show(mContext);
        dialog.setRadioPositionListener(buttonNum -> this.buttonNum = buttonNum);
        dialog.setConfirmListener(view -> {
            Log.e(TAG, "按钮数, buttonNum = " + buttonNum);
            processConfigButton(buttonNum);
        });
        // Resume from this dialog goes back to flashing so the device can be located again.
        dialog.setResumeListener(view -> showFlashDialog());
    }

    // ------------ 配置逻辑 -------
    private void processConfigButton(int buttons) {
        // Third setup step. All entity changes are made before startConfig, so the manager is
        // handed the entity already carrying the new button index, hardware name, icon and default
        // name.
        showProgress();
        deviceEntity.setActiveButtonIdx(buttons);
        // The hardware name comes from the chosen count, the icon from that name and the UI map
        // from that icon, so all three follow the count.
        String newHardwareName = LUtils.getHCSBNewName(buttons);
        deviceEntity.setHardwareName(newHardwareName);
        deviceEntity.setIcon(DeviceUiMap.initDeviceIcon(deviceEntity.getHardwareName()));
        DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
        // Default name is the UI map's selected name, a space and the device id: a selected name
        // of "Switch" and did 12 gives "Switch 12". It is the text the rename dialog starts with.
        deviceEntity.setName(uiMap.selectedNameStr + " " + deviceEntity.getDid());

        // Success opens the rename step; failure shows the config error string followed by the
        // manager's message.
        new ConfigPanelButtonsManager().startConfig(deviceEntity, buttons, new OperationListener() {
            @Override
            public void onSuccess() {
                dismissProgress();
                showReNameDialog(deviceEntity);
            }

            @Override
            public void onFail(String code, String msg) {
                dismissProgress();
                Log.e(TAG, "onFail: 配置按键失败， msg = " + msg);
                showMsg(getString(R.string.error_message_config_buttons) + msg);
            }
        });
    }

    // ------------ 重命名-------
    private void showReNameDialog(final DeviceEntity deviceEntity) {
        // Fourth setup step, posted through the handler because it is reached from the config
        // manager callback. The dialog is prefilled with the current entity name and the edit icon
        // of its UI map.
        runOnUiThread(() -> {
            RenameDeviceDialog dialog = new RenameDeviceDialog();
            dialog.show(mContext, DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).editDialogIconResId, deviceEntity.getName(), new RenameDeviceDialog.OnRename() {
                @Override
                public void onClickOk(String newName) {
                    // Empty input keeps the rename dialog open and stacks a message on top of it.
                    if (newName == null || newName.isEmpty()) {
                        showMsg(getString(R.string.name_can_not_be_empty));
                    } else {
                        dialog.dismiss();
                        // An unchanged name skips the rename request and finishes setup directly;
                        // only a changed name goes through rename, which also stores the entity in
                        // the repository.
                        if (!newName.equals(deviceEntity.getName())) {
                            deviceEntity.setName(newName);
                            rename(newName);
                        } else {//无修改则跳过
                            configDone();
                        }
                    }
                }

                @Override
                public void onClickCancel() {
                    // Cancel goes back one step to choosing the key count, so the buttons are
                    // configured again before another rename.
                    dialog.dismiss();
                    showConfigButtonDialog();
                }

                @Override
                public void onClickMiddle() {
                }

            });
            // Enables the cancel action handled by onClickCancel.
            dialog.isShowCancel(true);

        });

    }

    /**
     * Sends the rename request, then persists the whole entity with createOrUpdate on an io thread
     * and calls configDone on the main thread once the repository emits. The name is set on the
     * entity first because startRename takes the entity, not the name. A null or empty name skips
     * both and finishes directly.
     */
    private void rename(String name) {
        if (name != null && !name.isEmpty()) {
            Log.e(TAG, "rename: 要修改的名字 = " + name);
            deviceEntity.setName(name);
            showProgress();
            new DeviceRenameManager().startRename(deviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 改名成功");
                    CompositeDisposable disposable = new CompositeDisposable();
                    // configDone runs only after the repository emits the stored entity, so the
                    // screen is redrawn from a saved state.
                    disposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntity1 -> {
                        configDone();
                    }));
                }

                @Override
                public void onFail(String code, String msg) {
                    // On failure the progress dialog closes and an error is shown; the entity in
                    // memory already carries the new name.
                    Log.e(TAG, "onFail: 修改名字失败， msg = " + msg);
                    dismissProgress();
                    showMsg(getString(R.string.edit_name_fail));
                }
            });
        } else {
            configDone();
        }

    }

    /**
     * Final setup step: shows the header again and copies the new name, icon and key count into
     * itemData. initListener is rerun to refresh the header icon and name text; setOnClickListener
     * replaces earlier click listeners, so no handler runs twice. updateByData then shows the grid
     * for the new switchCount.
     */
    private void configDone() {
        runOnUiThread(() -> {
            dismissProgress();
            setRootVisible(true);

            //更新界面显示
            itemData.name = deviceEntity.getName();
            DeviceUiMap uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            itemData.imageResOn = uiMap.onResId;
            // Takes the count from the config dialog, so with buttonNum 4 the redraw makes
            // include4 the only visible layout.
            itemData.switchCount=buttonNum;
            initListener();
            updateByData();
            Log.e(TAG, "configDone: 配置结束了");
        });
    }

    /**
     * Message dialog with OK disabled; its cancel action, labelled with the ok string, is the only
     * button that closes it.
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
     * Always enqueues, even when already on the handler's thread, so the runnable runs after the
     * current callback returns. initHandler must have produced a handler; with handler null this
     * call throws.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }


    /**
     * Chooses the horizontal or vertical layout from the entity, then configures and shows the
     * popup at the bottom; the remaining constructor steps fill in a popup that is already on
     * screen.
     */
    private void init() {
        if (deviceEntity.isHorizontal()) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_rsmb_horizontal, null);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_rsmb, null);
        }

        setTouchable(true);
        setFocusable(true);
        // The interceptor returns false, so touches are never consumed here and reach the popup's
        // views as usual.
        setTouchInterceptor((view, motionEvent) -> false);
        //设置显示、消失动画
        setAnimationStyle(R.style.DeviceSetPop);

        //设置背景透明
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));

        //设置width，high
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width, height following the inflated content.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Position equals value in initWheel's lists, so position 0 selects 00 in both wheels.
     */
    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }

    /**
     * Lists are zero-padded 00 to 23 and 00 to 59 in order, so a picker position is the hour or
     * minute itself: position 7 shows "07" and is stored as 7 in tmpHour.
     */
    private void initWheel() {
        List<String> hourData = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourData.add(String.format(Locale.getDefault(), "%02d", i));
        }
        List<String> minuteData = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteData.add(String.format(Locale.getDefault(), "%02d", i));
        }
        startHourPicker.setData(hourData);
        startMinutePicker.setData(minuteData);
    }

    /**
     * Binds the header from itemData and wires every button. Each listener call is null-checked,
     * so the popup works before setListener is called. Also rerun by configDone.
     */
    private void initListener() {
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);

        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(R.string.edit);
        ImageView deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);

        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);


        // In these three handlers dismiss runs before the callback, so the listener is reached
        // with the popup already closed.
        ctrlLinkToTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlLinkTo();
            }
        });
        View ctrlDeleteBtn = contentView.findViewById(R.id.ctrlDeleteBtn);
        ctrlDeleteBtn.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlDelete();
            }
        });
        saveTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelStartSetting();
            }
        });
        // Starts a timer edit for the current key: the saved on/off, hour and minute of
        // addTimeSets[settingHole] are copied into the tmp fields, which the wheels and on/off
        // buttons then edit, leaving the saved fields unchanged here.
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
        // Only swaps pages back; the tmp values stay as they were until the next edit copies the
        // saved values over them.
        addTimerBackIv.setOnClickListener(v -> {
            itemData.currentPage = 0;
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        });
        // isLastPage is true after touchSwitchView opened a key, so back first returns to the key
        // grid and only a second back closes the popup.
        backIv.setOnClickListener(v -> {
            if (!isLastPage) {
                dismiss();
            } else {
                updateByData();
                isLastPage = false;
            }
        });

        // Each wheel writes its position into the current key's tmp field as it turns.
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> itemData.addTimeSets.get(itemData.settingHole).tmpHour = position);
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> itemData.addTimeSets.get(itemData.settingHole).tmpMinute = position);

        // Reads both positions again before saving, so the tmp fields match the wheels even if no
        // selection event arrived, then tells the listener to save.
        addTimerSaveTv.setOnClickListener(v -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = startHourPicker.getCurrentItemPosition();
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = startMinutePicker.getCurrentItemPosition();
            if (listener != null) {
                listener.onTouchPanelAddTimerSave();
            }
        });
        // Tapping the off choice stores 1 and the on choice stores 0 in tmpAddTimerOnOff, matching
        // touchSwitchView, where a saved 0 shows the on arrow text.
        offRoot.setOnClickListener(v -> showOn2OffEnableUp(true));
        onRoot.setOnClickListener(v -> showOn2OffEnableUp(false));
        // Leaves itemData unchanged and asks the listener to flip addTimerEnable, passing false
        // when it is 1 and true for any other value.
        ctrlTimeEnableIv.setOnClickListener(v -> {
            if (listener != null) {
                if (itemData.addTimeSets.get(itemData.settingHole).addTimerEnable == 1) {
                    listener.onTouchPanelAddTimerEnableClick(false);
                } else {
                    listener.onTouchPanelAddTimerEnableClick(true);
                }
            }
        });
        // Tapping an existing timer opens the same editor, with the same copy of saved values into
        // the tmp fields.
        ctrlTimeContentRoot.setOnClickListener(v -> {
            itemData.currentPage = 1;
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            updateByData();
        });
        // All 21 key buttons go to onClick, which maps each one to its key index.
        ib11.setOnClickListener(this);
        ib21.setOnClickListener(this);
        ib31.setOnClickListener(this);
        ib41.setOnClickListener(this);
        ib51.setOnClickListener(this);
        ib61.setOnClickListener(this);

        ib22.setOnClickListener(this);
        ib32.setOnClickListener(this);
        ib42.setOnClickListener(this);
        ib52.setOnClickListener(this);
        ib62.setOnClickListener(this);


        ib33.setOnClickListener(this);
        ib43.setOnClickListener(this);
        ib53.setOnClickListener(this);
        ib63.setOnClickListener(this);

        ib44.setOnClickListener(this);
        ib54.setOnClickListener(this);
        ib64.setOnClickListener(this);

        ib55.setOnClickListener(this);
        ib65.setOnClickListener(this);
        ib66.setOnClickListener(this);

        // Flashes the device on demand, without the setup steps that follow showFlashDialog.
        deviceFindMe.setOnClickListener(v -> {
            showFindMeDialog();
        });
    }

    /**
     * Returns early for users LUtils does not allow, and for calls within 800 ms of the last
     * accepted one: with lastTime 1000, a call at 1500 is ignored and a call at 1900 opens
     * DeviceEditFragment for this entity.
     */
    private void clickStartSettings(){
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        } else {
            DeviceEditUiBean uiBean = new DeviceEditUiBean();
            uiBean.setDeviceEntity(deviceEntity);
            if(System.currentTimeMillis()-lastTime<800){
                return;
            }
            lastTime=System.currentTimeMillis();
            fragment.extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).start(DeviceEditFragment.newInstance(uiBean));
        }

    }

    /**
     * Paints one key in every layout: dryType 0 to 4 select all1 to all5, 5 selects ib66 alone,
     * and any other value does nothing. The drawable depends on both flags, linked or not and rect
     * or round, and each painted button is also made visible. A new drawable is fetched for each
     * button, so no two buttons share a background instance.
     */
    private void setImageButtonView(int dryType, boolean isALinked){


        if (isALinked){
            // Rect drawables, used when the hardware is not of the HRSMB type.
            if (isRect){
                if (dryType==0){
                    for (int i = 0; i <all1.length ; i++) {
                        all1[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked_rect));
                        all1[i].setVisibility(View.VISIBLE);
                    }

                }else if (dryType==1){
                    for (int i = 0; i <all2.length ; i++) {
                        all2[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked_rect));
                        all2[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==2){
                    for (int i = 0; i <all3.length ; i++) {
                        all3[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked_rect));
                        all3[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==3){
                    for (int i = 0; i <all4.length ; i++) {
                        all4[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked_rect));
                        all4[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==4){
                    for (int i = 0; i <all5.length ; i++) {
                        all5[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked_rect));
                        all5[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==5){
                    ib66.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked_rect));
                    ib66.setVisibility(View.VISIBLE);
                }
            }else {
                if (dryType==0){
                    for (int i = 0; i <all1.length ; i++) {
                        all1[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
                        all1[i].setVisibility(View.VISIBLE);
                    }

                }else if (dryType==1){
                    for (int i = 0; i <all2.length ; i++) {
                        all2[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
                        all2[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==2){
                    for (int i = 0; i <all3.length ; i++) {
                        all3[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
                        all3[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==3){
                    for (int i = 0; i <all4.length ; i++) {
                        all4[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
                        all4[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==4){
                    for (int i = 0; i <all5.length ; i++) {
                        all5[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
                        all5[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==5){
                    ib66.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_linked));
                    ib66.setVisibility(View.VISIBLE);
                }
            }
        }else {
            // Unlinked keys use the unlinked drawables, again split by isRect.
            if (isRect){
                if (dryType==0){
                    for (int i = 0; i <all1.length ; i++) {
                        all1[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_un_linked_rect));
                        all1[i].setVisibility(View.VISIBLE);
                    }

                }else if (dryType==1){
                    for (int i = 0; i <all2.length ; i++) {
                        all2[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_un_linked_rect));
                        all2[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==2){
                    for (int i = 0; i <all3.length ; i++) {
                        all3[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_un_linked_rect));
                        all3[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==3){
                    for (int i = 0; i <all4.length ; i++) {
                        all4[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_un_linked_rect));
                        all4[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==4){
                    for (int i = 0; i <all5.length ; i++) {
                        all5[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_un_linked_rect));
                        all5[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==5){
                    ib66.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_un_linked_rect));
                    ib66.setVisibility(View.VISIBLE);
                }

            }else {
                if (dryType==0){
                    for (int i = 0; i <all1.length ; i++) {
                        all1[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
                        all1[i].setVisibility(View.VISIBLE);
                    }

                }else if (dryType==1){
                    for (int i = 0; i <all2.length ; i++) {
                        all2[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
                        all2[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==2){
                    for (int i = 0; i <all3.length ; i++) {
                        all3[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
                        all3[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==3){
                    for (int i = 0; i <all4.length ; i++) {
                        all4[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
                        all4[i].setVisibility(View.VISIBLE);
                    }
                }else if (dryType==4){
                    for (int i = 0; i <all5.length ; i++) {
                        all5[i].setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
                        all5[i].setVisibility(View.VISIBLE);
                    }


                }else if (dryType==5){
                    ib66.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_key_unlinked));
                    ib66.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Maps a button to its key index by column: the first button of any layout is key 0, the
     * second key 1, up to ib66 as key 5. The key is painted as linked before touchSwitchView
     * replaces the grid with that key's detail.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib11:
            case R.id.ib21:
            case R.id.ib31:
            case R.id.ib41:
            case R.id.ib51:
            case R.id.ib61:
                setImageButtonView(0, true);
                touchSwitchView(0);
                break;
            case R.id.ib22:
            case R.id.ib32:
            case R.id.ib42:
            case R.id.ib52:
            case R.id.ib62:
                setImageButtonView(1, true);
                touchSwitchView(1);
                break;
            case R.id.ib33:
            case R.id.ib43:
            case R.id.ib53:
            case R.id.ib63:
                setImageButtonView(2, true);
                touchSwitchView(2);
                break;
            case R.id.ib44:
            case R.id.ib54:
            case R.id.ib64:
                setImageButtonView(3, true);
                touchSwitchView(3);
                break;
            case R.id.ib55:
            case R.id.ib65:
                setImageButtonView(4, true);
                touchSwitchView(4);
                break;
            case R.id.ib66:
                setImageButtonView(5, true);
                touchSwitchView(5);
                break;
        }

    }

    /**
     * true stores 1 and false stores 0 in the current key's tmpAddTimerOnOff, and the two stroke
     * drawables swap between offRoot and onRoot to mark the choice.
     */
    private void showOn2OffEnableUp(boolean isOn) {
        if (isOn) {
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
     * Set by touchSwitchView and cleared by backIv; decides whether back closes the popup or
     * returns to the grid.
     */
    boolean isLastPage = false;

    /**
     * Opens a key's detail on page one and makes it the target of timer edits through settingHole.
     * currentPage ends as 0 because the second assignment replaces the first. addTimeSets must
     * hold an entry at switchIndex, since unlike initButtons there is no size check here.
     */
    public void touchSwitchView(int switchIndex) {
        isLastPage = true;
        itemData.currentPage = switchIndex;
        itemData.settingHole = switchIndex;
        itemData.currentPage = 0;
        page1Root.setVisibility(View.VISIBLE);
        page2Root.setVisibility(View.GONE);
        // An unbound key hides the grid and offers only the link-to action.
        if (!itemData.addTimeSets.get(switchIndex).isABind) {
            ctrlLinkToTv.setVisibility(View.VISIBLE);
            setButtonsRootVisible(false);
        } else {
            setButtonsRootVisible(false);
            ctrlContentRoot.setVisibility(View.VISIBLE);
            ctrlLinkToTv.setVisibility(View.GONE);
            TouchPanelControlUiBean.AddTimeSet addTimeSet = itemData.addTimeSets.get(switchIndex);
            String name = addTimeSet.aBindedName;
            int imageRes = addTimeSet.aBindedIcon;
            popSelectStrTv.setText(addTimeSet.a2PopSelectPositionStr);
            ctrlContentIcon.setText(name);
            Drawable headIcon = ContextCompat.getDrawable(mContext, imageRes);
            // The target icon is scaled to a 60 dp square and drawn above the name text.
            headIcon.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
            ctrlContentIcon.setCompoundDrawables(null, headIcon, null, null);


            // With a timer already set, the add button gives way to the time row and the wheels
            // are preloaded with the tmp values. addTimerOnOff 0 shows the on arrow text and any
            // other value the off text; addTimerEnable 1 shows the switch on.
            if (addTimeSet.isAlreadyAddTimer) {
                ctrlAddTimerBtn.setVisibility(View.GONE);
                ctrlSetTimeRoot.setVisibility(View.VISIBLE);
                ctrlTimeTv.setText(mContext.getString(R.string.time_minute, addTimeSet.hour, addTimeSet.minute));
                if (addTimeSet.addTimerOnOff == 0) {
                    ctrlTimeContentTv.setText(R.string.arrow_with_on);
                } else {
                    ctrlTimeContentTv.setText(R.string.arrow_with_off);
                }
                if (addTimeSet.addTimerEnable == 1) {
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_on);
                } else {
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_off);
                }
                startHourPicker.setSelectedItemPosition(addTimeSet.tmpHour);
                startMinutePicker.setSelectedItemPosition(addTimeSet.tmpMinute);
            } else {
                // Without a timer, the add button is shown only when hideAddTimerBtn is false and
                // dryType is 0 or less; for example dryType 2 hides it.
                if (addTimeSet.hideAddTimerBtn) {
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                } else {
                    if (addTimeSet.dryType > 0) {
                        ctrlAddTimerBtn.setVisibility(View.GONE);
                    } else {
                        ctrlAddTimerBtn.setVisibility(View.VISIBLE);
                    }
                }
                ctrlSetTimeRoot.setVisibility(View.GONE);
            }
            // Highlights the saved on/off choice, which also writes it into tmpAddTimerOnOff;
            // values other than 0 and 1 change neither.
            if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 1) {
                showOn2OffEnableUp(true);
            } else if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 0) {
                showOn2OffEnableUp(false);
            }

        }


    }

    /**
     * true hides the link-to action and the whole grid; false shows both, with the grid limited to
     * the switchCount layout.
     */
    public void showControlView(boolean show) {
        if (show) {
            ctrlLinkToTv.setVisibility(View.GONE);
            setButtonsRootVisible(false);

        } else {
            ctrlLinkToTv.setVisibility(View.VISIBLE);
            setButtonsRootVisible(true);
        }

    }

    /**
     * Receives the actions this popup passes on; it may stay null, as every call checks for it
     * first.
     */
    public void setListener(TouchPanelControlPop.Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns to the key grid: hides the detail and link-to views, shows the layout for
     * switchCount and repaints every key.
     */
    @Override
    public void updateByData() {
        if (all1==null){
            initImageButtonArrays();
        }
        ctrlContentRoot.setVisibility(View.GONE);
        ctrlLinkToTv.setVisibility(View.GONE);
        setButtonsRootVisible(true);
        initButtons();
    }
    /**
     * Paints keys 0 to 5 whatever switchCount is; a key counts as linked only when addTimeSets has
     * an entry at that index and it is bound. With two entries and only the first bound, key 0 is
     * linked and keys 1 to 5 unlinked; entries past the sixth are not read.
     */
    private void initButtons() {
        for (int i = 0; i < 6; i++) {
           if (itemData.addTimeSets.size()>i&&itemData.addTimeSets.get(i).isABind){
               setImageButtonView(i,true);
           }else {
               setImageButtonView(i,false);
           }
        }
    }

    /**
     * false hides all six layouts. true shows only buttonsRoot[switchCount - 1]: a switchCount of
     * 3 shows include3, while 0 or any value above 6 leaves every layout hidden.
     */
    private void setButtonsRootVisible(boolean visible) {
       if (!visible){
           for (int i = 0; i < buttonsRoot.length; i++) {
               buttonsRoot[i].setVisibility(View.GONE);
           }
           return;
       }
       for (int i = 0; i < buttonsRoot.length; i++) {
            if (itemData.switchCount-1==i){
                buttonsRoot[i].setVisibility(View.VISIBLE);
            }else buttonsRoot[i].setVisibility(View.GONE);
       }

    }
}
