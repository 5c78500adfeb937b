/*
 * Shows a bottom popup for a touch panel with one to six switches, picked from the device's
 * hardware name, where each switch maps by index to an entry of itemData.addTimeSets. Page 1
 * starts as a grid of switch buttons. Tapping a bound switch replaces the grid with that slot's
 * detail: its bound target, its icon and its timer. Tapping an unbound switch dismisses the popup
 * and asks the listener to link it. Page 2 edits a timer with hour and minute wheels plus an
 * on/off choice, writing into the slot's tmp fields. itemData.settingHole, set in touchSwitchView,
 * picks the slot every later handler reads and writes, and all saving is left to the Listener
 * callbacks.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The popup is already on screen when the constructor returns, so callers attach the listener
 * afterwards. Until then every handler skips its callback, because each one checks listener for
 * null first.
 */
public class D8PanelControlPop extends BottomPop {
    /**
     * Shared mutable state for the popup. touchSwitchView writes settingHole and currentPage, the
     * wheel and on/off handlers write the tmp fields of addTimeSets[settingHole], and
     * updateByTouch reads isABind for each slot index.
     */
    private TouchPanelControlUiBean itemData;
    /**
     * Only its hardware name is read, through PopType.getByName, to choose the layout and to
     * decide which switch views and click handlers exist.
     */
    private DeviceEntity deviceEntity;
    private View contentView;

    //设置控制页
    public TextView ctrlLinkToTv;
    public RelativeLayout controlLinkToRoot;  //绑定设备
    private View ctrlContentRoot; //已被绑定
    private TextView findmeIv; //find
    private TextView popSelectStrTv;
    private TextView ctrlContentIcon;
    private LinearLayout ctrlSetTimeRoot; //定时器
    private TextView ctrlAddTimerBtn; //定时器按钮
    private TextView ctrlTimeTv; //2:30
    private TextView ctrlTimeContentTv;  //switch off/on
    private ImageView ctrlTimeEnableIv; //定时开关
    private View ctrlTimeContentRoot;
    private TextView deviceNameTv;
    private TextView deviceIdTv;

    //触控板
    private LinearLayout touchPanelContentRoot;
    /**
     * tp_switch2 to tp_switch6 are looked up only when the hardware type has that many switches,
     * so on smaller panels they stay null. Each use sits behind the same type checks as its
     * lookup.
     */
    private ImageView tp_switch1;
    private ImageView tp_switch2;
    private ImageView tp_switch3;
    private ImageView tp_switch4;
    private ImageView tp_switch5;
    private ImageView tp_switch6;
    //第二页
    private View page1Root;
    private View page2Root;
    private View backIv; //返回键
    private View addTimerBackIv; //返回键
    private View addTimerSaveTv; //add timer-save

    private View onRoot; //on
    private View offRoot; //off
    private WheelPicker startHourPicker;
    private WheelPicker startMinutePicker;

    /**
     * True after touchSwitchView has shown a slot's detail on page 1. In that state backIv returns
     * to the switch grid instead of dismissing the popup.
     */
    boolean isLastPage = false;

    private Context mContext;
    private Listener listener;

