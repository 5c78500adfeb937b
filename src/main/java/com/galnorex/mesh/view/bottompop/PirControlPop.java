/*
 * Shows a bottom popup for a PIR motion device with two link slots, a sensor side (A1) and a
 * controller side (A2), each with an optional timer, plus a second page of hour and minute wheels
 * and on/off buttons for editing a timer. All screen state lives in the PirBottomUiBean passed in:
 * currentPage picks the visible page, settingHole names the slot the editor writes to, and each
 * slot's tmp fields hold edits until saved. Click handlers change those fields and then call
 * updateByData, which redraws both pages from the bean. Linking, deleting, saving and toggling a
 * timer are handed to the Listener set by setListener, and the popup performs none of them itself.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pir传感器控制PopWindow
 */
public class PirControlPop extends BottomPop {

    /**
     * Kept for inflating the layout, loading drawables and formatting strings; the same context is
     * also passed to the superclass.
     */
    private Context mContext;

    private View contentView;
    /**
     * Shared with the caller and changed in place by the click handlers, so edits made here are
     * visible to whoever built the popup and to listener callbacks that read it back.
     */
    private PirBottomUiBean itemData;
    /**
     * Null until setListener is called, which can only happen after the constructor has already
     * shown and drawn the popup, so every callback site checks for null and does nothing without
     * one.
     */
    private Listener listener;
    /**
     * page1Root is the summary page and page2Root the timer editor; updateByData shows exactly one
     * of them, chosen by itemData.currentPage, where 1 selects page2Root.
     */
    private View page1Root, page2Root, offRoot, onRoot, addTimerBackIv, addTimerSaveTv;
    private TextView tvA1LineTargetName, popSelectStrTv, sensorTimeTv, sensorTimeContentTv;
    private ImageView sensorTimeEnableIv;
    private WheelPicker startHourPicker, startMinutePicker;
    private RelativeLayout rlSensorSetTimerRoot;
    private LinearLayout sensorSetTimeRoot, ctrlSetTimeRoot;
    private TextView sensorLinkToTv, sensorContentIcon, sensorAddTimerBtn;
    private View sensorContentRoot;

    private TextView ctrlTimeContentTv;
    private TextView ctrlLinkToTv, ctrlContentIcon, ctrlAddTimerBtn;
    private View ctrlContentRoot;
    private TextView deviceNameTv, deviceIdTv;
    private TextView ctrlTimeTv;
    private ImageView ctrlTimeEnableIv;
    private View ctrlTimeContentRoot;

