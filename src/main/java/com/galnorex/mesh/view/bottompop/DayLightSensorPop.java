/*
 * Shows a bottom-anchored settings sheet for one daylight sensor as soon as it is constructed,
 * filled from a DayLightSensorBottomUiBean. The constructor inflates and shows the window in init,
 * then initEvent binds the bean's icon, name, id text and link state to the views and wires the
 * click handlers. Clicks go to a Listener set afterwards through setListener. The edit, link and
 * delete actions close the sheet first, while the power switch leaves it open. The shown power
 * state lives in itemData.isOn and changes only through setPower.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.DayLightSensorBottomUiBean;
import com.galnorex.mesh.utils.LUtils;

public class DayLightSensorPop extends BottomPop {

    private Context mContext;
    private DayLightSensorBottomUiBean itemData;
    private View contentView;
    private ImageView power;

    public interface Listener{

        void onDayLightSensorStartSetting();
        void onDayLightSensorPower(boolean dimmerPower);
        void onDayLightSensorLinkTo();
        void onDayLightSensorDelete();

    }

    /**
     * init must run before initEvent, since initEvent looks up every view inside the contentView
     * that init inflates. The window is already on screen when the constructor returns, so a click
     * that comes before setListener only dismisses the sheet or, for the power switch, does
     * nothing.
     */
    public DayLightSensorPop(Context context, DayLightSensorBottomUiBean itemData) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        init();
        initEvent();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_daylight_sensor, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM,0, 0);
    }

    private void initEvent() {

        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);
        ((TextView) contentView.findViewById(R.id.saveTv)).setText(R.string.edit);

        ((ImageView) contentView.findViewById(R.id.deviceIconIv)).setImageResource(itemData.imageResOn);

        // updatePowerUI reads this field, so it has to follow the lookup.
        power = (ImageView) contentView.findViewById(R.id.powerIv);
        updatePowerUI();


        ((TextView) contentView.findViewById(R.id.deviceNameTv)).setText(itemData.name);
        TextView deviceIdTv = (TextView) contentView.findViewById(R.id.deviceIdTv);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId,deviceIdTv);

        View contentRoot=contentView.findViewById(R.id.contentRoot);
        TextView contentIcon= (TextView) contentView.findViewById(R.id.contentIcon);
        TextView whiteTv=(TextView) contentView.findViewById(R.id.whiteTV);
        // A bound sensor shows contentRoot with the bound target's name and its icon drawn above
        // the text. An unbound one hides contentRoot and shows whiteTv instead, whose click starts
        // linking.
        if (itemData.isBinded) {
            contentRoot.setVisibility(View.VISIBLE);
            whiteTv.setVisibility(View.GONE);

            contentIcon.setText(itemData.bindedName);
            Drawable drawable= ContextCompat.getDrawable(contentIcon.getContext(),itemData.bindedIcon);
            contentIcon.setCompoundDrawablesWithIntrinsicBounds(null,
                    drawable,null,null);
        } else {
            contentRoot.setVisibility(View.GONE);
            whiteTv.setVisibility(View.VISIBLE);
        }

        whiteTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null){
                listener.onDayLightSensorLinkTo();
            }
        });

        // Reports the current isOn, not a toggled value, and neither dismisses nor changes isOn.
        // The caller decides the new state and shows it with setPower.
        power.setOnClickListener(v -> {
            if (listener != null){
                listener.onDayLightSensorPower(itemData.isOn);
            }
        });

        contentView.findViewById(R.id.saveTv).setOnClickListener(v -> {
            dismiss();
            if (listener != null){
                listener.onDayLightSensorStartSetting();
            }
        });

        contentView.findViewById(R.id.deleteBtn).setOnClickListener(v -> {
            dismiss();
            if (listener != null){
                listener.onDayLightSensorDelete();
            }
        });

    }

    /**
     * Stores the new state in the bean itself, so the caller's DayLightSensorBottomUiBean sees it
     * too, then redraws the switch.
     */
    public void setPower(boolean isOn) {
        itemData.isOn = isOn;
        updatePowerUI();
    }

    /**
     * Picks one of two small switch drawables from itemData.isOn. It changes only the icon, never
     * the bean.
     */
    private void updatePowerUI() {
        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_off_small);
        } else {
            power.setImageResource(R.drawable.device_setting_switch_on_small);
        }
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Null until setListener is called; every click handler checks it before use.
     */
    private Listener listener;

}
