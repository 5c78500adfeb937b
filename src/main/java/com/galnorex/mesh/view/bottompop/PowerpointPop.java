/*
 * Shows a bottom popup for a device with a left and a right side, each with a power button, a
 * state label, a lock icon and a select icon. The constructor inflates the layout and shows it at
 * once, then finds views, wires clicks and draws the first state from the bean. The bean is shared
 * state: click handlers change its select flags in place and call updateByData to redraw, so the
 * caller's object sees those changes. Power and setting clicks go through Listener, and the back
 * icon goes through PowerPointBottomLeftListener.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.utils.LUtils;

public class PowerpointPop extends BottomPop{

    private Context mContext;

    /**
     * Held by reference, not copied, so the select and power handlers write isLeftSelectValid and
     * isRightSelectValid straight into the caller's bean.
     */
    private PowerpointBottomUiBean itemData;

    private ImageView backIv;
    private TextView deviceNameTv;
    private TextView deviceIdTv;
    private ImageView deviceIconIv;

    private ImageView leftSelectIv;
    private ImageView rightSelectIv;

    private TextView leftPowerIv;
    private TextView leftPowerStateTv;
    private ImageView leftLockIv;

    private TextView rightPowerIv;
    private TextView rightPowerStateTv;
    private ImageView rightLockIv;


    private View contentView;

    /**
     * Both listeners are optional, and every callback is guarded by a null check, so a click with
     * no listener only changes the popup itself.
     */
    private Listener listener;
    private TextView titleTv;
    private TextView saveTv;

    private PowerPointBottomLeftListener leftListener;


    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * The call order matters: init must run first because initView looks up views inside the
     * contentView it inflates, and updateByData needs the fields that initView assigns.
     */
    public PowerpointPop(Context context, PowerpointBottomUiBean itemData) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;

        init();
        initView();
        initEvent();
        updateByData();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_powerpint, null);

        // The interceptor returns false, so each touch goes on to the popup's own views as usual.
        // The transparent background means only the inflated layout is drawn.
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((v, event) -> false);

        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);

        // The popup is shown during construction, so creating a PowerpointPop also puts it on
        // screen at full width, anchored to the bottom edge.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }
    private void initView() {
        titleTv = contentView.findViewById(R.id.titleTv);
        saveTv = contentView.findViewById(R.id.saveTv);
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        backIv = contentView.findViewById(R.id.backIv);

        leftSelectIv = contentView.findViewById(R.id.leftSelectIv);
        rightSelectIv = contentView.findViewById(R.id.rightSelectIv);

        leftPowerIv = contentView.findViewById(R.id.leftPowerIv);
        leftPowerStateTv = contentView.findViewById(R.id.leftPowerStateTv);
        leftLockIv = contentView.findViewById(R.id.leftLockIv);

        rightPowerIv = contentView.findViewById(R.id.rightPowerIv);
        rightPowerStateTv = contentView.findViewById(R.id.rightPowerStateTv);
        rightLockIv = contentView.findViewById(R.id.rightLockIv);
        // These defaults hold until updateByData runs, and it replaces the edit label only when
        // the bean's rightTvResId is nonzero.
        titleTv.setText(R.string.setting);
        saveTv.setText(R.string.edit);

    }

    private void initEvent() {
        // Each dismissing handler closes the popup before it runs its callback, so the callback
        // runs with this popup already dismissed.
        backIv.setOnClickListener(v -> {
            dismiss();
            if (leftListener!=null){
                leftListener.onPowerPointBottomLeftListener();
            }
        });

        saveTv.setOnClickListener(v -> {
            dismiss();
            if (listener!=null){
                listener.onPowerpointStartSetting();
            }
        });

        // A power press always marks its side as selected (it sets the flag rather than toggling
        // it), redraws, then notifies. It does not flip leftPowerOn, so the on/off look changes
        // only when the caller updates the bean and calls updateByData again.
        leftPowerIv.setOnClickListener(v -> {
            itemData.isLeftSelectValid = true;
            updateByData();
            if (listener != null) {
                listener.onPowerpointLeftPower();
            }
        });

        rightPowerIv.setOnClickListener(v -> {
            itemData.isRightSelectValid = true;
            updateByData();
            if (listener!=null){
                listener.onPowerpointRightPower();
            }
        });

        // The select icons toggle. For example, isLeftSelectValid false becomes true on the first
        // tap and false again on the second, with a redraw after each tap.
        leftSelectIv.setOnClickListener(v -> {
            itemData.isLeftSelectValid = !itemData.isLeftSelectValid;
            updateByData();
        });

        rightSelectIv.setOnClickListener(v -> {
            itemData.isRightSelectValid = !itemData.isRightSelectValid;
            updateByData();
        });

    }

    /**
     * Redraws everything from itemData and may be called any number of times; it reads the bean
     * but never writes it. Some steps are one-way: backIv is only ever made visible here and is
     * never hidden again.
     */
    @Override
    public void updateByData() {
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);


        //更新选取框
        if (itemData.isNeedShowSelectUi){
            leftSelectIv.setVisibility(View.VISIBLE);
            rightSelectIv.setVisibility(View.VISIBLE);
        } else {
            leftSelectIv.setVisibility(View.GONE);
            rightSelectIv.setVisibility(View.GONE);
        }


        //更新选取状态
        if (itemData.isLeftSelectValid){
            leftSelectIv.setImageResource(R.drawable.icon_selected);
        } else {
            leftSelectIv.setImageResource(R.drawable.icon_unselect);
        }
        if (itemData.isRightSelectValid){
            rightSelectIv.setImageResource(R.drawable.icon_selected);
        } else {
            rightSelectIv.setImageResource(R.drawable.icon_unselect);
        }

        if (itemData.rightTvResId != 0){
            saveTv.setText(itemData.rightTvResId);
        }

        if (itemData.isLeftVisiable){
            backIv.setVisibility(View.VISIBLE);
        }

        // Each side's clickability is set from its lock flag and may then be overridden by
        // isLockCanSelectPower at the end. For example, leftLockOn true with isLockCanSelectPower
        // true leaves the left button clickable.
        if (itemData.leftLockOn){
            leftLockIv.setImageResource(R.drawable.device_settings_childlock_locked);
            leftPowerIv.setClickable(false);
        } else {
            leftLockIv.setImageResource(R.drawable.device_settings_childlock_unlocked);
            // A locked side is made unclickable above, unless isLockCanSelectPower is set below.
            leftPowerIv.setClickable(true);
        }

        // Lock icons become INVISIBLE rather than GONE, so they keep their space and the layout
        // does not shift. The select icons above use GONE and free their space.
        if (itemData.isNeedShowLockUi){
            leftLockIv.setVisibility(View.VISIBLE);
            rightLockIv.setVisibility(View.VISIBLE);
        } else {
            leftLockIv.setVisibility(View.INVISIBLE);
            rightLockIv.setVisibility(View.INVISIBLE);
        }

        if (itemData.rightLockOn){
            rightLockIv.setImageResource(R.drawable.device_settings_childlock_locked);
            rightPowerIv.setClickable(false);
        } else {
            rightLockIv.setImageResource(R.drawable.device_settings_childlock_unlocked);
            rightPowerIv.setClickable(true);
        }

        if (itemData.isLockCanSelectPower){
            leftPowerIv.setClickable(true);
            rightPowerIv.setClickable(true);
        }

        // Drawables and strings are looked up on every refresh. The two drawables are shared by
        // both sides, and each button gets the one chosen for it as its top compound drawable.
        Drawable onDrawable = ContextCompat.getDrawable(mContext, R.drawable.device_setting_switch_off_small);
        Drawable offDrawable = ContextCompat.getDrawable(mContext, R.drawable.device_setting_switch_on_small);
        String onString = mContext.getString(R.string.socket_on);
        String offString = mContext.getString(R.string.socket_off);
        if (itemData.leftPowerOn) {
            leftPowerIv.setCompoundDrawablesWithIntrinsicBounds(null, onDrawable, null, null);
            leftPowerStateTv.setText(onString);
        } else {
            leftPowerIv.setCompoundDrawablesWithIntrinsicBounds(null, offDrawable, null, null);
            leftPowerStateTv.setText(offString);
        }
        if (itemData.rightPowerOn) {
            rightPowerIv.setCompoundDrawablesWithIntrinsicBounds(null, onDrawable, null, null);
            rightPowerStateTv.setText(onString);
        } else {
            rightPowerIv.setCompoundDrawablesWithIntrinsicBounds(null, offDrawable, null, null);
            rightPowerStateTv.setText(offString);
        }

        // A null or empty custom name falls back to the default left or right label. Any other
        // text, even a string of only spaces, is shown as given.
        if (itemData.powerpointLeftName == null || itemData.powerpointLeftName.length() == 0) {
            leftPowerIv.setText(R.string.powerpointSocketLeftTv);
        } else {
            leftPowerIv.setText(itemData.powerpointLeftName);
        }
        if (itemData.powerpointRightName == null || itemData.powerpointRightName.length() == 0) {
            rightPowerIv.setText(R.string.powerpointSocketRightTv);
        } else {
            rightPowerIv.setText(itemData.powerpointRightName);
        }
    }

    /**
     * Sets the label directly. A later updateByData replaces it again if the bean's rightTvResId
     * is nonzero.
     */
    public void setSaveText(int resId) {
        saveTv.setText(resId);
    }


    /**
     * Callbacks for the edit label and the two power buttons. The setting callback fires after
     * dismiss, while the power callbacks fire with the popup still open.
     */
    public interface Listener {
        void onPowerpointStartSetting();

        void onPowerpointLeftPower();

        void onPowerpointRightPower();
    }

    public void setLeftListener(PowerPointBottomLeftListener leftListener) {
        this.leftListener = leftListener;
    }

    /**
     * Fired only by the back icon, after the popup is dismissed.
     */
    public interface PowerPointBottomLeftListener{
        void onPowerPointBottomLeftListener();
    }

}