    /**
     * The order matters: init inflates contentView and shows the popup, initViews then looks up
     * every field from it, and initWheel, initEvent and updateByData all dereference those fields,
     * so running any of them before initViews would throw a NullPointerException. The popup is
     * already on screen when the constructor returns.
     */
    public PirControlPop(Context context, PirBottomUiBean itemData) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        init();
        initViews();
        initWheel();
        initEvent();
        updateByData();
    }

    private void init() {
        // Inflated with a null parent, so the root's own layout params are not applied; the popup
        // width and height set below decide its size instead.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_pir, null);
        setTouchable(true);
        setFocusable(true);
        // Returning false lets every touch go on to normal handling instead of being consumed
        // here.
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        // A non-null background, even a transparent one, is what lets a PopupWindow react to
        // outside touches and the back key on older platform versions.
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Shown right away from inside the constructor at the bottom of the screen, before any
        // view has been filled in; the remaining constructor steps populate it while it is
        // visible.
        this.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initViews() {

        page1Root = contentView.findViewById(R.id.page1Root);
        ctrlTimeContentRoot = contentView.findViewById(R.id.ctrlTimeContentRoot);
        sensorLinkToTv = contentView.findViewById(R.id.sensorLinkToTv);
        sensorContentRoot = contentView.findViewById(R.id.sensorContentRoot);
        sensorSetTimeRoot = contentView.findViewById(R.id.sensorSetTimeRoot);
        rlSensorSetTimerRoot = contentView.findViewById(R.id.rlSensorSetTimerRoot);
        sensorContentIcon = contentView.findViewById(R.id.sensorContentIcon);
        sensorAddTimerBtn = contentView.findViewById(R.id.sensorAddTimerBtn);
        sensorTimeTv = contentView.findViewById(R.id.sensorTimeTv);
        sensorTimeContentTv = contentView.findViewById(R.id.sensorTimeContentTv);
        sensorTimeEnableIv = contentView.findViewById(R.id.sensorTimeEnableIv);

        ctrlLinkToTv = contentView.findViewById(R.id.ctrlLinkToTv);
        ctrlContentRoot = contentView.findViewById(R.id.ctrlContentRoot);
        ctrlSetTimeRoot = contentView.findViewById(R.id.ctrlSetTimeRoot);
        ctrlContentIcon = contentView.findViewById(R.id.ctrlContentIcon);
        ctrlAddTimerBtn = contentView.findViewById(R.id.ctrlAddTimerBtn);
        ctrlTimeTv = contentView.findViewById(R.id.ctrlTimeTv);
        ctrlTimeContentTv = contentView.findViewById(R.id.ctrlTimeContentTv);
        ctrlTimeEnableIv = contentView.findViewById(R.id.ctrlTimeEnableIv);
        popSelectStrTv = contentView.findViewById(R.id.popSelectStrTv);
        tvA1LineTargetName = contentView.findViewById(R.id.tv_a1_line_target_name);

        page2Root = contentView.findViewById(R.id.page2Root);
        addTimerBackIv = contentView.findViewById(R.id.addTimerBackIv);
        addTimerSaveTv = contentView.findViewById(R.id.addTimerSaveTv);
        startHourPicker = contentView.findViewById(R.id.startHourPicker);
        startMinutePicker = contentView.findViewById(R.id.startMinutePicker);
        offRoot = contentView.findViewById(R.id.offRoot);
        onRoot = contentView.findViewById(R.id.onRoot);

        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
    }

    /**
     * Moves both wheels back to 00:00; only the controller add-timer button calls this.
     */
    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }

    /**
     * Fills the wheels with zero-padded labels so a wheel position equals the value it shows: hour
     * position 7 is the label 07 and means hour 7, minute position 45 means minute 45. The
     * selection listeners and updateByData rely on this, storing and restoring raw positions as
     * hours and minutes with no conversion.
     */
    private void initWheel() {
        ArrayList<String> hourData = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourData.add(String.format(Locale.getDefault(), "%02d", i));
        }
        ArrayList<String> minuteData = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteData.add(String.format(Locale.getDefault(), "%02d", i));
        }
        startHourPicker.setData(hourData);
        startMinutePicker.setData(minuteData);
    }

    private void initEvent() {
        // The shared header views get fixed text: the title reads setting and the right-hand
        // action reads edit, which is why the saveTv click below starts editing rather than
        // saving.
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);

        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(R.string.edit);

        ImageView deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        //链接传感器
        sensorLinkToTv.setOnClickListener((v) -> {
            // This action, like the other link, delete and edit actions, closes the popup before
            // notifying the listener, so the listener runs with the popup already gone.
            dismiss();
            if (listener != null) {
                listener.onPirSensorLinkTo();
            }
        });
        //链接控制器
        ctrlLinkToTv.setOnClickListener((v) -> {
            dismiss();
            if (listener != null) {
                listener.onPirCtrlLinkTo();
            }
        });
        //删除传感器
        contentView.findViewById(R.id.sensorDeleteBtn).setOnClickListener((v) -> {
            dismiss();
            if (listener != null) {
                listener.onPirSensorDelete();
            }
        });
        //删除控制器
        contentView.findViewById(R.id.ctrlDeleteBtn).setOnClickListener((v) -> {
            dismiss();
            if (listener != null) {
                listener.onPirCtrlDelete();
            }
        });
        //编辑
        contentView.findViewById(R.id.saveTv).setOnClickListener((v) -> {
            dismiss();
            if (listener != null) {
                listener.onPirStartSetting();
            }
        });
        // Opens the editor for the sensor slot. It neither resets the wheels nor copies saved
        // values into the A1 tmp fields, so updateByData positions the editor from whatever A1 tmp
        // values the bean already holds.
        sensorAddTimerBtn.setOnClickListener((v) -> {
            //显示定时器界面
            itemData.currentPage = 1;
            itemData.settingHole = PirBottomUiBean.SETTING_HOLD_A1;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            updateByData();
        });

        ctrlAddTimerBtn.setOnClickListener((v) -> {
            /**
             * 滚轮复位
             * 显示页2
             * 数据默认值设置
             */
            resetWheel();
            itemData.currentPage = 1;
            itemData.settingHole = PirBottomUiBean.SETTING_HOLD_A2;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            // Copies the saved on/off, hour and minute of addTimeSets element 1 into its tmp
            // fields, so edits start from the stored timer and the saved values stay untouched
            // until the listener saves.
            itemData.addTimeSets.get(1).tmpAddTimerOnOff = itemData.addTimeSets.get(1).addTimerOnOff;
            itemData.addTimeSets.get(1).tmpHour = itemData.addTimeSets.get(1).hour;
            itemData.addTimeSets.get(1).tmpMinute = itemData.addTimeSets.get(1).minute;
            updateByData();
        });
        // Returns to the summary page without calling updateByData or clearing the tmp fields, so
        // edits made in the editor remain in the bean after leaving it.
        addTimerBackIv.setOnClickListener((v) -> {
            //返回主界面
            itemData.currentPage = 0;
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        });
        // Wheel positions are stored straight as hour and minute, routed by settingHole: the A1
        // slot when it equals SETTING_HOLD_A1, the A2 slot for any other value.
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> {
            if (itemData.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
                itemData.addTimeSetA1.tmpHour = position;
            } else {
                itemData.addTimeSetA2.tmpHour = position;
            }
        });
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> {
            if (itemData.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
                itemData.addTimeSetA1.tmpMinute = position;
            } else {
                itemData.addTimeSetA2.tmpMinute = position;
            }
        });

        // Save passes no arguments; the chosen values are already in the tmp fields of the slot
        // named by settingHole. The popup stays open on the editor page, so returning to the
        // summary or refreshing is left to the caller.
        addTimerSaveTv.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onPirAddTimerSave();
            }
        });
        // In tmpAddTimerOnOff, 1 means off and 0 means on, matching updateByData, where an
        // addTimerOnOff of 0 shows arrow_with_on. The 094c85 border marks the selected button and
        // the 28292a border the other one.
        offRoot.setOnClickListener((v) -> {
            if (itemData.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
                itemData.addTimeSetA1.tmpAddTimerOnOff = 1;
            } else {
                itemData.addTimeSetA2.tmpAddTimerOnOff = 1;
            }
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        });
        onRoot.setOnClickListener((v) -> {
            if (itemData.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
                itemData.addTimeSetA1.tmpAddTimerOnOff = 0;
            } else {
                itemData.addTimeSetA2.tmpAddTimerOnOff = 0;
            }
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        });

        // Records the sensor slot in settingHole first so the listener can tell which timer to
        // switch, then asks for the opposite of the current state: addTimerEnable 1 requests
        // false, anything else requests true. The handler leaves addTimerEnable alone, so the
        // switch image only changes when updateByData runs again.
        sensorTimeEnableIv.setOnClickListener((v) -> {
            itemData.settingHole = PirBottomUiBean.SETTING_HOLD_A1;
            if (listener != null) {
                if (itemData.addTimeSetA1.addTimerEnable == 1) {
                    listener.onPirAddTimerEnableClick(false);
                } else {
                    listener.onPirAddTimerEnableClick(true);
                }
            }
        });
        // Same toggle for the controller slot, reading addTimeSetA2 and marking settingHole as A2.
        ctrlTimeEnableIv.setOnClickListener((v) -> {
            itemData.settingHole = PirBottomUiBean.SETTING_HOLD_A2;
            if (listener != null) {
                if (itemData.addTimeSetA2.addTimerEnable == 1) {
                    listener.onPirAddTimerEnableClick(false);
                } else {
                    listener.onPirAddTimerEnableClick(true);
                }
            }
        });
        // Tapping the saved sensor time opens the editor preloaded with A1's stored on/off, hour
        // and minute, so changes start from the current timer.
        sensorTimeTv.setOnClickListener((v) -> {
            //显示定时器界面
            itemData.currentPage = 1;
            itemData.settingHole = PirBottomUiBean.SETTING_HOLD_A1;
            itemData.addTimeSetA1.tmpAddTimerOnOff = itemData.addTimeSetA1.addTimerOnOff;
            itemData.addTimeSetA1.tmpHour = itemData.addTimeSetA1.hour;
            itemData.addTimeSetA1.tmpMinute = itemData.addTimeSetA1.minute;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            updateByData();
        });
        // Same as the sensor time tap but for the controller slot, preloading from addTimeSets
        // element 1.
        ctrlTimeContentRoot.setOnClickListener((v) -> {
            //显示定时器界面
            itemData.currentPage = 1;
            itemData.settingHole = PirBottomUiBean.SETTING_HOLD_A2;
            itemData.addTimeSets.get(1).tmpAddTimerOnOff = itemData.addTimeSets.get(1).addTimerOnOff;
            itemData.addTimeSets.get(1).tmpHour = itemData.addTimeSets.get(1).hour;
            itemData.addTimeSets.get(1).tmpMinute = itemData.addTimeSets.get(1).minute;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            updateByData();
        });
    }

    /**
     * Can be called any time after construction; clicks made before it are dropped by the null
     * checks.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void updateByData() {
        // Unbound, only the link button shows; bound, the linked name and icon show together with
        // either the add-timer button or the saved timer row.
        if (itemData.isA1Bind) {
            tvA1LineTargetName.setText(itemData.a1PopSelectPositionStr);
            sensorContentRoot.setVisibility(View.VISIBLE);
            sensorLinkToTv.setVisibility(View.GONE);
            sensorContentIcon.setText(itemData.a1BindedName);
            sensorContentIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(sensorContentIcon.getContext(), itemData.a1BindedIcon), null, null);
            if (itemData.addTimeSetA1.isAlreadyAddTimer) {
                sensorAddTimerBtn.setVisibility(View.GONE);
                sensorSetTimeRoot.setVisibility(View.VISIBLE);
                // Hour and minute are passed to time_minute as its two format arguments, in that
                // order.
                sensorTimeTv.setText(mContext.getString(R.string.time_minute, itemData.addTimeSetA1.hour, itemData.addTimeSetA1.minute));
                if (itemData.addTimeSetA1.addTimerOnOff == 0) {
                    sensorTimeContentTv.setText(R.string.arrow_with_on);
                } else {
                    sensorTimeContentTv.setText(R.string.arrow_with_off);
                }
                // Only an addTimerEnable of exactly 1 shows the switch as on; any other value
                // shows it off.
                if (itemData.addTimeSetA1.addTimerEnable == 1) {
                    sensorTimeEnableIv.setImageResource(R.drawable.switch_on);
                } else {
                    sensorTimeEnableIv.setImageResource(R.drawable.switch_off);
                }
            } else {
                sensorAddTimerBtn.setVisibility(View.VISIBLE);
                sensorSetTimeRoot.setVisibility(View.GONE);
            }
            // This timer area is hidden whenever a sensor is bound.
            rlSensorSetTimerRoot.setVisibility(View.GONE);
        } else {
            sensorContentRoot.setVisibility(View.GONE);
            sensorLinkToTv.setVisibility(View.VISIBLE);
        }

        if (itemData.isA2Bind) {
            popSelectStrTv.setText(itemData.a2PopSelectPositionStr);
            ctrlContentRoot.setVisibility(View.VISIBLE);
            ctrlLinkToTv.setVisibility(View.GONE);
            ctrlContentIcon.setText(itemData.a2BindedName);
            ctrlContentIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(sensorContentIcon.getContext(), itemData.a2BindedIcon), null, null);
            if (itemData.addTimeSetA2.isAlreadyAddTimer) {
                //显示控制器已添加定时器, 隐藏添加定时器按钮
                ctrlAddTimerBtn.setVisibility(View.GONE);
                ctrlSetTimeRoot.setVisibility(View.VISIBLE);
                ctrlTimeTv.setText(mContext.getString(R.string.time_minute, itemData.addTimeSetA2.hour, itemData.addTimeSetA2.minute));
                if (itemData.addTimeSetA2.addTimerOnOff == 0) {
                    ctrlTimeContentTv.setText(R.string.arrow_with_on);
                } else {
                    ctrlTimeContentTv.setText(R.string.arrow_with_off);
                }
                if (itemData.addTimeSetA2.addTimerEnable == 1) {
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_on);
                } else {
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_off);
                }
            } else {
                // With no timer yet, the controller add-timer button stays hidden for either of
                // two reasons: the hideAddTimerBtn flag, or a dryType above zero, which the code
                // treats as a dry contact. For example, dryType 2 with hideAddTimerBtn false still
                // hides it; it shows only when hideAddTimerBtn is false and dryType is 0 or less.
                if (itemData.addTimeSetA2.hideAddTimerBtn) {
                    //隐藏添加定时器
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                } else {
                    if (itemData.addTimeSetA2.dryType > 0) {
                        //干接点, 隐藏添加定时器
                        ctrlAddTimerBtn.setVisibility(View.GONE);
                    } else {
                        ctrlAddTimerBtn.setVisibility(View.VISIBLE);
                    }
                }
                ctrlSetTimeRoot.setVisibility(View.GONE);
            }
        } else {
            ctrlContentRoot.setVisibility(View.GONE);
            ctrlLinkToTv.setVisibility(View.VISIBLE);
        }

        // The editor's on/off highlight and wheel positions come from the slot named by
        // settingHole; any value other than SETTING_HOLD_A1 falls to the A2 slot.
        if (itemData.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
            if (itemData.addTimeSetA1.tmpAddTimerOnOff == 1) {
                offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
                onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            } else {
                offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
                onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            }
            startHourPicker.setSelectedItemPosition(itemData.addTimeSetA1.tmpHour);
            startMinutePicker.setSelectedItemPosition(itemData.addTimeSetA1.tmpMinute);
        } else {
            if (itemData.addTimeSetA2.tmpAddTimerOnOff == 1) {
                offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
                onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            } else {
                offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
                onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            }
            // Each branch moves the wheels to the stored temporaries of the slot being edited.
            startHourPicker.setSelectedItemPosition(itemData.addTimeSetA2.tmpHour);
            startMinutePicker.setSelectedItemPosition(itemData.addTimeSetA2.tmpMinute);
        }

        // Page visibility is decided last from currentPage: 1 shows the editor, any other value
        // shows the summary.
        if (itemData.currentPage == 1) {
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
        } else {
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for actions the popup does not carry out itself. Link, delete and start-setting
     * fire after the popup is dismissed; save and the enable toggle fire with it still open and
     * with settingHole naming the slot concerned.
     */
    public interface Listener {

        /**
         * enable is the requested new state, the opposite of the slot's current addTimerEnable.
         */
        void onPirAddTimerEnableClick(boolean enable);

        void onPirAddTimerSave();

        void onPirSensorLinkTo();//人感链接传感器

        void onPirSensorDelete();//人感删除传感器

        void onPirCtrlLinkTo();//人感链接控制器

        void onPirCtrlDelete();//人感删除控制器

        void onPirStartSetting();
    }
}
