/*
 * Shows a bottom popup for a four-button touch panel device and lets the user pick a button slot,
 * view what that slot is bound to, edit its on/off timer and hold dimming or colour-temperature
 * controls. The constructor inflates one of three layouts by hardware type, shows the popup, then
 * wires the views, and most later work is done by click handlers. Those handlers read and write
 * `itemData`, whose four `addTimeSets` entries hold the per-slot state that `updateByTouch` turns
 * into button drawables. Held controls run a single-thread scheduled executor that posts ticks to
 * a `Handler`, and the `CCTBottomListener` carries every user action outward.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Popup view controller whose state lives mostly in `itemData`, so any code holding that bean sees
 * the selection, power and pending timer edits made here.
 */
public class T3CCTBottomPop extends BottomPop {

    private Context mContext;
    private View contentView;
    private TextView saveTv;
    private ImageView backIv;
    private View page1Root, page2Root;
    private View ctrlTimeContentRoot;
    private View ctrlContentRoot;
    public RelativeLayout controlLinkToRoot;
    public TextView ctrlLinkToTv;
    private TextView ctrlContentIcon, ctrlAddTimerBtn, ctrlTimeTv, ctrlTimeContentTv;
    private LinearLayout ctrlSetTimeRoot;
    private ImageView ctrlTimeEnableIv;
    private ImageView deviceIconIv;
    private TextView deviceNameTv;
    private TextView deviceIdTv;
    private TextView findmeIv;
    private View addTimerBackIv, addTimerSaveTv;
    private WheelPicker startHourPicker, startMinutePicker;
    private TextView popSelectStrTv;
    private ImageView triollo_button1;
    private ImageView triollo_button2;
    private ImageView triollo_button3;
    private ImageView triollo_button4;
    private View offRoot, onRoot;

    /**
     * Null until `setListener` is called; every callback site checks for null, so actions taken
     * before that are handled locally but not reported.
     */
    private CCTBottomListener listener;

    /**
     * At most one ticker runs at a time: a new press shuts down the previous executor before
     * creating its own, and release shuts it down and clears this field.
     */
    private ScheduledExecutorService scheduledExecutor;

    private int LOWSTATE = 0;
    private int MIDDLESTATE = 1;
    private int HIGHSTATE = 2;
    /**
     * `currentState` starts at `HIGHSTATE` (2); the three state constants are plain instance ints,
     * not `static final`.
     */
    private int currentState = HIGHSTATE;

    private TouchPanelControlUiBean itemData;
    /**
     * Becomes true once a slot is opened through `touchSwitchView`; the back button then returns
     * to the link-to view instead of dismissing.
     */
    boolean isLastPage = false;
    /**
     * True when no slot is selected, as set by `closeTriolloSwitch`; `openTriolloSwitch` sets it
     * false.
     */
    private boolean isAllClose = true;
    /**
     * Holds the 7–10 value of the last tapped button and is passed to `onT3CCTTouchDown` on
     * release; it stays -1 until a button is tapped.
     */
    private int currentChannel = -1;
    private int clickCount = 0;

    /**
     * The default instance is replaced in the constructor by `itemData.deviceEntity`, so `init`
     * reads the hardware name from the bean passed in.
     */
    public DeviceEntity deviceEntity = new DeviceEntity();

    /**
     * The call order matters: `init` inflates `contentView`, `fbId` needs it, and `initWheel`,
     * `initView` and `initViewEvent` need the views `fbId` found. The popup is already on screen
     * when the constructor returns, because `init` calls `showAtLocation`, and `updateByData` then
     * draws the buttons from `itemData`.
     */
    public T3CCTBottomPop(Context context, TouchPanelControlUiBean itemData) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        deviceEntity = itemData.deviceEntity;
        init();         //初始化弹窗信息

        fbId();         //填充控件信息

        initWheel();

        initView();     //初始化状态确认（主要是标题和ICON图）

