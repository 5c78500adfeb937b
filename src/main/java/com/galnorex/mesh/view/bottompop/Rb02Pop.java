/*
 * Shows a bottom popup for a remote-type device with two pages. The first is a summary with link,
 * edit, delete, find-me and a timer entry; the second is a timer editor with hour and minute
 * wheels and an on/off choice. The constructor runs the setup steps in an order where later steps
 * use the views found by fbid() and the wheel data set by initWheel(). Shared state lives in the
 * Rb02BottomUiBean: handlers write currentPage and the tmp* fields, while saving, enabling,
 * linking and deleting are passed to the listener. The public updateByData() redraws both pages
 * from the bean.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.Rb02BottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.edit.device.FindMeManager;
import com.galnorex.mesh.managers.edit.device.GetBleVersionManager;
import com.galnorex.mesh.managers.interfaces.OperationGetBleVersionListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.ProgressTipDialog;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * rb02 的pop
 */
public class Rb02Pop extends BottomPop {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private View contentView;
    /**
     * Shared with the host: handlers here write currentPage and the tmp* fields, and
     * updateByData() reads both saved and tmp fields.
     */
    private Rb02BottomUiBean itemData;
    private Listener listener;

    private View page1Root;
    private View timeContentRoot;
    private TextView addTimerBtn;
    private LinearLayout setTimeRoot;
    private TextView timeTv;
    private TextView timeContentTv;
    private ImageView timeEnableIv;

    private View page2Root;
    private View addTimerBackIv;
    private View addTimerSaveTv;
    private WheelPicker startHourPicker;
    private WheelPicker startMinutePicker;
    private View offRoot;
    private View onRoot;

    private TextView deviceNameTv;
    private TextView deviceIdTv;
    private TextView popSelectStrTv;
    private View contentRoot;
    private TextView contentIcon;
    private TextView linkTo;
    private TextView deviceFindMe;
    private ImageView batteryIv;
    private TextView batteryTipTv;

    public Rb02Pop(Context context, Rb02BottomUiBean data) {
        super(context);
        this.mContext = context;
        this.itemData = data;
        init();
        fbid();
        initWheel();
        initView();
        initEvent();
        updateByData();
        initFindMeShow();
    }

