/*
 * Shows a bottom popup for controlling a light: power, white or RGB mode, a colour-temperature
 * picker, a colour picker, and speed and brightness seek bars. Each user change is written
 * straight into the shared RgbcwBottomUiBean and reported through RgbcwBottomListener. Seek-bar
 * moves go through two subjects sampled every 500 ms, so the listener sees at most one value per
 * window. The constructor's order matters: init inflates and shows the popup, initViews finds the
 * views, the brightness minimum is set, and initView fills the views from the bean. Only after
 * that are the handlers and throttled streams attached, and dismiss ends both streams.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ColorPickerImageView;
import com.galnorex.mesh.view.DrawCircleLineView;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class CctDownlightBottomPop extends BottomPop{
    private View contentView;
    private Context mContext;
    private RgbcwBottomUiBean itemData;
    private TextView saveTv;
    private ImageView backIv;
    private TextView deviceNameTv;
    private TextView deviceIdTv;
    private ImageView deviceIconIv;
    private ImageView power;
    private TextView whiteTV;
    private TextView rgbTv;
    private ColorPickerImageView colorPickIv;
    private View cwRoot;
    private TextView kTv;
    private DrawCircleLineView whitePickIv;
    private View currentColorRoot;
    private ImageView currentColorIv;
    private TickSeekBar speedSb;
    private TickSeekBar lightSb;
    private View slowIv;
    private View fastIv;
    private RgbcwBottomListener listener;
    /**
     * Carries speed-bar moves; the value itself is ignored downstream, which reads
     * itemData.speedSb instead.
     */
    PublishSubject<Integer> debounceSubject = PublishSubject.create();
    /**
     * Carries brightness-bar moves, which are read back from itemData.Level.
     */
    PublishSubject<Integer> debounceSubject2 = PublishSubject.create();
    Disposable subscribe;
    Disposable subscribe2;
    /**
     * Notified only by the back button, after the popup is dismissed.
     */
    private RgbcwBottomLeftListener leftListener;
    public CctDownlightBottomPop(Context context, RgbcwBottomUiBean itemData){
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        init();
        initViews();
        setLevelSeekBarMinValue();
        initView();
        initViewEvent();
        initDebunce();
    }
    /**
     * setContentView dims the activity and needs an Activity context; the popup is shown here,
     * before any view has data.
     */
    private void init(){
        contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.pop_device_cct_downlight, null);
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
        showAtLocation(contentView, Gravity.BOTTOM,0,0);
    }

    private void initViews() {
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);
        saveTv = contentView.findViewById(R.id.saveTv);
        backIv = contentView.findViewById(R.id.backIv);
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        power = contentView.findViewById(R.id.powerIv);
        whiteTV = contentView.findViewById(R.id.whiteTV);
        rgbTv = contentView.findViewById(R.id.rgbTv);
        colorPickIv = contentView.findViewById(R.id.colorPickIv);
        cwRoot = contentView.findViewById(R.id.cwRoot);
        kTv = contentView.findViewById(R.id.kTv);
        whitePickIv = contentView.findViewById(R.id.whitePickIv);
        currentColorRoot = contentView.findViewById(R.id.currentColorRoot);
        currentColorIv = contentView.findViewById(R.id.currentColorIv);
        speedSb = contentView.findViewById(R.id.speedSb);
        lightSb = contentView.findViewById(R.id.lightSb);
        slowIv = contentView.findViewById(R.id.slowIv);
        fastIv = contentView.findViewById(R.id.fastIv);
    }
    private void initView(){
        saveTv.setText(R.string.edit);
        // A zero resource id keeps the default edit text.
        if(itemData.rightTvResId!=0) {
            saveTv.setText(itemData.rightTvResId);
        }
        if(itemData.isLeftVisiable){
            backIv.setVisibility(View.VISIBLE);
        }else {
            backIv.setVisibility(View.INVISIBLE);
        }
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId,deviceIdTv);
        deviceIconIv.setImageResource(itemData.imageResOn);
        updatePowerUI();
        // Maps 2700–6500 K onto 0–1 for the picker; 4600 K gives (4600 - 2700) / 3800 = 0.5.
        float progress = (itemData.ColorTemperature-2700)*1.0f/3800;
        whitePickIv.setPorgress(progress);
        kTv.setText(itemData.ColorTemperature+"K");
        // A negative speed means none is chosen (resetSpeedSb writes -1) and is drawn as 0.
        if(itemData.speedSb<0) {
            speedSb.setProgress(0);
        }else {
            speedSb.setProgress(itemData.speedSb);
        }
        // Level runs 0–255 and the bar 0–100; integer division turns 128 into 50.
        lightSb.setProgress(itemData.Level*100/255);
    }
    private void initViewEvent() {
        // The click does not change isOn; the listener gets the current state and can pass the new
        // one back through setPower.
        power.setOnClickListener(v -> {
            resetSpeedSb();
            if(listener != null){listener.onRgbcwPower(itemData.isOn);}
        });
        // Picking a colour stores its channels, updates the swatch, clears the speed choice and
        // turns the light on locally before notifying.
        colorPickIv.setListener(color -> {
            itemData.Red = Color.red(color);
            itemData.Green = Color.green(color);
            itemData.Blue = Color.blue(color);
            currentColorIv.setBackgroundColor(color);
            resetSpeedSb();
            setPowerOn();
            if(listener != null){listener.onRgbcwColorPick(color);}
        });
        whitePickIv.setListener(percent -> {
            // Inverse of the mapping in initView; 0.5 gives 4600 K, and the cast drops any
            // fraction.
            int k = (int) ((percent * 3800) + 2700);
            itemData.ColorTemperature = k;
            kTv.setText(itemData.ColorTemperature+"K");
            resetSpeedSb();
            setPowerOn();
            if(listener != null){listener.onRgbcwWhitePick(k);}
        });
        whiteTV.setOnClickListener(v -> {
            // Supports 1 is white and 0 is RGB; the buttons are restyled after the listener hears
            // of it.
            itemData.Supports = 1;
            if(listener != null){listener.onSupport(1);}
            showWhiteBtn();
        });
        rgbTv.setOnClickListener(v -> {
            itemData.Supports = 0;
            if(listener != null){listener.onSupport(0);}
            showRgbBtn();
        });
        speedSb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The bean is updated on every move, but a value enters the subject only when the
                // user drags and a listener is set.
                itemData.speedSb = seekParams.progress;
                if(seekParams.fromUser){
                    if(listener != null){
                        setPowerOn();
                        System.out.println("on speed sb process:"+seekParams.progress);
                        debounceSubject.onNext(seekParams.progress);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {}
        });
        lightSb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Converts percent back to 0–255 by integer division: 50 gives 127, so a Level of
                // 128 shown by initView comes back as 127.
                itemData.Level = seekParams.progress*255/100;
                if(seekParams.fromUser){
                    if(listener != null){
                        setPowerOn();
                        debounceSubject2.onNext(seekParams.progress);
                    }
                }

            }
            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {}
        });
        saveTv.setOnClickListener(v -> {
            dismiss();
            if(listener != null){listener.onRgbcwStartSetting();}
        });
        backIv.setOnClickListener(v -> {
            dismiss();
            if(leftListener !=null){
                leftListener.onRgbcwLeftClick();
            }
        });
    }
    private void initDebunce() {
        // sample passes on only the last value in each 500 ms window, on the main thread.
        // Values enter the subjects only while a listener is set, and the handlers call the
        // listener without checking it. When dismiss completes the subjects, a value still waiting
        // is sent and both end.
        subscribe = debounceSubject.sample(500,TimeUnit.MILLISECONDS, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
        subscribe2 = debounceSubject2.sample(500,TimeUnit.MILLISECONDS, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyListenerDelay2, Throwable::printStackTrace);
    }

    @Override
    public void dismiss() {
        // Once completed, the subjects drop further onNext calls, so seek moves on a popup shown
        // again reach no listener.
        super.dismiss();
        debounceSubject.onComplete();
        debounceSubject2.onComplete();
    }

    public void setSaveText(int textId){
        saveTv.setText(textId);
    }
    public void setListener(RgbcwBottomListener listener) {
        this.listener = listener;
    }

    public void setLeftListener(RgbcwBottomLeftListener leftListener) {
        this.leftListener = leftListener;
    }

    public RgbcwBottomUiBean getItemData() {
        return itemData;
    }

    /**
     * Updates only the bean and the views; nothing is sent to the listener.
     */
    public void setPower(boolean isPower){
        itemData.isOn = isPower;
        resetSpeedSb();
        updatePowerUI();
    }

    private void updatePowerUI() {
        if(itemData.isOn){
            power.setImageResource(R.drawable.device_setting_switch_off_small);
        }else {
            power.setImageResource(R.drawable.device_setting_switch_on_small);
        }
    }

    /**
     * When the light is on, brightness cannot go below 2%; a null bean leaves the minimum
     * unchanged.
     */
    private void setLevelSeekBarMinValue(){
        if(itemData !=null && itemData.isOn) {
            lightSb.setMin(2);
        }else if(itemData !=null && !itemData.isOn){
            lightSb.setMin(0);
        }
    }

    /**
     * The new bean replaces the old one, so every handler writes into it from now on; the minimum
     * is set before initView so the restored progress respects it.
     */
    public void updateByItemData(RgbcwBottomUiBean itemData) {
        this.itemData = itemData;
        setLevelSeekBarMinValue();
        initView();
        // A light that is off shows zero speed whatever the bean holds.
        if(!itemData.isOn){
            speedSb.setProgress(0);
        }
    }

    /**
     * White mode shows the temperature picker and hides the colour picker, swatch and speed
     * controls; showRgbBtn does the reverse.
     */
    public void showWhiteBtn() {
        itemData.setCurrentMode(1);
        whiteTV.setBackgroundResource(R.drawable.shape_btn_all_on_sel);
        whiteTV.setTextColor(ContextCompat.getColor(whiteTV.getContext(),R.color.btn_text_sel));
        rgbTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel);
        rgbTv.setTextColor(ContextCompat.getColor(whiteTV.getContext(),R.color.btn_text_unsel));
        cwRoot.setVisibility(View.VISIBLE);
        colorPickIv.setVisibility(View.GONE);
        currentColorRoot.setVisibility(View.GONE);
        slowIv.setVisibility(View.GONE);
        fastIv.setVisibility(View.GONE);
        speedSb.setVisibility(View.GONE);
    }
    public void showRgbBtn() {
        itemData.setCurrentMode(0);
        whiteTV.setBackgroundResource(R.drawable.shape_btn_all_on_unsel);
        whiteTV.setTextColor(ContextCompat.getColor(whiteTV.getContext(),R.color.btn_text_unsel));
        rgbTv.setBackgroundResource(R.drawable.shape_btn_all_off_sel);
        rgbTv.setTextColor(ContextCompat.getColor(whiteTV.getContext(),R.color.btn_text_sel));
        cwRoot.setVisibility(View.GONE);
        colorPickIv.setVisibility(View.VISIBLE);
        currentColorRoot.setVisibility(View.VISIBLE);
        slowIv.setVisibility(View.VISIBLE);
        fastIv.setVisibility(View.VISIBLE);
        speedSb.setVisibility(View.VISIBLE);
    }
    /**
     * Runs on the main thread after sampling and sends the bean's latest value rather than the
     * sampled one; it relies on a listener having been set when the value was queued.
     */
    private void notifyListenerDelay(Integer percent){
        listener.onRgbcwSpeedSb(itemData.speedSb);
    }
    private void notifyListenerDelay2(Integer percent){
        listener.onRgbcwLightSb(itemData.Level);
    }
    /**
     * -1 marks no speed chosen, while the bar is drawn at 0.
     */
    private void resetSpeedSb(){
        itemData.speedSb = -1;
        speedSb.setProgress(0);
    }
    /**
     * Turns the light on only in the bean and the icon; the listener is not told through
     * onRgbcwPower.
     */
    private void setPowerOn(){
        if(!itemData.isOn){
            itemData.isOn = true;
            updatePowerUI();
        }
    }
    /**
     * Receives the popup's control changes; the back button goes to RgbcwBottomLeftListener
     * instead.
     */
    public interface RgbcwBottomListener {
        void onSupport(int modeId);
        void onRgbcwPower(boolean isOn);
        void onRgbcwColorPick(int color);
        void onRgbcwWhitePick(int k);
        void onRgbcwSpeedSb(int percent);
        void onRgbcwLightSb(int level);
        void onRgbcwStartSetting();
    }
    public interface RgbcwBottomLeftListener{
        void onRgbcwLeftClick();
    }
}
