/*
 * Shows a bottom popup for editing one light, either as a warm/cool white temperature or as an RGB
 * colour with a speed bar, and keeps an RgbcwBottomUiBean in step with every edit. The constructor
 * inflates and shows the popup, looks up the views, fills them from the bean and then attaches the
 * handlers, in that order. Each user edit is written into the same bean object and passed on
 * through RgbcwBottomListener. Brightness and speed drags go through two PublishSubjects sampled
 * every 500 ms, and dismiss completes both subjects. Most picks also switch the bean's power flag
 * on and set the speed back to -1.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RgbcwBottomPop extends BottomPop {

    private RgbcwBottomListener listener;
    private RgbcwBottomLeftListener leftListener;

    private View contentView;
    private TextView saveTv;
    private RadioGroup radioGroup;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private GridLayout glPalette;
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

    /**
     * debounceSubject carries speed drags and debounceSubject2 carries brightness drags; the
     * values pushed matter only for timing, because the sampled handlers read the bean instead.
     */
    PublishSubject<Integer> debounceSubject = PublishSubject.create();
    PublishSubject<Integer> debounceSubject2 = PublishSubject.create();
    private Context mContext;
    /**
     * Disposables returned by initDebunce; the streams end when dismiss completes the subjects.
     */
    Disposable subscribe, subscribe2;

    private RgbcwBottomUiBean itemData;


    /**
     * The order matters: init creates contentView, fbId needs it, and every later step needs the
     * view fields. initRadioColor runs last, so no swatch handler exists yet while initView and
     * updateByData run. itemData must not be null, because initView reads its fields without a
     * check.
     */
    public RgbcwBottomPop(Context context, RgbcwBottomUiBean itemData) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        init();
        fbId();
        setLevelSeekBarMinValue();
        initView();
        initViewEvent();
        initDebunce();
        initPaletteValue();
        initRadioGroup();
        initRadioColor();
    }

    /**
     * Sets the brightness floor from the bean: 2 when on, 0 when off, and unchanged for a null
     * bean. Example: a floor of 2 gives a Level of at least 2*255/100 = 5.
     */
    private void setLevelSeekBarMinValue() {
        if (itemData != null && itemData.isOn) {
            lightSb.setMin(2);
        } else if (itemData != null && !itemData.isOn) {
            lightSb.setMin(0);
        }
    }

    /**
     * Resource ids of the nine swatch buttons; the button at index i applies value[i].
     */
    int[] rbs = new int[]{
            R.id.rb_rgb_cw_color_1, R.id.rb_rgb_cw_color_2, R.id.rb_rgb_cw_color_3,
            R.id.rb_rgb_cw_color_4, R.id.rb_rgb_cw_color_5, R.id.rb_rgb_cw_color_6,
            R.id.rb_rgb_cw_color_7, R.id.rb_rgb_cw_color_8, R.id.rb_rgb_cw_color_9
    };
    /**
     * Sized from rbs so that each swatch has exactly one value. Positions 0, 3 and 6 hold Kelvin
     * temperatures and the others hold packed colours. The swatch handler tells them apart only by
     * position % 3 == 0, so temperatures must stay at those positions.
     */
    int[] value = new int[rbs.length];

    /**
     * The three temperatures 5700, 4200 and 3000 lie inside the 2700–6500 range used by the white
     * slider, so the progress derived from them stays between 0 and 1. Example: 4200 gives
     * (4200-2700)/3800 ≈ 0.39.
     */
    private void initPaletteValue() {
        value[0] = 5700;// 5700K
        value[1] = hex2Int("#71E1FB");
        value[2] = hex2Int("#0755FD");//深蓝
        value[3] = 4200;// 纯白
        value[4] = hex2Int("#F675F6");//粉红
        value[5] = hex2Int("#FF0000");//纯 红
        value[6] = 3000;//纯白暖
        value[7] = hex2Int("#67FFC1");//浅绿
        value[8] = hex2Int("#14DC21");//草绿
    }

    /**
     * Color.parseColor turns "#RRGGBB" into an ARGB int with full alpha and throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public static int hex2Int(String hexStr) {
        return Color.parseColor(hexStr);
    }

    /**
     * Filled by initRadioColor and null before that, which is why resetAllRadioButtonChecked
     * checks for null.
     */
    ArrayList<RadioButton> rbLists;
    /**
     * Last swatch value picked, either a Kelvin number or a packed colour depending on the swatch
     * position.
     */
    int currentPickValue = 0;

    /**
     * Only one swatch stays checked because each handler unchecks the other eight itself. A
     * checked swatch updates the bean and the preview, then sends either a white pick or a colour
     * pick.
     */
    private void initRadioColor() {
        rbLists = new ArrayList<>();
        for (int i = 0; i < rbs.length; i++) {
            rbLists.add(contentView.findViewById(rbs[i]));
        }
        // Holds the same buttons as rbLists and is used only for its size.
        ArrayList<RadioButton> allRadioButtons = new ArrayList<>();
        allRadioButtons.addAll(rbLists);
        for (int i = 0; i < rbLists.size(); i++) {
            final int position = i;
            rbLists.get(i).setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    int pickedValue = value[position];
                    currentPickValue = pickedValue;
                    // Example: position 6 gives 3000K, a slider progress of (3000-2700)/3800 ≈
                    // 0.079 and the label "3000K".
                    if (position % 3 == 0) {//白
                        itemData.ColorTemperature = pickedValue;
                        float progress = (itemData.ColorTemperature - 2700) * 1f / (6500 - 2700);
                        whitePickIv.setPorgress(progress);
                        kTv.setText(itemData.ColorTemperature + "K");
                        resetSpeedSb();
                        setPowerOn();
                        if (listener != null)
                            listener.onRgbcwWhitePick(currentPickValue);
                    } else {
                        // Splits the packed colour into channels; #FF0000 gives Red 255, Green 0,
                        // Blue 0.
                        itemData.Red = Color.red(pickedValue);
                        itemData.Green = Color.green(currentPickValue);
                        itemData.Blue = Color.blue(currentPickValue);
                        currentColorIv.setBackgroundColor(currentPickValue);
                        resetSpeedSb();
                        setPowerOn();
                        if (listener != null)
                            listener.onRgbcwColorPick(currentPickValue);
                    }

                    // Unchecking the others calls their handlers with isChecked false, and those
                    // calls do nothing, so a pick never repeats itself.
                    for (int j = 0; j < allRadioButtons.size(); j++) {
                        if (position != j) {
                            rbLists.get(j).setChecked(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * showCheck01 runs before the group handler is attached, so checking rb1 here fires no group
     * callback.
     */
    private void initRadioGroup() {
        showCheck01();
        radioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.rb_rgb_cw_bottom_01)
                showCheck01();
            else if (checkedId == R.id.rb_rgb_cw_bottom_02)
                showCheck02();
            else if (checkedId == R.id.rb_rgb_cw_bottom_03)
                showCheck03();
        });
    }

    /**
     * Shows or hides the speed bar together with its slow and fast icons.
     */
    private void showSpeedBar(boolean isShow) {
        if (isShow) {
            slowIv.setVisibility(View.VISIBLE);
            fastIv.setVisibility(View.VISIBLE);
            speedSb.setVisibility(View.VISIBLE);
        } else {
            slowIv.setVisibility(View.GONE);
            fastIv.setVisibility(View.GONE);
            speedSb.setVisibility(View.GONE);
        }
    }

    /**
     * Tab 1 shows only the white-temperature panel and hides the speed bar.
     */
    private void showCheck01() {
        showSpeedBar(false);
        rb1.setChecked(true);

        cwRoot.setVisibility(View.VISIBLE);
        colorPickIv.setVisibility(View.GONE);
        glPalette.setVisibility(View.GONE);
    }

    /**
     * Tab 2 shows only the swatch grid.
     */
    private void showCheck02() {
        showSpeedBar(false);
        rb2.setChecked(true);

        cwRoot.setVisibility(View.GONE);
        glPalette.setVisibility(View.VISIBLE);
        colorPickIv.setVisibility(View.GONE);
    }

    /**
     * Tab 3 shows the colour wheel together with the speed bar.
     */
    private void showCheck03() {
        showSpeedBar(true);
        rb3.setChecked(true);

        cwRoot.setVisibility(View.GONE);
        glPalette.setVisibility(View.GONE);
        colorPickIv.setVisibility(View.VISIBLE);
    }

    /**
     * The popup is shown at the bottom before any view is filled, so the first frame may show
     * layout defaults. The interceptor returns false, so touches go on to the normal view
     * handling.
     */
    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_rgb_speed_new, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Every later method depends on these lookups; a layout without one of these ids leaves that
     * field null.
     */
    private void fbId() {
        TextView title = contentView.findViewById(R.id.titleTv);
        title.setText(R.string.setting);
        saveTv = contentView.findViewById(R.id.saveTv);
        radioGroup = contentView.findViewById(R.id.rg_bottom);
        rb1 = contentView.findViewById(R.id.rb_rgb_cw_bottom_01);
        rb2 = contentView.findViewById(R.id.rb_rgb_cw_bottom_02);
        rb3 = contentView.findViewById(R.id.rb_rgb_cw_bottom_03);
        glPalette = contentView.findViewById(R.id.gl_palette);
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

    /**
     * Uses the default label unless the bean gives a non-zero resource id. Supports equal to 1
     * selects white mode and any other value selects RGB. updateByData then syncs the sliders.
     */
    private void initView() {
        saveTv.setText(R.string.edit);
        if (itemData.rightTvResId != 0) {
            saveTv.setText(itemData.rightTvResId);
        }
        if (itemData.isLeftVisiable)
            backIv.setVisibility(View.VISIBLE);
        else
            backIv.setVisibility(View.INVISIBLE);

        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);
        deviceIconIv.setImageResource(itemData.imageResOn);
        updatePowerUI();

        if (itemData.Supports == 1)
            showWhiteBtn();
        else
            showRgbBtn();

        updateByData(itemData);
    }

    /**
     * Used after a wheel or slider pick so that no swatch stays marked; each uncheck reaches a
     * handler that does nothing.
     */
    private void resetAllRadioButtonChecked() {
        if (rbLists != null) {
            for (int i = 0; i < rbLists.size(); i++) {
                rbLists.get(i).setChecked(false);
            }
        }
    }

    /**
     * Each handler checks the listener for null, so edits made before setListener change only the
     * bean and the views.
     */
    private void initViewEvent() {
        // Sends the current, unchanged isOn; the bean's flag changes only through setPower or
        // setPowerOn.
        power.setOnClickListener(v -> {
            resetSpeedSb();
            if (listener != null)
                listener.onRgbcwPower(itemData.isOn);
        });
        colorPickIv.setListener(color -> {
            itemData.Red = Color.red(color);
            itemData.Green = Color.green(color);
            itemData.Blue = Color.blue(color);
            currentColorIv.setBackgroundColor(color);

            resetSpeedSb();
            setPowerOn();
            resetAllRadioButtonChecked();
            if (listener != null)
                listener.onRgbcwColorPick(color);
        });
        whitePickIv.setListener(progress -> {
            // Example: progress 0.5 gives 0.5*3800+2700 = 4600K; the cast drops any fraction.
            int ct = (int) (progress * (6500 - 2700) + 2700);
            itemData.ColorTemperature = ct;
            kTv.setText(itemData.ColorTemperature + "K");

            resetSpeedSb();
            setPowerOn();

            resetAllRadioButtonChecked();
            if (listener != null)
                listener.onRgbcwWhitePick(ct);
        });
        // Both mode buttons store the mode in Supports, report it and then restyle the buttons.
        whiteTV.setOnClickListener(v -> {
            itemData.Supports = 1;
            if (listener != null)
                listener.onSupport(1);
            showWhiteBtn();
        });
        rgbTv.setOnClickListener(v -> {
            itemData.Supports = 0;
            if (listener != null)
                listener.onSupport(0);
            showRgbBtn();
        });
        // The progress is stored on every change, but only a user drag with a listener set is
        // pushed to the sampled stream.
        speedSb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int progress = seekParams.progress;
                itemData.speedSb = progress;
                if (seekParams.fromUser) {
                    if (listener != null) {
                        setPowerOn();
                        System.out.println("on speed sb process:" + progress);
                        RgbcwBottomPop.this.debounceSubject.onNext(progress);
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
        lightSb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int progress = seekParams.progress;
                // Turns a 0–100 percent into the 0–255 Level with integer division. Example: 60
                // gives 60*255/100 = 153.
                itemData.Level = progress * 255 / 100;
                if (seekParams.fromUser) {
                    if (listener != null) {
                        setPowerOn();
                        debounceSubject2.onNext(progress);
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
        // The popup is dismissed before the listener is told, and the same order is used for the
        // back icon.
        saveTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onRgbcwStartSetting();
        });
        backIv.setOnClickListener(v -> {
            dismiss();
            if (leftListener != null)
                leftListener.onRgbcwLeftClick();
        });
    }

    private void initDebunce() {
        // sample passes on at most one value per 500 ms window, namely the last one. A fast
        // drag therefore sends only a few device updates. Delivery happens on the main thread.
        // When dismiss completes the subjects, a value still waiting is sent and both end.
        subscribe = debounceSubject.sample(500, TimeUnit.MILLISECONDS, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
        subscribe2 = debounceSubject2.sample(500, TimeUnit.MILLISECONDS, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyListenerDelay2, Throwable::printStackTrace);
    }

    /**
     * Once the subjects are completed they drop any further values, so slider drags after dismiss
     * reach no handler.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        debounceSubject.onComplete();
        debounceSubject2.onComplete();
    }

    public void setSaveText(int resId) {
        saveTv.setText(resId);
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
     * Sets the bean from outside without calling the listener, then clears the speed and refreshes
     * the power icon.
     */
    public void setPower(boolean on) {
        itemData.isOn = on;
        resetSpeedSb();
        updatePowerUI();
    }

    /**
     * The icon depends only on isOn.
     */
    private void updatePowerUI() {
        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_off_small);
        } else {
            power.setImageResource(R.drawable.device_setting_switch_on_small);
        }
    }

    /**
     * Stores mode 1 in the bean, highlights the white button and hides the colour preview and the
     * speed bar.
     */
    public void showWhiteBtn() {
        itemData.setCurrentMode(1);
        whiteTV.setBackgroundResource(R.drawable.shape_btn_all_on_sel);
        whiteTV.setTextColor(ContextCompat.getColor(whiteTV.getContext(), R.color.btn_text_sel));

        rgbTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel);
        rgbTv.setTextColor(ContextCompat.getColor(whiteTV.getContext(), R.color.btn_text_unsel));

        cwRoot.setVisibility(View.VISIBLE);
        colorPickIv.setVisibility(View.GONE);

        currentColorRoot.setVisibility(View.GONE);
        slowIv.setVisibility(View.GONE);
        fastIv.setVisibility(View.GONE);
        speedSb.setVisibility(View.GONE);
    }

    /**
     * Stores mode 0 in the bean, highlights the RGB button and shows the colour wheel with the
     * speed bar.
     */
    public void showRgbBtn() {
        itemData.setCurrentMode(0);
        whiteTV.setBackgroundResource(R.drawable.shape_btn_all_on_unsel);
        whiteTV.setTextColor(ContextCompat.getColor(whiteTV.getContext(), R.color.btn_text_unsel));

        rgbTv.setBackgroundResource(R.drawable.shape_btn_all_off_sel);
        rgbTv.setTextColor(ContextCompat.getColor(whiteTV.getContext(), R.color.btn_text_sel));

        cwRoot.setVisibility(View.GONE);
        colorPickIv.setVisibility(View.VISIBLE);

        currentColorRoot.setVisibility(View.GONE);

        slowIv.setVisibility(View.VISIBLE);
        fastIv.setVisibility(View.VISIBLE);
        speedSb.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores the sampled value and sends the bean's speedSb, which the drag handler keeps at the
     * latest progress.
     */
    private void notifyListenerDelay(Integer percent) {
        listener.onRgbcwSpeedSb(itemData.speedSb);
    }

    /**
     * Like the speed case, this sends the bean's Level rather than the sampled percent.
     */
    private void notifyListenerDelay2(Integer percent) {
        listener.onRgbcwLightSb(itemData.Level);
    }

    /**
     * Uses -1 to mean that no speed is set; updateByData turns a negative value into slider
     * position 0.
     */
    private void resetSpeedSb() {
        itemData.speedSb = -1;
        speedSb.setProgress(0);
    }

    /**
     * Changes the bean and the icon only when the light is off; the listener is not told.
     */
    private void setPowerOn() {
        if (!itemData.isOn) {
            itemData.isOn = true;
            updatePowerUI();
        }
    }

    /**
     * The floor is set first, so the off branch can set position 0. setLevelSeekBarMinValue reads
     * the field, not this parameter. Example: Level 128 gives a slider at 128*100/255 = 50.
     */
    public void updateByData(RgbcwBottomUiBean itemData) {
        setLevelSeekBarMinValue();
        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_off_small);
            currentColorIv.setBackgroundColor(Color.rgb(itemData.Red, itemData.Green, itemData.Blue));

            if (itemData.speedSb < 0) {
                speedSb.setProgress(0);
            } else {
                speedSb.setProgress(itemData.speedSb);
            }
            lightSb.setProgress(itemData.Level * 100 / 255);

            float progress = (itemData.ColorTemperature - 2700) * 1f / (6500 - 2700);
            whitePickIv.setPorgress(progress);
            kTv.setText(itemData.ColorTemperature + "K");
        } else {
            power.setImageResource(R.drawable.device_setting_switch_on_small);
            speedSb.setProgress(0);
            lightSb.setProgress(0);
            whitePickIv.setPorgress(0f);
            kTv.setText("0K");
        }
    }

    /**
     * Speed and brightness callbacks arrive sampled on the main thread; the other callbacks run
     * directly from the view events.
     */
    public interface RgbcwBottomListener {
        void onRgbcwPower(boolean power);

        void onRgbcwColorPick(int color);

        void onRgbcwWhitePick(int colorTemperature);

        void onSupport(int supportType);

        void onRgbcwStartSetting();

        void onRgbcwSpeedSb(int progress);

        void onRgbcwLightSb(int progress);
    }

    /**
     * Called by the back icon after the popup has been dismissed.
     */
    public interface RgbcwBottomLeftListener {
        void onRgbcwLeftClick();
    }
}