    /**
     * The calls must run in this order. init creates contentView, fbid needs it to find views,
     * initWheel and initEvent use the pickers and fields fbid sets, and updateByData paints the
     * switch views.
     */
    public D8PanelControlPop(Context context, TouchPanelControlUiBean itemData, DeviceEntity deviceEntity) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        this.deviceEntity = deviceEntity;
        init();
        fbid();
        initWheel();
        initEvent();
        updateByData();
    }

    /**
     * Inflates one of five layouts by hardware type. KD1RSB to KD4RSB get their own layouts, and
     * any other name, KD6RSB included, gets the six-switch layout.
     */
    private void init() {
        if (PopType.KD1RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kd1rbs, null);
        } else if (PopType.KD2RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kd2rbs, null);
        } else if (PopType.KD3RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kd3rbs, null);
        } else if (PopType.KD4RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kd4rbs, null);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_kd6rbs, null);
        }
        setTouchable(true);
        setFocusable(true);
        // Returning false from the interceptor lets every touch go on to normal dispatch inside
        // the popup.
        setTouchInterceptor((view, motionEvent) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Anchors the window to the bottom edge with no offset. Because this runs inside the
        // constructor, the popup is visible before fbid and updateByData have filled it.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void fbid() {
        page1Root = contentView.findViewById(R.id.page1Root);
        ctrlTimeContentRoot = contentView.findViewById(R.id.ctrlTimeContentRoot);
        findmeIv = (TextView) contentView.findViewById(R.id.findmeIv);
        // The find-me button is forced visible whatever the inflated layout sets by default.
        findmeIv.setVisibility(View.VISIBLE);
        ctrlLinkToTv = (TextView) contentView.findViewById(R.id.ctrlLinkToTv);
        ctrlContentRoot = contentView.findViewById(R.id.ctrlContentRoot);
        ctrlSetTimeRoot = (LinearLayout) contentView.findViewById(R.id.ctrlSetTimeRoot);
        controlLinkToRoot = (RelativeLayout) contentView.findViewById(R.id.controlLinkToRoot);
        touchPanelContentRoot = (LinearLayout) contentView.findViewById(R.id.touchPanelContentRoot);
        ctrlContentIcon = (TextView) contentView.findViewById(R.id.ctrlContentIcon);
        ctrlAddTimerBtn = (TextView) contentView.findViewById(R.id.ctrlAddTimerBtn);
        ctrlTimeTv = (TextView) contentView.findViewById(R.id.ctrlTimeTv);
        ctrlTimeContentTv = (TextView) contentView.findViewById(R.id.ctrlTimeContentTv);
        ctrlTimeEnableIv = (ImageView) contentView.findViewById(R.id.ctrlTimeEnableIv);
        popSelectStrTv = (TextView) contentView.findViewById(R.id.popSelectStrTv);

        page2Root = contentView.findViewById(R.id.page2Root);
        addTimerBackIv = contentView.findViewById(R.id.addTimerBackIv);
        backIv = contentView.findViewById(R.id.backIv);
        addTimerSaveTv = contentView.findViewById(R.id.addTimerSaveTv);
        startHourPicker = (WheelPicker) contentView.findViewById(R.id.startHourPicker);
        startMinutePicker = (WheelPicker) contentView.findViewById(R.id.startMinutePicker);
        offRoot = contentView.findViewById(R.id.offRoot);
        onRoot = contentView.findViewById(R.id.onRoot);


        // Switch 1 is looked up for every type, since every layout is treated as having at least
        // one switch.
        tp_switch1 = (ImageView) contentView.findViewById(R.id.tp_switch1);
        if (PopType.KD2RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD3RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch2 = (ImageView) contentView.findViewById(R.id.tp_switch2);
        }
        if (PopType.KD3RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch3 = (ImageView) contentView.findViewById(R.id.tp_switch3);
        }
        if (PopType.KD4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch4 = (ImageView) contentView.findViewById(R.id.tp_switch4);
        }
        if (PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch5 = (ImageView) contentView.findViewById(R.id.tp_switch5);
            tp_switch6 = (ImageView) contentView.findViewById(R.id.tp_switch6);
        }

        deviceNameTv = (TextView) contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = (TextView) contentView.findViewById(R.id.deviceIdTv);
    }

    /**
     * Fills the hour wheel with 00 to 23 and the minute wheel with 00 to 59, so each item's
     * position equals its value. For example, position 9 reads "09", which lets the handlers store
     * a wheel position directly as the hour or minute.
     */
    private void initWheel() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(String.format(Locale.getDefault(), "%02d", i));
        }
        List<String> list1 = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            list1.add(String.format(Locale.getDefault(), "%02d", i));
        }
        startHourPicker.setData(list);
        startMinutePicker.setData(list1);
    }
    /**
     * Position 0 on both wheels shows 00:00.
     */
    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }

    /**
     * Sets up the header texts, icon, name and id, then wires every click and wheel handler.
     * Handlers for switches 2 to 6 are attached only when the hardware type has them.
     */
    private void initEvent() {
        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);
        ((TextView) contentView.findViewById(R.id.saveTv)).setText(R.string.edit);
        ((ImageView) contentView.findViewById(R.id.deviceIconIv)).setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        // The popup is dismissed before the callback, so the listener runs with this popup already
        // closed.
        ctrlLinkToTv.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlLinkTo();
            }
        });
        contentView.findViewById(R.id.ctrlDeleteBtn).setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlDelete();
            }
        });

        // The save slot is relabelled as edit; tapping it closes the popup and hands off to the
        // listener's setting flow.
        contentView.findViewById(R.id.saveTv).setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onTouchPanelStartSetting();
            }
        });
        // Unlike the other action buttons, find-me leaves the popup open.
        findmeIv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onFindMe();
            }
        });
        // Starts a new timer with the wheels at 00:00. The tmp fields are still seeded from the
        // slot's committed values, so the on/off choice carries over while the time shown does
        // not.
        ctrlAddTimerBtn.setOnClickListener(view -> {
            //修改为第二页
            resetWheel();
            itemData.currentPage = 1;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            //设置
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;
            // updateByData also resets page 1 to the switch grid behind page 2, so going back from
            // page 2 lands on the grid rather than the slot detail.
            updateByData();
        });
        // Only swaps the pages back. Edits in the tmp fields stay in the slot but are not
        // committed, and page 1 is left in whatever state it was in.
        addTimerBackIv.setOnClickListener(view -> {
            itemData.currentPage = 0;
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        });
        // From a slot's detail this returns to the switch grid and clears the flag, so a second
        // tap dismisses the popup.
        backIv.setOnClickListener(view -> {
            if (!isLastPage) {
                dismiss();
            } else {
                updateByData();
                isLastPage = false;
            }
        });

        // Because positions equal values, for example position 14 stores tmpHour 14.
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> itemData.addTimeSets.get(itemData.settingHole).tmpHour = position);
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> itemData.addTimeSets.get(itemData.settingHole).tmpMinute = position);
        // Reads both wheels again before notifying the listener, so the values sent match the
        // wheels even if no selection event has fired. The popup stays on page 2.
        addTimerSaveTv.setOnClickListener(view -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = startHourPicker.getCurrentItemPosition();
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = startMinutePicker.getCurrentItemPosition();
            if (listener != null) {
                listener.onTouchPanelAddTimerSave();
            }
        });

        // offRoot stores 1 and onRoot stores 0 in tmpAddTimerOnOff; see showOn2OffEnableUp.
        offRoot.setOnClickListener(view -> showOn2OffEnableUp(true));
        onRoot.setOnClickListener(view -> showOn2OffEnableUp(false));
        // Asks the listener for the opposite of the committed enable flag: 1 requests false, and
        // anything else requests true. Neither itemData nor the switch icon changes here; the icon
        // is only redrawn when touchSwitchView runs again.
        ctrlTimeEnableIv.setOnClickListener(view -> {
            if (listener != null) {
                if (itemData.addTimeSets.get(itemData.settingHole).addTimerEnable == 1) {
                    listener.onTouchPanelAddTimerEnableClick(false);
                } else {
                    listener.onTouchPanelAddTimerEnableClick(true);
                }
            }
        });

        // This is the same as the add-timer button but without resetWheel, so the wheels keep the
        // positions set in touchSwitchView.
        ctrlTimeContentRoot.setOnClickListener(view -> {
            //修改为第二页
            itemData.currentPage = 1;
            //设置
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            // Copying from the committed values discards any unsaved tmp edits left from an
            // earlier visit to page 2.
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;
            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            // As with the add-timer button, this leaves page 1 reset to the switch grid.
            updateByData();
        });


        // When isHideBindData is set, every switch tap is ignored. Otherwise the button is painted
        // as linked before touchSwitchView runs, even if the slot turns out to be unbound and the
        // popup is dismissed.
        contentView.findViewById(R.id.ly_switch1).setOnClickListener(v -> {
            if (itemData.isHideBindData){
                return;
            }
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            touchSwitchView(false, 0);
        });
        // Handler ly_switchN opens slot N-1, so ly_switch2 opens addTimeSets index 1.
        if (PopType.KD2RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD3RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView.findViewById(R.id.ly_switch2).setOnClickListener(v -> {
                if (itemData.isHideBindData){
                    return;
                }
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
                touchSwitchView(false, 1);
            });
        }
        if (PopType.KD3RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView.findViewById(R.id.ly_switch3).setOnClickListener(v -> {
                if (itemData.isHideBindData){
                    return;
                }
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
                touchSwitchView(false, 2);
            });
        }
        if (PopType.KD4RSB.equals(PopType.getByName(deviceEntity.getHardwareName())) ||
                PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView.findViewById(R.id.ly_switch4).setOnClickListener(v -> {
                if (itemData.isHideBindData){
                    return;
                }
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
                touchSwitchView(false, 3);
            });
        }
        if (PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView.findViewById(R.id.ly_switch5).setOnClickListener(v -> {
                if (itemData.isHideBindData){
                    return;
                }
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
                touchSwitchView(false, 4);
            });
            contentView.findViewById(R.id.ly_switch6).setOnClickListener(v -> {
                if (itemData.isHideBindData){
                    return;
                }
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
                touchSwitchView(false, 5);
            });
        }


    }

    /**
     * A true flag means off and stores 1; false means on and stores 0. This matches
     * touchSwitchView, where addTimerOnOff 0 shows arrow_with_on. The 094c85 stroke marks the
     * chosen option and the 28292a stroke marks the other.
     */
    private void showOn2OffEnableUp(boolean flag) {
        if (flag) {
            //关
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = 1;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        } else {
            //开
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = 0;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        }
    }


    /**
     * Opens one slot on page 1 and makes touch the slot index, settingHole, that the timer
     * handlers use afterwards. touch is 0-based, from 0 up to the number of switches minus one,
     * and must be a valid index into addTimeSets.
     */
    public void touchSwitchView(boolean isCorrect, int touch) {
        isLastPage = true;
        itemData.currentPage = touch;
        itemData.settingHole = touch;
        // currentPage ends as 0, the first page, whichever slot was touched.
        itemData.currentPage = 0;
        page1Root.setVisibility(View.VISIBLE);
        page2Root.setVisibility(View.GONE);
        // Only a bound slot shows its detail view. An unbound slot goes to the else branch, which
        // closes the popup and requests linking.
        if (itemData.addTimeSets.get(touch).isABind) {
            //已绑定
            ctrlContentRoot.setVisibility(View.VISIBLE);
            ctrlLinkToTv.setVisibility(View.GONE);
            touchPanelContentRoot.setVisibility(View.GONE);
            //设置ICON
            TouchPanelControlUiBean.AddTimeSet aItdemdata = itemData.addTimeSets.get(touch);
            String iconText = aItdemdata.aBindedName;
            int iconResId = aItdemdata.aBindedIcon;
            popSelectStrTv.setText(aItdemdata.a2PopSelectPositionStr);
            ctrlContentIcon.setText(iconText);
            Drawable topDrawable = ContextCompat.getDrawable(mContext, iconResId);
            // setCompoundDrawables draws using the drawable's own bounds, so a 60dp square is set
            // first; at a density of 2 that is 120 by 120 pixels.
            topDrawable.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
            ctrlContentIcon.setCompoundDrawables(null, topDrawable, null, null);
            //设置timer
            if (aItdemdata.isAlreadyAddTimer) {
                //有了定时
                ctrlAddTimerBtn.setVisibility(View.GONE);
                ctrlSetTimeRoot.setVisibility(View.VISIBLE);
                // Shows the committed hour and minute, not the tmp values being edited.
                ctrlTimeTv.setText(mContext.getString(R.string.time_minute, aItdemdata.hour, aItdemdata.minute));
                if (aItdemdata.addTimerOnOff == 0) {
                    ctrlTimeContentTv.setText(R.string.arrow_with_on);
                } else {
                    ctrlTimeContentTv.setText(R.string.arrow_with_off);
                }
                if (aItdemdata.addTimerEnable == 1) {
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_on);
                } else {
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_off);
                }
                // The wheels are positioned from the committed hour and minute of this slot.
                startHourPicker.setSelectedItemPosition(aItdemdata.hour);
                startMinutePicker.setSelectedItemPosition(aItdemdata.minute);
            } else {
                // With no timer yet, the add-timer button is hidden when hideAddTimerBtn is set or
                // dryType is above 0, and shown only when neither holds.
                if (aItdemdata.hideAddTimerBtn) {
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                } else {
                    //还没有添加定时
                    if (aItdemdata.dryType > 0) {
                        //干节点
                        ctrlAddTimerBtn.setVisibility(View.GONE);
                    } else {
                        ctrlAddTimerBtn.setVisibility(View.VISIBLE);
                    }
                }
                ctrlSetTimeRoot.setVisibility(View.GONE);
            }
            // Seeds the on/off choice and tmpAddTimerOnOff from the committed value. Values other
            // than 0 or 1 leave both backgrounds and the tmp field as they were.
            if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 1) {
                showOn2OffEnableUp(true);
            } else if (itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff == 0) {
                showOn2OffEnableUp(false);
            }
        } else {
            //未绑定 跳到绑定界面
            dismiss();
            if (listener != null) {
                listener.onTouchPanelCtrlLinkTo();
            }
        }
    }

    /**
     * True shows the switch grid and hides the link-to text; false does the reverse.
     * ctrlContentRoot is left as it is in both cases.
     */
    public void showControlView(boolean isLinkTo) {
        if (isLinkTo) {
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

    /**
     * Resets page 1 to the switch grid and repaints every switch. It changes neither which page is
     * visible nor isLastPage.
     */
    @Override
    public void updateByData() {
        ctrlContentRoot.setVisibility(View.GONE);
        ctrlLinkToTv.setVisibility(View.GONE);
        touchPanelContentRoot.setVisibility(View.VISIBLE);
        updateByTouch();
    }

    /**
     * Paints each switch that the hardware type has as linked or unlinked from its slot's isABind
     * flag. For KD1RSB, and for any name outside KD1RSB to KD6RSB even though that name got the
     * six-switch layout, only switch 1 is repainted.
     */
    private void updateByTouch() {
        //1
        if (itemData.addTimeSets.get(0).isABind) {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
        } else {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
        }
        //2
        if (PopType.KD2RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
        } else if (PopType.KD3RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
            if (itemData.addTimeSets.get(2).isABind) {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
        } else if (PopType.KD4RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
            if (itemData.addTimeSets.get(2).isABind) {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
            if (itemData.addTimeSets.get(3).isABind) {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
        } else if (PopType.KD6RSB.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            if (itemData.addTimeSets.get(1).isABind) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
            if (itemData.addTimeSets.get(2).isABind) {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
            if (itemData.addTimeSets.get(3).isABind) {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
            if (itemData.addTimeSets.get(4).isABind) {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch5.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
            if (itemData.addTimeSets.get(5).isABind) {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_linked));
            } else {
                tp_switch6.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_d8_button_unlinked));
            }
        }

    }

    /**
     * Callbacks through which the host does the real work. The popup dismisses itself before
     * link-to, delete and start-setting, but stays open for find-me, add-timer save and enable
     * clicks.
     */
    public interface Listener {
        void onTouchPanelCtrlLinkTo();

        void onTouchPanelAddTimerSave();

        void onTouchPanelStartSetting();

        void onTouchPanelCtrlDelete();

        void onTouchPanelAddTimerEnableClick(boolean isEnable);

        void onFindMe();
    }
}
