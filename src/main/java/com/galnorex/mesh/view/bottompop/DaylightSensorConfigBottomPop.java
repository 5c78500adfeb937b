/*
 * Shows a bottom sheet for setting a daylight sensor level. The bean keeps that level both as a
 * 0-100 percent on a TickSeekBar and as a 0-255 realValue. The constructor shows the window, finds
 * the views, sets the seek bar floor from isOn, wires the handlers, loads the bean into the views
 * and finally subscribes the drag stream. The minus and plus buttons report realValue to the
 * listener at once, while drags pass through debounceSubject and are reported at most once every
 * 500 ms. Back and save close the sheet and then tell the listener; dismiss also ends the drag
 * stream.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.DayLightSensorConfigBottomUiBean;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class DaylightSensorConfigBottomPop extends BottomPop {


    private Context mContext;
    private View contentView;
    private DayLightSensorConfigBottomUiBean itemData;
    private TextView saveTv;
    private View backIv;
    private View lessBtn;
    private View moreBtn;
    private TickSeekBar lightSb;
    private TextView numberTv;
    private DayLightSensorConfigBottomListener dayLightSensorConfigBottomListener;

    public interface DayLightSensorConfigBottomListener {
        void onDayLightSensorLeftListener();

        void onDayLightSensorConfigStartSetting();


        void onDayLightSensorSb(int realValue);
    }

    /**
     * Order matters here. initView must follow init because it searches the inflated contentView,
     * and every later step uses the views initView finds. initData sets the bar from realValue
     * only after the floor is in place.
     */
    public DaylightSensorConfigBottomPop(Context context, DayLightSensorConfigBottomUiBean itemData) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        init();
        initView();
        setLevelSeekBarMinValue();
        initEvent();
        initData();

        initDebunce();
    }

    /**
     * An on sensor gets a floor of 2 percent; an off one gets floor 0 and its bar is moved to 0. A
     * null bean changes nothing.
     */
    private void setLevelSeekBarMinValue(){
        if(itemData !=null && itemData.isOn) {
            lightSb.setMin(2);
        }else if(itemData !=null && !itemData.isOn){
            lightSb.setMin(0);
            lightSb.setProgress(0);
        }
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_daylight_sensor_config, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initView() {
        saveTv = (TextView) contentView.findViewById(R.id.saveTv);
        backIv = contentView.findViewById(R.id.backIv);
        lessBtn = contentView.findViewById(R.id.lessBtn);
        moreBtn = contentView.findViewById(R.id.moreBtn);
        lightSb = (TickSeekBar) contentView.findViewById(R.id.lightSb);
        numberTv = (TextView) contentView.findViewById(R.id.numberTv);
    }

    private void initEvent() {

        backIv.setOnClickListener(v -> {
            dismiss();
            if (dayLightSensorConfigBottomListener != null) {
                dayLightSensorConfigBottomListener.onDayLightSensorLeftListener();
            }
        });

        saveTv.setOnClickListener(v -> {
            dismiss();
            if (dayLightSensorConfigBottomListener != null) {
                dayLightSensorConfigBottomListener.onDayLightSensorConfigStartSetting();
            }
        });

        // Steps down one percent and never below 0. The new percent becomes realValue by rounding:
        // 50 gives 127.5, which rounds to 128. The listener is called at once, with no sampling,
        // and numberTv shows this locally computed percent.
        lessBtn.setOnClickListener(v -> {
            int progress = lightSb.getProgress();
            if (progress < 1) {
                progress = 0;
            } else {
                progress--;
            }
            itemData.realValue = Math.round(progress * 255.0f / 100);
            lightSb.setProgress(progress);
            numberTv.setText(String.valueOf(progress) + "%");

            if (dayLightSensorConfigBottomListener != null) {
                dayLightSensorConfigBottomListener.onDayLightSensorSb(itemData.realValue);
            }

        });

        // Steps up one percent with a cap of 100, which maps to realValue 255. Like the minus
        // button, it reports without sampling.
        moreBtn.setOnClickListener(v -> {
            int progress = lightSb.getProgress();
            if (progress > 99) {
                progress = 100;
            } else {
                progress++;
            }

            itemData.realValue = Math.round(progress * 255.0f / 100);

            lightSb.setProgress(progress);
            numberTv.setText(String.valueOf(progress) + "%");


            if (dayLightSensorConfigBottomListener != null) {
                dayLightSensorConfigBottomListener.onDayLightSensorSb(itemData.realValue);
            }

        });

        //普通线性SeekBar


        lightSb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                //这个地方可以自己上报
                if (seekParams.fromUser) {
                    if (dayLightSensorConfigBottomListener != null) {

                        int progress = seekParams.progress;
                        itemData.realValue = Math.round(progress * 255.0f / 100);

                        numberTv.setText(progress + "%");
                        debounceSubject.onNext(itemData.realValue);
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
    }

    private void initData() {
        updateWithBean();
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setSaveText(int id) {
        ((TextView) contentView.findViewById(R.id.saveTv)).setText(id);
    }


    public void setDayLightSensorConfigBottomListener(DaylightSensorConfigBottomPop.DayLightSensorConfigBottomListener dayLightSensorConfigBottomListener) {
        this.dayLightSensorConfigBottomListener = dayLightSensorConfigBottomListener;
    }


    /**
     * Public so a caller can redraw after changing the bean. INVISIBLE keeps the back button's
     * space in the layout, unlike GONE. realValue maps back to percent with rounding: 128 gives
     * 50.196, so 50, and 255 gives 100.
     */
    public void updateWithBean() {
        if (itemData.isLeftVisiable) {
            backIv.setVisibility(View.VISIBLE);
        } else {
            backIv.setVisibility(View.INVISIBLE);
        }

        int progress = (int) Math.round(itemData.realValue * 100 * 1.0 / 255);
        numberTv.setText(String.valueOf(progress) + "%");
        lightSb.setProgress(progress);
    }


    /**
     * Takes a percent, not a 0-255 value. It reapplies the floor first, which for an off sensor
     * also moves the bar to 0 before percent is set. It updates neither numberTv nor realValue.
     */
    public void setProgress(int percent) {
        setLevelSeekBarMinValue();
        if(lightSb!=null){
            lightSb.setProgress(percent);
        }

    }

    /**
     * Carries 0-255 values from user drags to the sampling subscription built in initDebunce.
     */
    PublishSubject<Integer> debounceSubject = PublishSubject.create();
    Disposable subscribe;

    /**
     * sample emits only the last value of each 500 ms window, on the main thread. Errors are
     * printed and end the subscription. When dismiss completes the subject, a value still waiting
     * is sent and the subscription ends.
     */
    private void initDebunce() {
        subscribe = debounceSubject.sample(500, TimeUnit.MILLISECONDS, true).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
    }

    /**
     * Once the subject is completed it drops any later values, so a dismissed sheet stops
     * reporting drags for good.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        debounceSubject.onComplete();
    }

    /**
     * Runs on the main thread through observeOn and calls the listener without a null check.
     * Values only enter the stream from onSeeking while a listener is set.
     */
    private void notifyListenerDelay(Integer realValue) {

        dayLightSensorConfigBottomListener.onDayLightSensorSb(realValue);

    }

}
