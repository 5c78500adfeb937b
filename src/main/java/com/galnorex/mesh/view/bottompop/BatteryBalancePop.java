/*
 * Shows a bottom popup with a battery reading and a button to ask for a new one. The constructor
 * inflates and shows the popup, then looks up its views and fills them from the bean, so the popup
 * is on screen before its text is set. New data reaches the screen only when setItemData is
 * followed by updateByData. A tap on recheck is passed to the Listener if one has been set.
 */
package com.galnorex.mesh.view.bottompop;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.BatteryBalanceBean;

public class BatteryBalancePop extends BottomPop {

    BatteryBalanceBean itemData;
    private View contentView;
    Context mContext;
    private ImageView ivBack;
    private TextView tvCheckTime,tvPercent,tvTips,tvRecheck;
    Listener mListener;
    public BatteryBalancePop(Context context, BatteryBalanceBean bean){
        super(context);
        this.itemData = bean;
        mContext = context;
        initView();
        initViews();
        updateByData();

    }

    /**
     * Only swaps the bean; the views keep the old values until updateByData runs.
     */
    public void setItemData(BatteryBalanceBean itemData) {
        this.itemData = itemData;
    }

    @Override
    public void updateByData() {
        // A null or empty check date shows a prompt to recheck instead of the formatted date.
        if (itemData.checkDate==null || itemData.checkDate.isEmpty()) {
            tvCheckTime.setText(mContext.getString(R.string.click_recheck_get_battery_balance));
        }else {
            tvCheckTime.setText(String.format(mContext.getString(R.string.pop_battery_balance_checked),itemData.checkDate));
        }
        // The low byte goes first and the high byte second, padded with two zero bytes to the four
        // bytes byteArray2Int takes.
        int batteryBalance = BinaryUtils.byteArray2Int(
                new byte[]{itemData.batteryBalanceL, itemData.batteryBalanceH,0,0});
        // The raw value is scaled by 0.001 and mapped linearly, so 2100 gives 0 and 3000 gives
        // 100; for example 2550 gives (2.55 - 2.1) / 0.9 * 100 = 50.
        float percentage = (float) ((batteryBalance*0.001f-2.1)/0.9f)*100;
        // The tip appears only strictly between 0 and 20, so 2200 (about 11%) shows it while 2100
        // (0%) does not.
        if (percentage < 20f && percentage >0f) {
            tvTips.setVisibility(View.VISIBLE);
        }else {
            tvTips.setVisibility(View.INVISIBLE);
        }
        System.out.println("电压 == "+batteryBalance+" / 电量 == "+percentage);
        // Readings above 3000 are capped at 100%, and anything under 2100 gives a negative value
        // that shows the unknown text.
        if (percentage>=0) {
            if (percentage > 100) {
                tvPercent.setText("100%");
            } else {
                tvPercent.setText((int) percentage + "%");
            }
        }else if (percentage < 0){
            tvPercent.setText(mContext.getString(R.string.battery_balance_percent_unknow));
        }
    }

    private void initViews() {
        ivBack = contentView.findViewById(R.id.backIv);
        tvCheckTime = contentView.findViewById(R.id.tv_pop_battery_balance_check_time);
        tvPercent = contentView.findViewById(R.id.tv_pop_battery_balance_percent);
        tvTips = contentView.findViewById(R.id.tv_pop_battery_balance_low_tip);
        tvRecheck = contentView.findViewById(R.id.tv_recheck_battery_balance);
        ivBack.setOnClickListener((v)->{dismiss();});
        // Taps made before setmListener is called do nothing.
        tvRecheck.setOnClickListener((v)->{
            if (mListener!=null) {
                mListener.clickRecheck();
            }
        });

    }

    private void initView() {
        contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.pop_battery_balance, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((view, motionEvent) -> {
            return false;
        });
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        View anchor = mContext instanceof Activity
                ? ((Activity) mContext).getWindow().getDecorView() : contentView;
        // The setContentView call above, from BottomPop, has already dimmed the activity before
        // the popup appears.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener{
        void clickRecheck();
    }
}
