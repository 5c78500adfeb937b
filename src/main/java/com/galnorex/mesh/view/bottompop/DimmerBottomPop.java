/*
 * Shows a bottom sheet for a dimmer with a power switch and a brightness TickSeekBar, filled from
 * a DimmerBottomUiBean. itemData.isOn and itemData.Level (0-255) are the shared state. The seek
 * bar shows Level as a percent while on and 0 while off, and the setup in initEvent, updatePowerUI
 * and updateByData all redraw from these fields. User drags write Level at once but reach
 * DimmerBottomListener through a 500 ms sampled subject, which also sets isOn from the level. Save
 * and back close the sheet and notify the main listener or the separate left listener, and in DALI
 * bind-scene mode the level controls are hidden and isOn is forced false.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.utils.LUtils;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class DimmerBottomPop extends BottomPop {

    private Context mContext;
    private DimmerBottomUiBean itemData;
    private View contentView;
    private ImageView power;
    private TickSeekBar lightSb;
    private DimmerBottomListener dimmerBottomListener;
    private DimmerBottomLeftListener leftListener;


    public interface DimmerBottomListener {
        void onDimmerStartSetting();

        void onDimmerPower(boolean dimmerPower);

        void onDimmerLightSb(int realValue);


    }

    public interface DimmerBottomLeftListener {
        void onDimmerBottomLeft();
    }

    /**
     * init has to come first because initEvent looks up views in the contentView it inflates. The
     * floor is set once more at the end, from the isOn that initEvent may have forced to false.
     */
    public DimmerBottomPop(Context context, DimmerBottomUiBean itemData) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        init();
        initEvent();
        initDebunce();
        setLevelSeekBarMinValue();
    }

    /**
     * Floor of 2 percent while on and 0 while off. It sets only the minimum and leaves the
     * progress to the caller. A null bean changes nothing.
     */
    private void setLevelSeekBarMinValue(){
        if(itemData !=null && itemData.isOn) {
            lightSb.setMin(2);
        }else if(itemData !=null && !itemData.isOn){
            lightSb.setMin(0);
        }
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_single_seek_bar, null);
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
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initEvent() {

        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);
        TextView saveTv = (TextView) contentView.findViewById(R.id.saveTv);
        ImageView backIv = (ImageView) contentView.findViewById(R.id.backIv);
        saveTv.setText(R.string.edit);

        ((ImageView) contentView.findViewById(R.id.deviceIconIv)).setImageResource(itemData.imageResOn);
        ((TextView) contentView.findViewById(R.id.deviceNameTv)).setText(itemData.name);
        // 处理id
        TextView deviceIdTv = (TextView) contentView.findViewById(R.id.deviceIdTv);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId,deviceIdTv);


        lightSb = (TickSeekBar) contentView.findViewById(R.id.lightSb);
        View lightMoreIv = contentView.findViewById(R.id.lightMoreIv);
        View lightLessIv = contentView.findViewById(R.id.lightLessIv);
        // A bind-scene dimmer is forced off and its seek bar and step icons are hidden, so no
        // level can be set from this sheet.
        if (itemData.isDaliBindScene) {//不可能打开
            itemData.isOn = false;
            lightSb.setVisibility(View.GONE);
            lightMoreIv.setVisibility(View.GONE);
            lightLessIv.setVisibility(View.GONE);
        } else {
            lightSb.setVisibility(View.VISIBLE);
            lightMoreIv.setVisibility(View.VISIBLE);
            lightLessIv.setVisibility(View.VISIBLE);
        }

        power = (ImageView) contentView.findViewById(R.id.powerIv);

        // A non-zero rightTvResId replaces the default edit label.
        if (itemData.rightTvResId != 0) {
            saveTv.setText(itemData.rightTvResId);
        }

        if (itemData.isLeftVisiable) {
            backIv.setVisibility(View.VISIBLE);
        } else {
            backIv.setVisibility(View.INVISIBLE);
        }


        power.setOnClickListener(v -> {
            // In bind-scene mode the switch is locked for 3 s, then unlocked and shown as off
            // again, whatever state was set meanwhile. The delayed step is observed on the main
            // thread because it touches views.
            if(itemData.isDaliBindScene){
                power.setClickable(false);
                Observable.just("sub thread")
                        .subscribeOn(Schedulers.io())
                        .delay(3,TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s->{
                            power.setClickable(true);
                            itemData.isOn = false;
                            updatePowerUI();
                        },e->{e.printStackTrace();});
            }


            // Sends the current isOn, not a toggled value; the pop never flips isOn on a click.
            if (dimmerBottomListener != null) {
                dimmerBottomListener.onDimmerPower(itemData.isOn);
            }
        });
        setLevelSeekBarMinValue();
        // The percent comes from Level by rounding: Level 128 gives 50.196, so 50. While off, the
        // bar is held at 0 whatever Level holds.
        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_on);
            long progress = Math.round(itemData.Level * 100 * 1.0 / 255);
            lightSb.setProgress(progress);

        } else {
            power.setImageResource(R.drawable.device_setting_switch_off);
            lightSb.setProgress(0);
        }


        //普通线性SeekBar


        lightSb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                //这个地方可以自己上报
                if (seekParams.fromUser) {
                    // Only user drags while a listener is set are handled. Level is derived with
                    // integer division, which truncates: 50 percent gives 12750 / 100 = 127, and
                    // 100 gives 255. notifyListenerDelay reads itemData.Level rather than the
                    // pushed percent, so the level it sends is the one current at sample time.
                    if (dimmerBottomListener != null) {
                        itemData.Level = seekParams.progress * 255 / 100;
                        debounceSubject.onNext(seekParams.progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });

        // Back reports to leftListener, not to DimmerBottomListener.
        backIv.setOnClickListener(v -> {
            dismiss();
            if (leftListener != null) {
                leftListener.onDimmerBottomLeft();
            }
        });

        contentView.findViewById(R.id.saveTv).setOnClickListener(v -> {
            dismiss();
            if (dimmerBottomListener != null) {
                dimmerBottomListener.onDimmerStartSetting();
            }
        });

    }

    /**
     * Receives percents from user drags; dismiss completes it.
     */
    PublishSubject<Integer> debounceSubject = PublishSubject.create();
    Disposable subscribe ;
    private void initDebunce(){
        // At most one level per 500 ms. When dismiss completes the subject, a level still waiting
        // is sent and the subscription ends.
        subscribe = debounceSubject.sample(500, TimeUnit.MILLISECONDS, true).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
    }

    /**
     * Once the subject is completed it drops any later values, so a dismissed sheet stops
     * reporting drags.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        debounceSubject.onComplete();
    }

    /**
     * A sampled level of 0 turns the switch off and any other level turns it on, both in the bean
     * and on the icon. The seek bar floor is not changed here. The listener is called without a
     * null check; values only enter the stream from onSeeking while one is set.
     */
    private void notifyListenerDelay(Integer percent){
        if (itemData.Level == 0) {
            itemData.isOn = false;
            power.setImageResource(R.drawable.device_setting_switch_off);
        } else {
            itemData.isOn = true;
            power.setImageResource(R.drawable.device_setting_switch_on);
        }
        dimmerBottomListener.onDimmerLightSb(itemData.Level);
    }

    public void setSaveText(int resId) {
        ((TextView) contentView.findViewById(R.id.saveTv)).setText(resId);
    }

    public void setDimmerBottomListener(DimmerBottomPop.DimmerBottomListener dimmerBottomListener) {
        this.dimmerBottomListener = dimmerBottomListener;
    }

    public void setLeftListener(DimmerBottomPop.DimmerBottomLeftListener leftListener) {
        this.leftListener = leftListener;
    }

    /**
     * Writes the state into the shared bean and redraws the switch and seek bar from it.
     */
    public void setPower(boolean dimmerPower) {
        itemData.isOn = dimmerPower;
        updatePowerUI();
    }

    @Override
    public void updateByData() {
        setLevelSeekBarMinValue();
        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_on);


            long progress = Math.round(itemData.Level * 100 * 1.0 / 255);
            lightSb.setProgress(progress);

        } else {
            power.setImageResource(R.drawable.device_setting_switch_off);
            lightSb.setProgress(0);
        }
    }



    /**
     * Reapplies the floor before setting the progress. Turning on restores the percent from Level;
     * turning off puts the bar at 0 with a floor of 0.
     */
    private void updatePowerUI() {
        setLevelSeekBarMinValue();
        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_on);
            long progress = Math.round(itemData.Level * 100 * 1.0 / 255);
            lightSb.setProgress(progress);

        } else {
            power.setImageResource(R.drawable.device_setting_switch_off);
            lightSb.setProgress(0);
        }
    }

}