        initViewEvent();//控件的点击事件
        updateByData();
    }

    /**
     * Picks the layout by mapping the device's hardware name to a `PopType`; only the three
     * Triollo types inflate a layout, and for any other name `contentView` is left unassigned.
     */
    private void init() {
        //-------------------------------------初始化弹窗信息-------------------------------------//
        if (PopType.TRIOLLO_CCT.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3_cct, null);
        } else if (PopType.TRIOLLO_RGB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3_rgb, null);
        } else if (PopType.TRIOLLO_RGBW.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3_rgbw, null);
        }
        setTouchable(true);
        setFocusable(true);//获取焦点
        // The interceptor returns false, so touch events are never consumed here and go on to the
        // popup's own views.
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Anchored at the bottom with full width and content height, so the sheet rises from the
        // bottom of the window using the `DeviceSetPop` animation.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Looks up every view once and caches it in fields; both pages (`page1Root` for slot details,
     * `page2Root` for the timer editor) are in the same layout and are switched by visibility.
     */
    private void fbId() {
        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);
        saveTv = contentView.findViewById(R.id.saveTv);
        backIv = contentView.findViewById(R.id.backIv);
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        findmeIv = contentView.findViewById(R.id.findmeIv);
        triollo_button1 = contentView.findViewById(R.id.triollo_button1);
        triollo_button2 = contentView.findViewById(R.id.triollo_button2);
        triollo_button3 = contentView.findViewById(R.id.triollo_button3);
        triollo_button4 = contentView.findViewById(R.id.triollo_button4);
        ctrlLinkToTv = contentView.findViewById(R.id.ctrlLinkToTv);
        page1Root = contentView.findViewById(R.id.page1Root);
        ctrlTimeContentRoot = contentView.findViewById(R.id.ctrlTimeContentRoot);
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
        addTimerSaveTv = contentView.findViewById(R.id.addTimerSaveTv);
        startHourPicker = contentView.findViewById(R.id.startHourPicker);
        startMinutePicker = contentView.findViewById(R.id.startMinutePicker);
        offRoot = contentView.findViewById(R.id.offRoot);
        onRoot = contentView.findViewById(R.id.onRoot);
    }

    /**
     * Puts both wheels at position 0, which is "00" on each, so a new timer starts at 00:00.
     */
    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }

    /**
     * Builds 24 hour labels and 60 minute labels, zero-padded to two digits, so a wheel's position
     * equals its numeric value. For example, position 7 is "07"; this is why the pickers'
     * positions are stored directly as `tmpHour` and `tmpMinute`.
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
     * `saveTv` shows the edit label unless the bean provides a non-zero `rightTvResId`, which then
     * takes its place.
     */
    private void initView() {
        saveTv.setText(R.string.edit);
        // A resource id of 0 means "none", so only a non-zero id replaces the default text.
        if (itemData.rightTvResId != 0) {
            saveTv.setText(itemData.rightTvResId);
        }
        backIv.setVisibility(View.VISIBLE);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);
        deviceIconIv.setImageResource(itemData.imageResOn);
    }

    /**
     * Registers all handlers once, at construction; they act on whichever slot
     * `itemData.settingHole` points to when they fire.
     */
    private void initViewEvent() {
        findmeIv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onFindMe();
            }
        });

        // Dismisses first, then asks the listener to start the device's settings flow.
        saveTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onT3CCTStartSetting();
            }
        });

        backIv.setOnClickListener(v -> dismiss());

        // Dim up/down and warm/cool repeat while held: a press starts the ticks, a release stops them.
        View.OnTouchListener holdListener = (v, event) -> {
            // `pressCount` is reset before the ticker starts, so the "second tick" rule in the
            // handler counts from this press only.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressCount = 0;
                updateAddOrSubtract(v.getId());
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopAddOrSubtract();
            }
            // Returning true claims the gesture, which is what makes the view receive the later UP
            // or CANCEL that stops the ticker.
            return true;
        };
        contentView.findViewById(R.id.dimup).setOnTouchListener(holdListener);
        contentView.findViewById(R.id.dimdown).setOnTouchListener(holdListener);
        contentView.findViewById(R.id.colourtemperature_warm).setOnTouchListener(holdListener);
        contentView.findViewById(R.id.colourtemperature_cool).setOnTouchListener(holdListener);

        // channel ids of the four buttons are 7 to 10
        triollo_button1.setOnClickListener(v -> {
            // `touchSwitchView` sets `currentChannel` again from its argument as 0 + 7, so both
            // assignments agree.
            currentChannel = 7;
            touchSwitchView(0);
        });
        triollo_button2.setOnClickListener(v -> {
            currentChannel = 8;
            touchSwitchView(1);
        });
        triollo_button3.setOnClickListener(v -> {
            currentChannel = 9;
            touchSwitchView(2);
        });
        triollo_button4.setOnClickListener(v -> {
            currentChannel = 10;
            touchSwitchView(3);
        });

        // Closes the popup and hands the link-to flow to the listener; the same callback runs when
        // an unbound slot is tapped.
        ctrlLinkToTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlLinkTo();
            }
        });

        // Deletion is left entirely to the listener; this popup only dismisses itself.
        contentView.findViewById(R.id.ctrlDeleteBtn).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlDelete();
            }
        });

        // Opens the timer editor for the current slot with the wheels at 00:00, and copies the
        // slot's saved on/off, hour and minute into the `tmp` fields so edits can be made without
        // touching the saved values.
        ctrlAddTimerBtn.setOnClickListener(v -> {
            resetWheel();
            itemData.currentPage = 1;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);

            // The index is `settingHole`, which `touchSwitchView` sets to 0–3; it must therefore
            // be a valid index into `addTimeSets`.
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;

            // Resets page 1 to the link-to view and redraws the buttons; page 2 stays visible
            // because page 1 is already hidden.
            updateByData();
        });

        // Returns to page 1 without copying anything back; the `tmp` values stay as they are until
        // the next time the editor is opened.
        addTimerBackIv.setOnClickListener(v -> {
            itemData.currentPage = 0;
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        });

        // Replaces the back listener set earlier in this method. With a slot open, the first press
        // returns to the link-to view and clears the flag, and a second press dismisses.
        backIv.setOnClickListener(view -> {
            if (!isLastPage) {
                dismiss();
            } else {
                updateByData();
                isLastPage = false;
            }
        });

        // Wheel positions equal values (see `initWheel`), so position 14 stores hour 14.
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = position;
        });
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = position;
        });
        // Reads the wheels' current positions instead of relying on the selection callbacks, so
        // the saved time is whatever the wheels show at the moment of the tap.
        addTimerSaveTv.setOnClickListener(v -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = startHourPicker.getCurrentItemPosition();
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = startMinutePicker.getCurrentItemPosition();
            if (listener != null) {
                listener.onTouchPanelAddTimerSave();
            }
        });

        // Tapping the off option stores `tmpAddTimerOnOff` = 1 and tapping the on option stores 0,
        // as `showOn2OffEnableUp` maps them.
        offRoot.setOnClickListener(v -> showOn2OffEnableUp(true));
        onRoot.setOnClickListener(v -> showOn2OffEnableUp(false));

        // Reports the opposite of the saved enable flag (1 → false, any other value → true);
        // neither `addTimerEnable` nor the switch icon is changed here.
        ctrlTimeEnableIv.setOnClickListener(v -> {
            if (listener != null) {
                if (itemData.addTimeSets.get(itemData.settingHole).addTimerEnable == 1) {
                    listener.onTouchPanelAddTimerEnableClick(false);
                } else {
                    listener.onTouchPanelAddTimerEnableClick(true);
                }
            }
        });

        // Opens the editor for an existing timer like the add button does, but without
        // `resetWheel`, so the wheels keep the positions `touchSwitchView` gave them from the
        // `tmp` values.
        ctrlTimeContentRoot.setOnClickListener(v -> {
            itemData.currentPage = 1;
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;

            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);

            updateByData();
        });
    }

    /**
     * Handles a tap on slot 0–3. For example, button 3 calls this with 2, which gives
     * `currentChannel` 9 and `settingHole` 2 and shows page 1. A bound slot fills the control view
     * with its name, a 60 dp icon, its timer summary and the on/off highlight. An unbound slot
     * clears all selections, dismisses and asks the listener to link it.
     */
    public void touchSwitchView(int channel) {
        // The selection and power flags must be updated before the bound check below, since
        // `touchSwitchSelect` also redraws the buttons.
        touchSwitchSelect(channel);
        isLastPage = true;
        currentChannel = channel + 7;
        itemData.currentPage = channel;
        itemData.settingHole = channel;
        itemData.currentPage = 0;
        page1Root.setVisibility(View.VISIBLE);
        page2Root.setVisibility(View.GONE);
        itemData.isHideBindData = false;
        // `isHideBindData` was just set to false, so a bound slot always takes the branch that
        // fills the control content view.
        if (itemData.addTimeSets.get(channel).isABind) {
            if (itemData.isHideBindData) {
                if (listener != null) {
                    listener.onT3CCTClick(channel + 7, 1);
                }
            } else {
                ctrlContentRoot.setVisibility(View.VISIBLE);
                ctrlLinkToTv.setVisibility(View.GONE);
                controlLinkToRoot.setVisibility(View.GONE);
                TouchPanelControlUiBean.AddTimeSet addTimeSet = itemData.addTimeSets.get(channel);
                String aBindName = addTimeSet.aBindedName;
                int aBindIcon = addTimeSet.aBindedIcon;
                popSelectStrTv.setText(addTimeSet.a2PopSelectPositionStr);
                ctrlContentIcon.setText(aBindName);
                Drawable p1 = ContextCompat.getDrawable(mContext, aBindIcon);
                // Bounds are set explicitly because `setCompoundDrawables`, unlike the
                // intrinsic-bounds variant, draws only within the given bounds.
                p1.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
                ctrlContentIcon.setCompoundDrawables(null, p1, null, null);

                // A saved timer shows its time and state and hides the add button. Without one,
                // the add button appears only when `hideAddTimerBtn` is false and `dryType` is 0
                // or less.
                if (addTimeSet.isAlreadyAddTimer) {
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                    ctrlSetTimeRoot.setVisibility(View.VISIBLE);
                    ctrlTimeTv.setText(mContext.getString(R.string.time_minute, addTimeSet.hour, addTimeSet.minute));
                    // An `addTimerOnOff` of 0 shows the "on" arrow text and any other value shows
                    // the "off" one.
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
                    // The wheels are positioned from the `tmp` values, so opening the editor by
                    // tapping the timer row shows the time last loaded or edited.
                    startHourPicker.setSelectedItemPosition(addTimeSet.tmpHour);
                    startMinutePicker.setSelectedItemPosition(addTimeSet.tmpMinute);
                } else {
                    // For example, `hideAddTimerBtn` false with `dryType` 2 still hides the
                    // button, and it is visible only when both checks pass.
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

                // Only the values 1 and 0 move the highlight and set `tmpAddTimerOnOff`; any other
                // value leaves both as they were.
                if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 1) {
                    showOn2OffEnableUp(true);
                } else if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 0) {
                    showOn2OffEnableUp(false);
                }
            }
        } else {
            // Clears every slot's power and selection before handing off, so the buttons reflect
            // no selection when the panel is redrawn.
            isAllClose = true;
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlLinkTo();
            }
        }
    }

    /**
     * Applies radio-style selection. If the tapped slot is bound, its power flag toggles, every
     * other slot's power is cleared, and only the tapped slot is marked selected. For example,
     * tapping bound slot 1 twice leaves it selected with power true, then false. An unbound slot
     * clears all four, and a channel outside 0–3 changes nothing but still redraws.
     */
    public void touchSwitchSelect(int channel) {
        if (channel == 0) {
            if (itemData.addTimeSets.get(0).isABind) {
                // Toggling rather than setting means repeated taps on the same bound slot flip its
                // power flag each time.
                itemData.addTimeSets.get(0).power = !itemData.addTimeSets.get(0).power;
                itemData.addTimeSets.get(1).power = false;
                itemData.addTimeSets.get(2).power = false;
                itemData.addTimeSets.get(3).power = false;
                itemData.addTimeSets.get(0).isSelect = true;
                itemData.addTimeSets.get(1).isSelect = false;
                itemData.addTimeSets.get(2).isSelect = false;
                itemData.addTimeSets.get(3).isSelect = false;
                openTriolloSwitch();
            } else {
                closeTriolloSwitch();
            }
        } else if (channel == 1) {
            if (itemData.addTimeSets.get(1).isABind) {
                itemData.addTimeSets.get(0).power = false;
                itemData.addTimeSets.get(1).power = !itemData.addTimeSets.get(1).power;
                itemData.addTimeSets.get(2).power = false;
                itemData.addTimeSets.get(3).power = false;
                itemData.addTimeSets.get(0).isSelect = false;
                itemData.addTimeSets.get(1).isSelect = true;
                itemData.addTimeSets.get(2).isSelect = false;
                itemData.addTimeSets.get(3).isSelect = false;
                openTriolloSwitch();
            } else {
                closeTriolloSwitch();
            }
        } else if (channel == 2) {
            if (itemData.addTimeSets.get(2).isABind) {
                itemData.addTimeSets.get(0).power = false;
                itemData.addTimeSets.get(1).power = false;
                itemData.addTimeSets.get(2).power = !itemData.addTimeSets.get(2).power;
                itemData.addTimeSets.get(3).power = false;
                itemData.addTimeSets.get(0).isSelect = false;
                itemData.addTimeSets.get(1).isSelect = false;
                itemData.addTimeSets.get(2).isSelect = true;
                itemData.addTimeSets.get(3).isSelect = false;
                openTriolloSwitch();
            } else {
                closeTriolloSwitch();
            }
        } else if (channel == 3) {
            if (itemData.addTimeSets.get(3).isABind) {
                itemData.addTimeSets.get(0).power = false;
                itemData.addTimeSets.get(1).power = false;
                itemData.addTimeSets.get(2).power = false;
                itemData.addTimeSets.get(3).power = !itemData.addTimeSets.get(3).power;
                itemData.addTimeSets.get(0).isSelect = false;
                itemData.addTimeSets.get(1).isSelect = false;
                itemData.addTimeSets.get(2).isSelect = false;
                itemData.addTimeSets.get(3).isSelect = true;
                openTriolloSwitch();
            } else {
                closeTriolloSwitch();
            }
        }
        // Redraws all four buttons from the flags just changed.
        updateByTouch();
    }

    /**
     * `isViewOff` true means the off option is chosen: `tmpAddTimerOnOff` becomes 1 and `offRoot`
     * gets the highlighted stroke shape. False stores 0 and highlights `onRoot`.
     */
    private void showOn2OffEnableUp(boolean isViewOff) {
        if (isViewOff) {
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
     * Resets page 1 to the link-to view, recomputes `isAllClose` from whether any slot is
     * selected, then redraws the buttons. The constructor, the timer editor entry points and back
     * all use it to reset the view.
     */
    @Override
    public void updateByData() {
        ctrlLinkToTv.setVisibility(View.GONE);
        ctrlContentRoot.setVisibility(View.GONE);
        controlLinkToRoot.setVisibility(View.VISIBLE);
        // `openTriolloSwitch` only clears the `isAllClose` flag, so the selection itself is left
        // as it is in the else case.
        if (!itemData.addTimeSets.get(0).isSelect
                && !itemData.addTimeSets.get(1).isSelect
                && !itemData.addTimeSets.get(2).isSelect
                && !itemData.addTimeSets.get(3).isSelect) {
            closeTriolloSwitch();
        } else {
            openTriolloSwitch();
        }
        updateByTouch();
    }

    /**
     * Maps each slot to a drawable. An unbound slot gets `_inactive`, a bound selected slot gets
     * `_on_selected` whatever its power flag, and a bound unselected slot gets `_on`.
     */
    private void updateByTouch() {
        if (itemData.addTimeSets.get(0).isABind) {
            if (itemData.addTimeSets.get(0).isSelect) {
                if (itemData.addTimeSets.get(0).power) {
                    triollo_button1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_1_on_selected));
                } else {
                    triollo_button1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_1_on_selected));
                }
            } else {
                triollo_button1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_1_on));
            }
        } else {
            triollo_button1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_1_inactive));
        }
        if (itemData.addTimeSets.get(1).isABind) {
            if (itemData.addTimeSets.get(1).isSelect) {
                if (itemData.addTimeSets.get(1).power) {
                    triollo_button2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_2_on_selected));
                } else {
                    triollo_button2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_2_on_selected));
                }
            } else {
                triollo_button2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_2_on));
            }
        } else {
            triollo_button2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_2_inactive));
        }
        if (itemData.addTimeSets.get(2).isABind) {
            if (itemData.addTimeSets.get(2).isSelect) {
                if (itemData.addTimeSets.get(2).power) {
                    triollo_button3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_3_on_selected));
                } else {
                    triollo_button3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_3_on_selected));
                }
            } else {
                triollo_button3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_3_on));
            }
        } else {
            triollo_button3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_3_inactive));
        }
        if (itemData.addTimeSets.get(3).isABind) {
            if (itemData.addTimeSets.get(3).isSelect) {
                if (itemData.addTimeSets.get(3).power) {
                    triollo_button4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_4_on_selected));
                } else {
                    triollo_button4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_4_on_selected));
                }
            } else {
                triollo_button4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_4_on));
            }
        } else {
            triollo_button4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_triollo_button_4_inactive));
        }
    }

    /**
     * Starts the repeating ticks for a held control: the first runs at once and the rest every 500
     * ms after the previous one ends. Each tick posts the pressed view's id as `msg.what`, and the
     * handler switches on that id.
     */
    private void updateAddOrSubtract(int viewId) {
        // Stops any ticker still running, so pressing a second control replaces the first one's
        // ticks instead of adding to them.
        if (null != scheduledExecutor) {
            scheduledExecutor.shutdownNow();
        }
        // A fresh executor is needed on every press because an executor cannot be restarted after
        // `shutdownNow`.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        // The message is built on the executor thread but handled on the looper `handler` was
        // created on, so the listener runs there.
        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = viewId;
                handler.sendMessage(message);
            }
        }, 0, 500, TimeUnit.MILLISECONDS);

    }

    /**
     * Stops the ticks and reports the release as `onT3CCTTouchDown(currentChannel)` only when at
     * least two ticks fired. For example, a 300 ms tap yields one tick (`pressCount` 1) and no
     * callback, while a 1.2 s hold yields ticks at 0, 500 and 1000 ms, so `pressCount` is 3 and
     * the release is reported.
     */
    private void stopAddOrSubtract() {
        if (null != scheduledExecutor) {
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
        // The same "more than one tick" threshold as the handler, so a release is reported only
        // for presses that sent at least one `onT3CCTTouchUp`.
        if (pressCount>1){
        Log.e("抬起手指", "停止");
        if (listener != null) {
            listener.onT3CCTTouchDown(currentChannel);
        }
        }
    }

    /**
     * Counts ticks since the last ACTION_DOWN; it is reset there and increased by the handler for
     * each of the four control ids.
     */
    int pressCount = 0;
    // Repeated while a control is held; the listener is told from the second tick on
    private Handler handler = new Handler() {
        // Each control sends a fixed code to `onT3CCTTouchUp`: dim up 4, dim down 6, warm 1, cool
        // 2. With a tick every 500 ms, a hold of about 1.6 s gives ticks 1–4 and three callbacks,
        // and ids other than these four are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.dimup:
                    pressCount++;
                    if (pressCount > 1) {
                        Log.e("dimup", "调高亮度值");
                        if (listener != null) {
                            listener.onT3CCTTouchUp(4);
                        }
                    }
                    break;
                case R.id.dimdown:
                    pressCount++;
                    if (pressCount > 1) {
                        Log.e("dimdown", "调低亮度值");
                        if (listener != null) {
                            listener.onT3CCTTouchUp(6);
                        }
                    }
                    break;
                case R.id.colourtemperature_warm:
                    pressCount++;
                    if (pressCount > 1) {
                        Log.e("warm", "黄色渐变");
                        if (listener != null) {
                            listener.onT3CCTTouchUp(1);
                        }
                    }
                    break;
                case R.id.colourtemperature_cool:
                    pressCount++;
                    if (pressCount > 1) {
                        Log.e("cool", "白色渐变");
                        if (listener != null) {
                            listener.onT3CCTTouchUp(2);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Created with the no-argument `Handler` constructor, so it is bound to the constructing
     * thread's looper, and any message it handles resets `clickCount` to 0.
     */
    private Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clickCount = 0;
        }
    };


    /**
     * Clears the power and selection flags of all four slots; indexes 0–3 must exist in
     * `addTimeSets`.
     */
    private void closeTriolloSwitch() {
        isAllClose = true;
        itemData.addTimeSets.get(0).power = false;
        itemData.addTimeSets.get(1).power = false;
        itemData.addTimeSets.get(2).power = false;
        itemData.addTimeSets.get(3).power = false;
        itemData.addTimeSets.get(0).isSelect = false;
        itemData.addTimeSets.get(1).isSelect = false;
        itemData.addTimeSets.get(2).isSelect = false;
        itemData.addTimeSets.get(3).isSelect = false;
    }

    /**
     * Only marks that some slot is selected; it leaves the slot flags unchanged.
     */
    private void openTriolloSwitch() {
        isAllClose = false;
    }

    /**
     * Replaces the text of the header action set by `initView`.
     */
    public void setSaveText(int textId) {
        saveTv.setText(textId);
    }

    /**
     * Set once after construction; a later call replaces the previous listener for every callback.
     */
    public void setListener(CCTBottomListener listener) {
        this.listener = listener;
    }

    /**
     * Codes sent from this class: `onT3CCTTouchUp` gets 4, 6, 1 or 2 from the held controls, and
     * `onT3CCTTouchDown` gets the tapped button's 7–10 channel on release.
     */
    public interface CCTBottomListener {
        void onT3CCTTemperature(int temperature);

        void onT3CCTTouchUp(int channel);

        /**
         * Called once per long press on release, with `currentChannel`, after at least one
         * `onT3CCTTouchUp`.
         */
        void onT3CCTTouchDown(int channel);

        void onT3CCTStartSetting();

        void onT3CCTFlash();

        /**
         * Takes `channel` in the 7–10 numbering, so slot index + 7.
         */
        void onT3CCTClick(int channel, int type);

        void onFindMe();

        void onTouchPanelCtrlLinkTo();

        void onTouchPanelCtrlDelete();

        void onTouchPanelAddTimerSave();

        void onTouchPanelAddTimerEnableClick(boolean isEnable);
    }

    /**
     * Returns the live bean, not a copy, so callers see and can change the selection and `tmp`
     * timer fields this popup edits.
     */
    public TouchPanelControlUiBean getItemData() {
        return itemData;
    }
}
