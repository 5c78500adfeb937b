/*
 * Shows a bottom pop-up for a five-key touch panel and lets the user inspect each key's binding
 * and edit a timer for it. The constructor does all the setup: it inflates and shows the window,
 * looks up views, fills the hour and minute wheels, wires the handlers, then draws the key icons.
 * A touch on the key image goes through getLocation to pick a key, and touchSwitchView then shows
 * that key's details on page 1. Page 2 edits the tmp fields of the addTimeSets entry chosen by
 * itemData.settingHole. Link, delete, settings, save and enable actions go to the Listener, so
 * itemData and the two flags are the only shared state.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class R5bsbh2Pop extends BottomPop {

    private View contentView;//布局视图
    private Context mContext;
    private TouchPanelControlUiBean itemData;
    private DeviceEntity deviceEntity;

    /**
     * Set to true by touchSwitchView when a key is tapped. The back button then redraws the key
     * panel and clears the flag instead of dismissing the pop-up.
     */
    boolean isLastPage=false;

    //fbid......
    private View page1Root;
    private View ctrlTimeContentRoot;
    public TextView ctrlLinkToTv;
    private View ctrlContentRoot;
    private LinearLayout ctrlSetTimeRoot;
    public RelativeLayout controlLinkToRoot;
    private LinearLayout touchPanelContentRoot;
    private TextView ctrlContentIcon;
    private TextView ctrlAddTimerBtn;
    private TextView ctrlTimeTv;
    private TextView ctrlTimeContentTv;
    private ImageView ctrlTimeEnableIv;
    private TextView popSelectStrTv;
    private View page2Root;
    private View addTimerBackIv;
    private View backIv;
    private View addTimerSaveTv;
    private WheelPicker startHourPicker;
    private WheelPicker startMinutePicker;
    private View offRoot;
    private View onRoot;

    private TextView deviceNameTv;
    private TextView deviceIdTv;
    private ImageView tp_switch1;
    private ImageView tp_switch2;
    private ImageView tp_switch3;
    private ImageView tp_switch4;
    private ImageView tp_switch5;
    private RelativeLayout funLampRoot;

    /**
     * The call order matters. init must inflate contentView before fbid can find views in it.
     * initWheel and initEvent need the fields that fbid sets, and updateByData needs the five key
     * images. The listener is still null here, so no callback can fire during construction.
     */
    public R5bsbh2Pop(Context mContext, TouchPanelControlUiBean itemData, DeviceEntity deviceEntity) {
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

    /**
     * The window is shown at the bottom of the screen here, inside the constructor, before any
     * view is bound or filled. A touch interceptor that returns false leaves every touch to normal
     * handling.
     */
    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_r5sbhpop, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);//动画
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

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

        // Key images map to addTimeSets indices: tp_switch1 (middle) is 0, tp_switch2 (up) is 1,
        // tp_switch3 (right) is 2, tp_switch4 (down) is 3 and tp_switch5 (left) is 4. updateByData
        // and the touch handler both rely on this order.
        tp_switch1 = contentView.findViewById(R.id.middleIv);
        tp_switch2 = contentView.findViewById(R.id.upIv);
        tp_switch3 = contentView.findViewById(R.id.rightIv);
        tp_switch4 = contentView.findViewById(R.id.downIv);
        tp_switch5 = contentView.findViewById(R.id.leftIv);

        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
    }

    /**
     * Position 0 is "00" because both wheel lists start at 0 and go up by one.
     */
    private void resetWheel() {
        // 重置选中位置到 "00"
        startHourPicker.setSelectedItemPosition(0);  // "00" 的位置
        startMinutePicker.setSelectedItemPosition(0);  // "00" 的位置
    }

    /**
     * Each list position equals its numeric value, so the selection listeners can store the
     * position directly. For example, position 7 shows "07" and stores 7.
     */
    private void initWheel() {
        // 创建小时列表，显示00-23
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.getDefault(), "%02d", i));  // 格式化为两位数，00到23
        }

        // 创建分钟列表，显示00-59
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format(Locale.getDefault(), "%02d", i));  // 格式化为两位数，00到59
        }

        // 设置小时选择器
        startHourPicker.setData(hours);

        // 设置分钟选择器
        startMinutePicker.setData(minutes);
    }

    /**
     * Every handler that reads or writes addTimeSets uses itemData.settingHole, which only
     * touchSwitchView sets. A handler run before any key is tapped uses whatever settingHole
     * itemData already held.
     */
    private void initEvent() {
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);

        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(R.string.edit);

        ImageView deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);

        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        ctrlLinkToTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onR5sbhCtrlLinkTo();
            }
        });

        View ctrlDeleteBtn = contentView.findViewById(R.id.ctrlDeleteBtn);
        ctrlDeleteBtn.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onR5sbhCtrlDelete();
            }
        });

        // This is the same saveTv view relabelled "edit" above. Tapping it closes the pop-up
        // before the host is told to open settings.
        View ctrlSettingsBtn = contentView.findViewById(R.id.saveTv);
        ctrlSettingsBtn.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onR5sbhStartSetting();
            }
        });

        // Copies the stored on/off, hour and minute into the tmp fields so page 2 starts from the
        // saved values, and resets the wheels to 00:00. currentPage 1 marks the timer page.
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

        // Goes back to page 1 and leaves both the tmp values and the stored values as they are.
        addTimerBackIv.setOnClickListener(v -> {
            itemData.currentPage = 0;
            page1Root.setVisibility(View.VISIBLE);
            page2Root.setVisibility(View.GONE);
        });

        // After a key tap, the first back press only restores the five-key panel through
        // updateByData. A back press with the flag clear dismisses the pop-up.
        backIv.setOnClickListener(v -> {
            if (!isLastPage){
                dismiss();
            }else{
                updateByData();
                isLastPage = false;
            }
        });

        // 设置选择事件监听
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> {
            // 获取选中的小时数
            int selectedHour = position;
            // Only the tmp hour changes here; the stored hour stays the same until the host
            // handles the save.
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = selectedHour;
        });

        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> {
            // 获取选中的分钟数
            int selectedMinute = position;
            // The position is stored as the minute, from 0 to 59, in the tmp field only.
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = selectedMinute;
        });

        // Only notifies the host. The pop-up stays open and nothing is copied here, so the host
        // has to read the tmp fields itself.
        addTimerSaveTv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onR5sbhAddTimerSave();
            }
        });

        // The off choice stores 1 and the on choice below stores 0. touchSwitchView reads the same
        // coding, where addTimerOnOff 0 shows the "on" text. The highlight drawable is swapped
        // between the two buttons.
        offRoot.setOnClickListener(v -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = 1;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        });

        onRoot.setOnClickListener(v -> {
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = 0;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        });

        // Asks the host for the opposite of the current state: an enable value of 1 sends false
        // and any other value sends true. itemData itself is not changed here.
        ctrlTimeEnableIv.setOnClickListener(v -> {
            if (listener != null) {
                if (itemData.addTimeSets.get(itemData.settingHole).addTimerEnable == 1) {
                    listener.onR5sbhAddTimerEnableClick(false);
                } else {
                    listener.onR5sbhAddTimerEnableClick(true);
                }
            }
        });

        // Opens the timer page from the existing timer row. It copies the same stored values into
        // tmp as the add button does but does not reset the wheels first.
        ctrlTimeContentRoot.setOnClickListener(v -> {
            itemData.currentPage = 1;
            itemData.addTimeSets.get(itemData.settingHole).tmpAddTimerOnOff = itemData.addTimeSets.get(itemData.settingHole).addTimerOnOff;
            itemData.addTimeSets.get(itemData.settingHole).tmpHour = itemData.addTimeSets.get(itemData.settingHole).hour;
            itemData.addTimeSets.get(itemData.settingHole).tmpMinute = itemData.addTimeSets.get(itemData.settingHole).minute;

            page1Root.setVisibility(View.GONE);
            page2Root.setVisibility(View.VISIBLE);
            updateByData();
        });

        View funLampModel = contentView.findViewById(R.id.funLampModel);
        // Only ACTION_DOWN triggers a key. Returning true for every event makes the view consume
        // the whole gesture. Location 5 (the centre) maps to index 0 and locations 1 to 4 keep
        // their number. A boundary hit (0) does nothing.
        funLampModel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // lastTime starts at 0, so the first tap always passes. lastTime is only
                    // updated by accepted taps, so a tap within 500 ms of the last accepted one is
                    // dropped.
                    if (System.currentTimeMillis() - lastTime < 500) {
                        return true;
                    }
                    lastTime = System.currentTimeMillis();
                    int loc = getLocation(v,event);
                    if (loc == 5){
                        touchSwitchView(0);
                    }else if (loc == 1){
                        touchSwitchView(1);
                    }else if (loc == 2){
                        touchSwitchView(2);
                    }else if (loc == 3){
                        touchSwitchView(3);
                    }else if (loc == 4){
                        touchSwitchView(4);
                    }
                }
                return true;
            }
        });

    }
    /**
     * Hides both the add-timer button and the timer row. touchSwitchView calls this last, so after
     * any key tap both end up hidden whichever branch ran before.
     */
    private void invisibleAddTimer() {
        ctrlAddTimerBtn.setVisibility(View.GONE);
        ctrlSetTimeRoot.setVisibility(View.GONE);
    }

    long lastTime;
    /**
     * settingHole becomes the tapped index, so later timer edits and enable clicks target this
     * key. currentPage ends at 0 and page 1 is shown. A bound key shows its bound name, icon and
     * position text, while an unbound key shows the link-to button. The key panel is hidden in
     * both cases.
     */
    public void touchSwitchView(int index) {
        isLastPage = true;
        itemData.currentPage = index;
        itemData.settingHole = index;
        itemData.currentPage = 0;
        page1Root.setVisibility(View.VISIBLE);
        page2Root.setVisibility(View.GONE);

        if (itemData.addTimeSets.get(index).isABind) {
            ctrlContentRoot.setVisibility(View.VISIBLE);
            ctrlLinkToTv.setVisibility(View.GONE);
            touchPanelContentRoot.setVisibility(View.GONE);

            TouchPanelControlUiBean.AddTimeSet bindDeviceItem = itemData.addTimeSets.get(index);
            String bindName = bindDeviceItem.aBindedName;
            int bindIcon = bindDeviceItem.aBindedIcon;

            popSelectStrTv.setText(bindDeviceItem.a2PopSelectPositionStr);

            ctrlContentIcon.setText(bindName);
            Drawable drawable = ContextCompat.getDrawable(mContext, bindIcon);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set here to
            // a 60 dp square first.
            drawable.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
            ctrlContentIcon.setCompoundDrawables(null, drawable, null, null);

            if (bindDeviceItem.isAlreadyAddTimer) {
                ctrlAddTimerBtn.setVisibility(View.GONE);
                ctrlSetTimeRoot.setVisibility(View.VISIBLE);

                // The time_minute string receives the stored hour and minute as its two format
                // arguments.
                ctrlTimeTv.setText(mContext.getString(R.string.time_minute, bindDeviceItem.hour,bindDeviceItem.minute));

                if (bindDeviceItem.addTimerOnOff == 0){
                    ctrlTimeContentTv.setText(R.string.arrow_with_on);
                }else{
                    ctrlTimeContentTv.setText(R.string.arrow_with_off);
                }

                if (bindDeviceItem.addTimerEnable == 1){
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_on);
                }else{
                    ctrlTimeEnableIv.setImageResource(R.drawable.switch_off);
                }

                // The wheels are moved to the tmp values, which works because list position equals
                // value.
                startHourPicker.setSelectedItemPosition(bindDeviceItem.tmpHour);
                startMinutePicker.setSelectedItemPosition(bindDeviceItem.tmpMinute);
            } else {
                if (bindDeviceItem.hideAddTimerBtn) {
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                } else {
                    if (itemData.addTimeSetA2.dryType > 0) {
                        ctrlAddTimerBtn.setVisibility(View.GONE);
                    } else {
                        ctrlAddTimerBtn.setVisibility(View.GONE);
                    }
                }
                ctrlSetTimeRoot.setVisibility(View.GONE);
            }
        } else {
            ctrlLinkToTv.setVisibility(View.VISIBLE);
            touchPanelContentRoot.setVisibility(View.GONE);
        }
        invisibleAddTimer();
    }

    /**
     * Switches page 1 between the five-key panel (bound) and the link-to button (unbound).
     */
    public void showControlView(boolean isBind) {
        if (isBind) {
            ctrlLinkToTv.setVisibility(View.GONE);
            touchPanelContentRoot.setVisibility(View.VISIBLE);
        } else {
            ctrlLinkToTv.setVisibility(View.VISIBLE);
            touchPanelContentRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateByData() {
        ctrlContentRoot.setVisibility(View.GONE);
        ctrlLinkToTv.setVisibility(View.GONE);
        touchPanelContentRoot.setVisibility(View.VISIBLE);

        if (itemData.addTimeSets.get(0).isABind) {
            tp_switch1.setImageResource(R.drawable.device_r5bsbh_key_5_linked);
        } else {
            tp_switch1.setImageResource(R.drawable.device_r5bsbh_key_5_unlinked);
        }

        if (itemData.addTimeSets.get(1).isABind) {
            tp_switch2.setImageResource(R.drawable.device_r5bsbh_key_1_linked);
        } else {
            tp_switch2.setImageResource(R.drawable.device_r5bsbh_key_1_unlinked);
        }

        if (itemData.addTimeSets.get(2).isABind) {
            tp_switch3.setImageResource(R.drawable.device_r5bsbh_key_2_linked);
        } else {
            tp_switch3.setImageResource(R.drawable.device_r5bsbh_key_2_unlinked);
        }

        if (itemData.addTimeSets.get(3).isABind) {
            tp_switch4.setImageResource(R.drawable.device_r5bsbh_key_3_linked);
        } else {
            tp_switch4.setImageResource(R.drawable.device_r5bsbh_key_3_unlinked);
        }

        if (itemData.addTimeSets.get(4).isABind) {
            tp_switch5.setImageResource(R.drawable.device_r5bsbh_key_4_linked);
        } else {
            tp_switch5.setImageResource(R.drawable.device_r5bsbh_key_4_unlinked);
        }
    }

    private boolean isInCircle(View view,MotionEvent event,int r) {
        float eventX = event.getX();
        float eventY = event.getY();
        int circleX = view.getWidth() / 2;
        int circleY = view.getHeight() / 2;
        double distance = Math.sqrt(Math.pow(eventX - circleX, 2) + Math.pow(eventY - circleY, 2));
        return (int) distance <= r;
    }

    /**
     * The circle is centred on the touched view and its radius is half the middle key image's
     * width, with the distance truncated to int. For example, with a 300x300 view and a 100-wide
     * middle key the radius is 50: a touch at (180,150) is 30 from the centre, so it counts as
     * inside.
     */
    private boolean isInCircle(View view,MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        int circleX = view.getWidth() / 2;
        int circleY = view.getHeight() / 2;
        double distance = Math.sqrt(Math.pow(eventX - circleX, 2) + Math.pow(eventY - circleY, 2));
        return (int) distance <= tp_switch1.getWidth()/2;
    }

    /**
     * 返回1-上，2-右，3-下，4-左，5-中间，0-落在分界线上
     */
    private int getLocation (View view,MotionEvent ev){
        final float x = ev.getX();
        final float y = ev.getY();

        // The centre circle is checked first, so it wins over the quadrant tests.
        if (isInCircle(view,ev)){
            return 5;
        }
        //左上象限：对角线以上为上键，否则为左键
        if(x < view.getWidth()/2 && y < view.getHeight()/2){
            if(x > y){
                return 1;
            }
            return 4;
        }
        //右上象限：对角线以上为上键，否则为右键
        else if(x > view.getWidth()/2 && y < view.getHeight()/2){
            if(view.getWidth() - x > y){
                return 1;
            }
            return 2;
        }
        //左下象限：对角线以上为左键，否则为下键
        else if(x < view.getWidth()/2 && y > view.getHeight()/2){
            // Compares against the anti-diagonal x + y = width, which uses the width with the y
            // coordinate.
            if(view.getWidth() - y > x){
                return 4;
            }
            return 3;
        }
        //右下象限：对角线以上为右键，否则为下键
        else if(x > view.getWidth()/2 && y > view.getHeight()/2){
            if(x > y){
                return 2;
            }
            return 3;
        }

        return 0;
    }

    /**
     * Stays null until setListener is called. Every callback is guarded, so without a listener the
     * buttons only dismiss or do nothing.
     */
    private Listener listener;
    /**
     * Link, delete and settings are reported after the pop-up is dismissed. Timer save and enable
     * toggling are reported while it stays open.
     */
    public interface Listener {
        void onR5sbhCtrlLinkTo();

        void onR5sbhCtrlDelete();

        void onR5sbhStartSetting();

        void onR5sbhAddTimerEnableClick(boolean enable);

        void onR5sbhAddTimerSave();
    }

    /**
     * Replaces any listener set earlier. Passing null turns the callbacks off.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