    /**
     * 初始化一下 寻找按钮显隐
     */
    private void initFindMeShow() {
        // Only AC_RB02 hardware gets the find-me check. A stored version of 0 triggers a read; any
        // other value shows the button right away if it is above 6, so 7 shows it and 6 does not.
        if (ProductType.getByName(itemData.deviceEntity.getHardwareName()) == ProductType.AC_RB02) {
            if (itemData.deviceEntity.bleSoftWareVersion == 0) {
                // 发送获取ble版本号操作
                new Handler(Looper.getMainLooper()).postDelayed(this::checkBleVersion, 10);
            } else {
                if (itemData.deviceEntity.bleSoftWareVersion > 6) {
                    deviceFindMe.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows a progress dialog while the BLE version is read, and closes it on both success and
     * failure.
     */
    private void checkBleVersion() {
        ProgressTipDialog progressTipDialog = new ProgressTipDialog(mContext);
        progressTipDialog.show();
        GetBleVersionManager manager = new GetBleVersionManager();
        manager.startFind(itemData.deviceEntity, new OperationGetBleVersionListener() {
            @Override
            public void onSuccess(int version) {
                progressTipDialog.dismiss();
                Log.e(TAG, "onSuccess: 获取到的版本号为：" + version);
                // The version is written into the shared entity, uploaded, and saved on the io
                // scheduler; the subscription is handed to addDispose().
                itemData.deviceEntity.bleSoftWareVersion = version;
                PropertyUploadManager manager = new PropertyUploadManager();
                manager.startUpload(itemData.deviceEntity);
                addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(itemData.deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                if (version > 6) {
                    // The callback thread is not assumed to be the main thread, so the visibility
                    // change is posted to it.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        deviceFindMe.setVisibility(View.VISIBLE);
                    });
                }
            }

            @Override
            public void onFail(String code, String msg) {
                progressTipDialog.dismiss();
                // The find-me button is left as it is and the version stays 0, so the next popup
                // for this device reads it again.
                Log.e(TAG, "onFail: 获取版本号失败, msg = " + msg);
            }
        });
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_remote, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((view, motionEvent) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Looks up every view the later steps use, so it has to run before initWheel(), initView(),
     * initEvent() and updateByData().
     */
    private void fbid() {
        page1Root = contentView.findViewById(R.id.page1Root);
        timeContentRoot = contentView.findViewById(R.id.timeContentRoot);
        addTimerBtn = contentView.findViewById(R.id.addTimerBtn);
        setTimeRoot = contentView.findViewById(R.id.setTimeRoot);
        timeTv = contentView.findViewById(R.id.timeTv);
        timeContentTv = contentView.findViewById(R.id.timeContentTv);
        timeEnableIv = contentView.findViewById(R.id.timeEnableIv);

        page2Root = contentView.findViewById(R.id.page2Root);
        addTimerBackIv = contentView.findViewById(R.id.addTimerBackIv);
        addTimerSaveTv = contentView.findViewById(R.id.addTimerSaveTv);
        startHourPicker = contentView.findViewById(R.id.startHourPicker);
        startMinutePicker = contentView.findViewById(R.id.startMinutePicker);
        offRoot = contentView.findViewById(R.id.offRoot);
        onRoot = contentView.findViewById(R.id.onRoot);

        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        popSelectStrTv = contentView.findViewById(R.id.popSelectStrTv);
        contentRoot = contentView.findViewById(R.id.contentRoot);
        contentIcon = contentView.findViewById(R.id.contentIcon);
        linkTo = contentView.findViewById(R.id.whiteTV);
        deviceFindMe = contentView.findViewById(R.id.deviceFindMe);
        batteryIv = contentView.findViewById(R.id.batteryIv);
        batteryTipTv = contentView.findViewById(R.id.batteryTipTv);
    }

    /**
     * Puts both wheels back on position 0, the 00 entry.
     */
    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }

    /**
     * Entries are zero-padded strings whose index equals their value, so a wheel position can be
     * stored directly as the hour or minute; for example, position 7 holds 07.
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

    private void initView() {
        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);
        ((TextView) contentView.findViewById(R.id.saveTv)).setText(R.string.edit);
        ((ImageView) contentView.findViewById(R.id.deviceIconIv)).setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);
    }

    private void initEvent() {
        // Link, edit and delete each dismiss the popup before calling the listener.
        linkTo.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onRb02LinkTo();
            }
        });

        deviceFindMe.setOnClickListener(view -> {
            clickFindMe();
        });
        contentView.findViewById(R.id.saveTv).setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onRb02StartSetting();
            }
        });
        contentView.findViewById(R.id.deleteBtn).setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onRb02Delete();
            }
        });
        // Opens the editor without copying the saved values into the tmp fields, so the wheels
        // keep whatever tmp values and positions they last had.
        addTimerBtn.setOnClickListener(view -> {
            itemData.currentPage = 1;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
        });
        addTimerBackIv.setOnClickListener(view -> {
            itemData.currentPage = 0;
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        });
        // Editing an existing timer first copies the saved hour, minute and on/off into the tmp
        // fields. updateByData() then moves the wheels and buttons to match them.
        timeContentRoot.setOnClickListener(view -> {
            itemData.currentPage = 1;
            itemData.tmpHour = itemData.hour;
            itemData.tmpMinute = itemData.minute;
            itemData.tmpAddTimerOnOff = itemData.addTimerOnOff;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            updateByData();
        });
        // Position equals value, as set up in initWheel(); only the tmp fields change here.
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> {
            itemData.tmpHour = position;
        });
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> {
            itemData.tmpMinute = position;
        });

        // Only notifies the listener. The page and the saved fields stay as they are, and the
        // chosen values remain in the tmp fields of itemData.
        addTimerSaveTv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onRb02AddTimerSave();
            }
        });

        // tmpAddTimerOnOff uses 1 for off and 0 for on, the same coding updateByData() uses for
        // the arrow text. The selected button gets the 094c85 stroke.
        offRoot.setOnClickListener(view -> {
            itemData.tmpAddTimerOnOff = 1;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        });
        onRoot.setOnClickListener(view -> {
            itemData.tmpAddTimerOnOff = 0;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        });

        // Asks for the opposite of the stored state, where 1 means enabled. Neither itemData nor
        // the switch icon is changed here.
        timeEnableIv.setOnClickListener(view -> {
            if (listener != null) {
                if (itemData.addTimerEnable == 1) {
                    listener.onRb02AddTimerEnableClick(false);
                } else {
                    listener.onRb02AddTimerEnableClick(true);
                }
            }
        });
    }

    private void clickFindMe() {
        showFindMeDialog();
    }

    /**
     * Cancel is disabled, and onSuccess does nothing, so the dialog stays open on success. On
     * failure the dialog is closed and the message is toasted on the main looper.
     */
    private void showFindMeDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_title_flashing);
        confirmDialog.setCancelEnabled(false);
        FindMeManager findMe = new FindMeManager();
        findMe.startFind(itemData.deviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String code, String msg) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    confirmDialog.dismiss();
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    @Override
    public void updateByData() {
        if (itemData.isBinded) {
            popSelectStrTv.setText(itemData.popSelectPositionStr);
            contentRoot.setVisibility(View.VISIBLE);
            linkTo.setVisibility(View.GONE);
            contentIcon.setText(itemData.bindedName);
            contentIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(contentIcon.getContext(), itemData.bindedIcon), null, null);

            // 刷新定时器
            if (itemData.isAlreadyAddTimer) {
                addTimerBtn.setVisibility(View.GONE);
                setTimeRoot.setVisibility(View.VISIBLE);
                // Example: hour 0 and minute 15 use the minute-only string with 15; hour 2 and
                // minute 5 use the hour-and-minute string with 2 and 5.
                if (itemData.hour == 0) {
                    timeTv.setText(mContext.getString(R.string.time_minute_only, itemData.minute));
                } else {
                    timeTv.setText(mContext.getString(R.string.time_minute, itemData.hour, itemData.minute));
                }
                if (itemData.addTimerOnOff == 0) {
                    timeContentTv.setText(R.string.arrow_with_on);
                } else {
                    timeContentTv.setText(R.string.arrow_with_off);
                }

                if (itemData.addTimerEnable == 1) {
                    timeEnableIv.setImageResource(R.drawable.switch_on);
                } else {
                    timeEnableIv.setImageResource(R.drawable.switch_off);
                }

            } else {
                // With no timer yet, the add button can still be hidden through hideAddTimerBtn.
                if (itemData.hideAddTimerBtn) {
                    addTimerBtn.setVisibility(View.GONE);
                } else {
                    addTimerBtn.setVisibility(View.VISIBLE);
                }
                setTimeRoot.setVisibility(View.GONE);
            }
            if (itemData.currentPage == 1) {
                page1Root.setVisibility(View.GONE);
                page2Root.setVisibility(View.VISIBLE);
            } else {
                page1Root.setVisibility(View.VISIBLE);
                page2Root.setVisibility(View.GONE);
            }
        } else {
            contentRoot.setVisibility(View.GONE);
            linkTo.setVisibility(View.VISIBLE);
        }
        // 刷新定时器弹窗
        if (itemData.tmpAddTimerOnOff == 1) {
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        } else {
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        }
        // Needs initWheel() to have filled 24 and 60 entries, because tmpHour and tmpMinute are
        // used as positions.
        startHourPicker.setSelectedItemPosition(itemData.tmpHour);
        startMinutePicker.setSelectedItemPosition(itemData.tmpMinute);
    }


    /**
     * 回调
     */
    public interface Listener {
        // 开始编辑页面的点击
        void onRb02StartSetting();

        // 删除
        void onRb02Delete();

        /**
         * Called from the link entry shown for unbound devices, after the popup is dismissed.
         */
        void onRb02LinkTo();

        /**
         * Receives the requested new state: false when addTimerEnable is 1, true otherwise.
         */
        void onRb02AddTimerEnableClick(boolean isEnable);

        /**
         * Called from the editor's save button; the bean's tmp* fields hold the chosen hour,
         * minute and on/off.
         */
        void onRb02AddTimerSave();


    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
