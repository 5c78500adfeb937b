/*
 * Bottom popup that controls a touch panel of one to six buttons, choosing its layout and the
 * number of wired buttons from the device's hardware type. The constructor inflates and shows the
 * popup, then binds views, fills the time wheels, wires clicks and paints the button grid, in that
 * order because each step uses views set by the one before. Tapping a button makes it the
 * settingHole and shows its bound target and timer on page 1, or hands off to the link-to callback
 * when it is unbound. Page 2 edits that hole's timer in tmp fields of the shared itemData.
 * Linking, deleting, saving a timer and enabling it are left to Listener callbacks.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class T3PanelControlPop extends BottomPop {
    private Context mContext;
    private View contentView;

    private View page1Root;
    //setting 1
    private TextView findmeIv;
    public TextView ctrlLinkToTv;

    public RelativeLayout controlLinkToRoot;
    public RelativeLayout touchPanelContentRoot;
    private View ctrlContentRoot;//control content root
    private TextView ctrlContentIcon;//control content icon
    private TextView ctrlAddTimerBtn;//control content add btn

    private View ctrlTimeContentRoot;//ctrl setting time root layout
    private LinearLayout ctrlSetTimeRoot;
    private TextView ctrlTimeTv;//01:03
    private TextView ctrlTimeContentTv;//arrow 2 on..
    private ImageView ctrlTimeEnableIv;//enable add timer status

    /**
     * Shows the bound hole's a2PopSelectPositionStr, filled in touchSwitchView.
     */
    private TextView popSelectStrTv;

    //setting 2
    private View page2Root;
    private View addTimerBackIv;
    /**
     * Header back button with two-level behaviour driven by isLastPage, unlike addTimerBackIv,
     * which only leaves page 2.
     */
    private View backIv;
    private View addTimerSaveTv;
    /**
     * Wheel position equals value: position 7 of the hour wheel is "07", so a position is stored
     * directly as an hour or minute.
     */
    private WheelPicker startHourPicker ;
    private WheelPicker startMinutePicker ;
    private View offRoot;
    private View onRoot;


    /**
     * Buttons tp_switch1 to tp_switch6 map to hole indexes 0 to 5; only those the hardware type
     * has are looked up, so the rest stay null.
     */
    private ImageButton tp_switch1;
    private ImageButton tp_switch2;
    private ImageButton tp_switch3;
    private ImageButton tp_switch4;
    private ImageButton tp_switch5;
    private ImageButton tp_switch6;

    private TextView deviceNameTv;
    private TextView deviceIdTv;

    /**
     * Null until setListener is called after construction; every callback checks for null, so
     * clicks before that only change the view.
     */
    private Listener listener;

    /**
     * Shared mutable state: settingHole picks the addTimeSets entry that pages 1 and 2 edit, and
     * the tmp fields hold unsaved timer edits for the Listener to read.
     */
    private TouchPanelControlUiBean itemData;
    private DeviceEntity deviceEntity;

    /**
     * Calls must stay in this order: init inflates contentView, fbid reads views from it,
     * initWheel and initEvent use those views, and updateByData paints the buttons. The popup is
     * already on screen after init, before its clicks are wired.
     */
    public T3PanelControlPop(Context mContext, TouchPanelControlUiBean itemData, DeviceEntity deviceEntity) {
        super(mContext);
        this.mContext = mContext;
        this.itemData = itemData;
        this.deviceEntity = deviceEntity;
        init();
        fbid();
        initWheel();
        initEvent();
        updateByData();
    }

    private void init() {
        // Each branch recomputes PopType from the hardware name; a name matching none of KT1RSB to
        // KT4RSB, KT6RSB included, gets the six-button layout.
        if (PopType.KT1RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kt1rbs, null);
        }else if (PopType.KT2RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kt2rbs, null);
        }else if (PopType.KT3RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kt3rbs, null);
        }else if (PopType.KT4RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kt4rbs, null);
        }else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kt6rbs, null);
        }
        setTouchable(true);
        setFocusable(true);
        // Returning false leaves every touch to the popup's normal handling.
        setTouchInterceptor((view, motionEvent) -> {
            return false;
        });
        setAnimationStyle(R.style.DeviceSetPop);
        // A transparent background lets the layout's own shapes show while the popup still has a
        // background drawable.
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Shown at the bottom edge, full width and wrapped height.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void fbid() {
        page1Root = contentView.findViewById(R.id.page1Root);

        ctrlTimeContentRoot = contentView.findViewById(R.id.ctrlTimeContentRoot);
        findmeIv =  contentView.findViewById(R.id.findmeIv);
        ctrlLinkToTv =  contentView.findViewById(R.id.ctrlLinkToTv);
        ctrlContentRoot = contentView.findViewById(R.id.ctrlContentRoot);
        ctrlSetTimeRoot = contentView.findViewById(R.id.ctrlSetTimeRoot);
        controlLinkToRoot =  contentView.findViewById(R.id.controlLinkToRoot);
        touchPanelContentRoot = contentView.findViewById(R.id.touchPanelContentRoot);
        ctrlContentIcon =  contentView.findViewById(R.id.ctrlContentIcon);
        ctrlAddTimerBtn =  contentView.findViewById(R.id.ctrlAddTimerBtn);
        ctrlTimeTv =  contentView.findViewById(R.id.ctrlTimeTv);
        ctrlTimeContentTv =  contentView.findViewById(R.id.ctrlTimeContentTv);
        ctrlTimeEnableIv =  contentView.findViewById(R.id.ctrlTimeEnableIv);
        popSelectStrTv =  contentView.findViewById(R.id.popSelectStrTv);

        page2Root = contentView.findViewById(R.id.page2Root);
        addTimerBackIv = contentView.findViewById(R.id.addTimerBackIv);
        backIv =  contentView.findViewById(R.id.backIv);
        addTimerSaveTv =  contentView.findViewById(R.id.addTimerSaveTv);
        startHourPicker =  contentView.findViewById(R.id.startHourPicker);
        startMinutePicker =  contentView.findViewById(R.id.startMinutePicker);
        offRoot =  contentView.findViewById(R.id.offRoot);
        onRoot =  contentView.findViewById(R.id.onRoot);

        tp_switch1 = contentView.findViewById(R.id.tp_switch1);
        // Each condition lists the types that have at least that many buttons: KT2RSB has 2,
        // KT3RSB 3, KT4RSB 4, KT6RSB 6, so a KT3RSB binds tp_switch1 to tp_switch3.
        if (PopType.KT2RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT3RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch2 = contentView.findViewById(R.id.tp_switch2);
        }
        if (PopType.KT3RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch3 = contentView.findViewById(R.id.tp_switch3);
        }
        if (PopType.KT4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch4 = contentView.findViewById(R.id.tp_switch4);
        }
        if (PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch5 = contentView.findViewById(R.id.tp_switch5);
            tp_switch6 = contentView.findViewById(R.id.tp_switch6);
        }

        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
    }

    /**
     * Moves both wheels to position 0, that is 00:00; used when a new timer is started.
     */
    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }
    /**
     * Fills the hour wheel with 24 zero-padded entries and the minute wheel with 60, so index and
     * value match, for example minute 5 at index 5 shown as "05".
     */
    private void initWheel(){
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
     * Link-to, delete and edit dismiss the popup before notifying the Listener, while find-me,
     * timer save and timer enable leave it open.
     */
    private void initEvent() {
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(R.string.edit);
        ImageView iconIv = contentView.findViewById(R.id.deviceIconIv);
        iconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId,deviceIdTv);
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
        // The header's saveTv, relabelled edit above, starts device setting rather than saving
        // anything here.
        contentView.findViewById(R.id.saveTv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelStartSetting();
            }
        });

        findmeIv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFindMe();
            }
        });

        // Starts a new timer for the current hole: the wheels reset to 00:00 and the tmp values
        // are copied from the saved ones, so backing out leaves the saved timer unchanged.
        ctrlAddTimerBtn.setOnClickListener(v -> {
            resetWheel();
            itemData.currentPage = 1;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;
            // Repaints the button backgrounds from bind state.
            updateByData();
        });

        // Returns to page 1 without touching tmp values or notifying the Listener, so the saved
        // timer stays as it was.
        addTimerBackIv.setOnClickListener(v -> {

            itemData.currentPage = 0;
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        });
        // After a button was opened through touchSwitchView, this returns to the button grid and
        // clears isLastPage; otherwise it closes the popup.
        backIv.setOnClickListener(v -> {
            if (!isLastPage) {
                dismiss();
            } else {
                updateByData();
                isLastPage = false;
            }
        });

        // Each wheel change writes straight into the current hole's tmp field, using the position
        // as the value.
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> itemData.addTimeSets.get(itemData.settingHole).tmpHour = position);
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> itemData.addTimeSets.get(itemData.settingHole).tmpMinute = position);
        // Reads both wheels again before saving, so the tmp values match the wheels even if no
        // selection event fired; page and popup stay as they are and the next step is left to the
        // Listener.
        addTimerSaveTv.setOnClickListener(v -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = startHourPicker.getCurrentItemPosition();
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = startMinutePicker.getCurrentItemPosition();
            if (null != listener) {
                listener.onTouchPanelAddTimerSave();
            }
        });
        // Off sets tmpAddTimerOnOff to 1 and on sets it to 0, matching the arrow_with_off and
        // arrow_with_on labels used in touchSwitchView.
        offRoot.setOnClickListener(v -> showOn2OffEnableUp(true));
        onRoot.setOnClickListener(v -> showOn2OffEnableUp(false));

        // Requests the opposite of the saved addTimerEnable, 1 meaning enabled; the icon changes
        // only when touchSwitchView runs again with new data.
        ctrlTimeEnableIv.setOnClickListener(v -> {
            if (listener != null) {
                if (itemData.addTimeSets.get(itemData.settingHole).addTimerEnable == 1) {
                    listener.onTouchPanelAddTimerEnableClick(false);
                } else {
                    listener.onTouchPanelAddTimerEnableClick(true);
                }
            }
        });

        // Same as adding a timer, but the wheels are set to the saved time instead of being reset
        // to 00:00.
        ctrlTimeContentRoot.setOnClickListener(v -> {
            itemData.currentPage = 1;
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;
            // This path skips resetWheel, so the wheels are placed on the saved hour and minute
            // directly.
            startHourPicker.setSelectedItemPosition(itemData.addTimeSets.get(itemData.settingHole).hour);
            startMinutePicker.setSelectedItemPosition(itemData.addTimeSets.get(itemData.settingHole).minute);
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            updateByData();
        });

        // Each button marks itself linked and opens its hole, index 0 to 5; an unbound hole then
        // closes the popup and goes to link-to.
        tp_switch1.setOnClickListener(v -> {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            touchSwitchView(false,0);
        });
        if (PopType.KT2RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT3RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch2.setOnClickListener(v -> {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
                touchSwitchView(false,1);
            });
        }
        if (PopType.KT3RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch3.setOnClickListener(v -> {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
                touchSwitchView(false,2);
            });
        }
        if (PopType.KT4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch4.setOnClickListener(v -> {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
                touchSwitchView(false,3);
            });
        }
        if (PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch5.setOnClickListener(v -> {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
                touchSwitchView(false,4);
            });
            tp_switch6.setOnClickListener(v -> {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
                touchSwitchView(false,5);
            });
        }

    }

    /**
     * Stores the choice in the current hole's tmpAddTimerOnOff and swaps the two outline shapes
     * between offRoot and onRoot so the chosen one stands out.
     */
    private void showOn2OffEnableUp(boolean enable) {
        if (enable) {//off up
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = 1;
            offRoot.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.shape_stroke_28292a_228_35_r35));
        } else {//on up
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = 0;
            offRoot.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.shape_stroke_094c85_228_35_r35));
        }
    }

    /**
     * True once a button's detail has been shown; backIv then goes back to the grid instead of
     * closing. updateByData does not clear it.
     */
    boolean isLastPage = false;
    /**
     * isCorrect is not read. Makes touchIndex the settingHole and shows page 1 for it, with
     * currentPage ending at 0.
     */
    public void touchSwitchView(boolean isCorrect, int touchIndex) {
        isLastPage = true;
        itemData.currentPage = touchIndex;
        itemData.settingHole = touchIndex;
        itemData.currentPage = 0;
        page1Root.setVisibility(View.VISIBLE);
        page2Root.setVisibility(View.GONE);
        // Precondition: addTimeSets has an entry at touchIndex.
        if (itemData.addTimeSets.get(touchIndex).isABind) {
            //has bind
            ctrlContentRoot.setVisibility(View.VISIBLE);
            ctrlLinkToTv.setVisibility(View.GONE);
            touchPanelContentRoot.setVisibility(View.GONE);
            TouchPanelControlUiBean.AddTimeSet addTimeSet = itemData.addTimeSets.get(touchIndex);
            String name = addTimeSet.aBindedName;
            int fixedIcon = addTimeSet.aBindedIcon;
            popSelectStrTv.setText(addTimeSet.a2PopSelectPositionStr);
            ctrlContentIcon.setText(name);
            Drawable drawable = ContextCompat.getDrawable(mContext,fixedIcon);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 60dp
            // square first; with empty bounds nothing would show.
            drawable.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
            ctrlContentIcon.setCompoundDrawables(null, drawable, null, null);

            if (addTimeSet.isAlreadyAddTimer) {
                ctrlAddTimerBtn.setVisibility(View.GONE);
                ctrlSetTimeRoot.setVisibility(View.VISIBLE);
                // Fills the time_minute string with the saved hour and minute, for example hour 7
                // and minute 5.
                ctrlTimeTv.setText(mContext.getString(R.string.time_minute,addTimeSet.hour ,addTimeSet.minute));//00:00
                if (addTimeSet.addTimerOnOff == 0) {
                    ctrlTimeContentTv.setText(R.string.arrow_with_on);//arrow 2 on..
                } else {
                    ctrlTimeContentTv.setText(R.string.arrow_with_off);//arrow 2 off..
                }
                if (addTimeSet.addTimerEnable == 1) {
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_on);//enable status
                } else {
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_off);//enable status
                }
                // Wheels take the saved values, so reopening page 2 through ctrlTimeContentRoot
                // starts from them.
                startHourPicker.setSelectedItemPosition(addTimeSet.hour);
                startMinutePicker.setSelectedItemPosition(addTimeSet.minute);
            } else {
                // With no timer yet, the add button shows unless the hole hides it or its dryType
                // is above 0.
                if (addTimeSet.hideAddTimerBtn) {
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                } else if(addTimeSet.dryType > 0) {
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                }else {
                    ctrlAddTimerBtn.setVisibility(View.VISIBLE);
                }
                ctrlSetTimeRoot.setVisibility(View.GONE);
            }
            // Sets the on/off highlight and tmpAddTimerOnOff from the saved value; a value other
            // than 0 or 1 leaves both as they were.
            if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 1) {
                showOn2OffEnableUp(true);
            } else if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 0) {
                showOn2OffEnableUp(false);
            }
        } else {
            //no bind
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlLinkTo();
            }
        }
    }
    /**
     * Switches between the link-to prompt and the button grid, leaving exactly one of the two
     * visible.
     */
    public void showControlView(boolean isShow) {
        if (isShow) {
            ctrlLinkToTv.setVisibility(View.GONE);
            touchPanelContentRoot.setVisibility(View.VISIBLE);
        }else {
            ctrlLinkToTv.setVisibility(View.VISIBLE);
            touchPanelContentRoot.setVisibility(View.GONE);
        }
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the view to the button grid: hides the bound-target block and the link-to prompt,
     * shows the grid, then repaints the button backgrounds.
     */
    @Override
    public void updateByData() {
        ctrlContentRoot.setVisibility(View.GONE);
        ctrlLinkToTv.setVisibility(View.GONE);
        touchPanelContentRoot.setVisibility(View.VISIBLE);
        updateByTouch();

    }
    /**
     * Paints each wired button linked or unlinked by its hole's isABind; hole 0 is always painted
     * and the others by hardware type, so KT6RSB reads addTimeSets entries 0 to 5.
     */
    private void updateByTouch() {
        if (itemData.addTimeSets.get(0).isABind) {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
        } else {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
        }
        if (PopType.KT2RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
        }else if (PopType.KT3RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
            if (itemData.addTimeSets.get(2).isABind) {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
        }else if (PopType.KT4RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
            if (itemData.addTimeSets.get(2).isABind) {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
            if (itemData.addTimeSets.get(3).isABind) {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
        }else if (PopType.KT6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
            if (itemData.addTimeSets.get(2).isABind) {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
            if (itemData.addTimeSets.get(3).isABind) {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
            if (itemData.addTimeSets.get(4).isABind) {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
            if (itemData.addTimeSets.get(5).isABind) {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_linked));
            } else {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext ,R.drawable.device_t3_button_blank_unlinked));
            }
        }

    }

    /**
     * Callbacks to the owner, which does the device work; the popup only keeps itemData's tmp
     * fields ready for onTouchPanelAddTimerSave.
     */
    public interface Listener {
        void onFindMe();
        void onTouchPanelCtrlLinkTo();
        void onTouchPanelCtrlDelete();
        void onTouchPanelStartSetting();
        void onTouchPanelAddTimerEnableClick(boolean enable);
        void onTouchPanelAddTimerSave();
    }
}
