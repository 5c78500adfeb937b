/*
 * Bottom-anchored popup for controlling one thermostat, driven by a ThermostatBottomUiBean that it
 * both reads and mutates. The constructor inflates and shows the layout, looks up the views, wires
 * the click handlers and then paints everything from the bean. Taps on the temperature buttons,
 * the two tabs and the four bottom items edit the bean, call updateByData to repaint, and report
 * the new value through Listener. The bean's topCurrentSelect picks which resource row fills the
 * four bottom items, and temperatureFanCoil decides which items are dimmed and disabled.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.utils.LUtils;

/**
 * <pre>
 *     desc        : 温控器的设备控制Popwindow
 * </pre>
 */
public class ThermostatBottomPop extends BottomPop {

    TextView titleTv;
    TextView saveTv;
    ImageView backIv;
    TextView deviceNameTv;
    TextView deviceIdTv;
    ImageView deviceIconIv;

    private ImageView power;
    /**
     * Shown and clickable while the device is off; hidden and not clickable while it is on.
     */
    private View mastView;

    private ImageView modeIv;
    private TextView modeTv;

    private ImageView fanSpeedIv;
    private TextView fanSpeedTv;

    private TextView btnMore;
    private TextView btnLess;

    private TextView setupTv;
    private TextView currentTv;

    private View contentView;
    private Context mContext;

    private ImageView[] bottomIvViews;
    private TextView[] bottomTvViews;

    /**
     * Containers of the four bottom items, indexed 0 to 3 like the columns of bottomIvRes; they
     * take the clicks, the selection background and the dimming alpha. topViews holds the mode tab
     * at 0 and the fan speed tab at 1.
     */
    private View[] bottomRootViews;
    private View[] topViews;

    private Listener listener;
    private LeftListener leftListener;

    /**
     * Index 0 is the normal background and index 1 the selected one; topSelectBgs follows the same
     * rule.
     */
    private int[] bottomSelectBgs = {
            R.drawable.shape_stroke_28292a_w80_h29_recent,
            R.drawable.shape_stroke_28292a_w80_h29_recent_select
    };

    private int[] topSelectBgs = {
            R.drawable.shape_stroke_28292a_w157_h53,
            R.drawable.shape_stroke_28292a_w157_h53_select
    };

    /**
     * Rows are indexed by topCurrentSelect (0 mode, 1 fan speed) and columns by bottom item
     * position, so mode 2 shows the heat icon and fan speed 2 the fast icon. Each row has four
     * entries, matching the four bottom views.
     */
    private int[][] bottomIvRes = {
            //Mode
            {
                    R.drawable.settings_cool_on,
                    R.drawable.settings_fan_on,
                    R.drawable.settings_heat_on,
                    R.drawable.settings_auto_on
            },

            //FanSpeedMode
            {
                    R.drawable.settings_fanspeed_slow_on,
                    R.drawable.settings_fanspeed_medium_on,
                    R.drawable.settings_fanspeed_fast_on,
                    R.drawable.settings_auto_on
            }
    };

    /**
     * Same row and column order as bottomIvRes, so the icon and label for a given position agree.
     */
    private int[][] bottomTvRes = {
            //Mode
            {
                    R.string.tem_setting_cool,
                    R.string.tem_setting_fan,
                    R.string.tem_setting_heat,
                    R.string.tem_setting_auto
            },

            //FanSpeedMode
            {
                    R.string.tem_setting_slow,
                    R.string.tem_setting_medium,
                    R.string.tem_setting_fast,
                    R.string.tem_setting_auto
            }
    };

    /**
     * Shared mutable state: click handlers write selections and temperatures into it, and every
     * repaint reads from it.
     */
    private ThermostatBottomUiBean itemData;

    /**
     * The steps run in a fixed order: the layout is inflated before views are looked up, and views
     * must be found before listeners are attached or data is painted.
     */
    public ThermostatBottomPop(Context context, ThermostatBottomUiBean itemData) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        init();
        initView();
        initEvent();
        initViewByData();
    }

    private void init() {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_thermostat_edit, null);

        setTouchable(true);
        setFocusable(true);
        // The interceptor returns false for every touch, so it consumes nothing and events reach
        // the popup's normal handling.
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);

        // Shown at the bottom edge during construction, before any child view has been looked up
        // or filled in.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

    }

    private void initView() {

        titleTv = contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);

        saveTv = contentView.findViewById(R.id.saveTv);
        backIv = contentView.findViewById(R.id.backIv);
        // Defaults to the edit label; initViewByData replaces it when the bean carries a non-zero
        // rightTvResId.
        saveTv.setText(R.string.edit);

        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        power = contentView.findViewById(R.id.powerIv);

        mastView = contentView.findViewById(R.id.mastView);

        modeIv = contentView.findViewById(R.id.modeIv);
        modeTv = contentView.findViewById(R.id.modeTv);

        fanSpeedIv = contentView.findViewById(R.id.fanSpeedIv);
        fanSpeedTv = contentView.findViewById(R.id.fanSpeedTv);

        btnMore = contentView.findViewById(R.id.btnMore);
        btnLess = contentView.findViewById(R.id.btnLess);

        setupTv = contentView.findViewById(R.id.setupTv);
        currentTv = contentView.findViewById(R.id.currentTv);

        topViews = new View[]{
                contentView.findViewById(R.id.modeRoot),
                contentView.findViewById(R.id.fanSpeedRoot)
        };

        bottomRootViews = new View[]{
                contentView.findViewById(R.id.bottom1Root),
                contentView.findViewById(R.id.bottom2Root),
                contentView.findViewById(R.id.bottom3Root),
                contentView.findViewById(R.id.bottom4Root),
        };

        bottomIvViews = new ImageView[]{
                contentView.findViewById(R.id.bottomIv1),
                contentView.findViewById(R.id.bottomIv2),
                contentView.findViewById(R.id.bottomIv3),
                contentView.findViewById(R.id.bottomIv4)
        };

        bottomTvViews = new TextView[]{
                contentView.findViewById(R.id.bottomTv1),
                contentView.findViewById(R.id.bottomTv2),
                contentView.findViewById(R.id.bottomTv3),
                contentView.findViewById(R.id.bottomTv4)
        };

    }

    private void initEvent() {
        // Reports the current isOn rather than a toggled value; the bean and icon change only when
        // the caller answers through setPower.
        power.setOnClickListener(view -> {
            if (listener != null) {
                listener.onThermostatPower(itemData.isOn);
            }
        });

        // Dismisses first, then notifies the optional left listener.
        backIv.setOnClickListener(view -> {
            dismiss();
            if (leftListener != null) {
                leftListener.onLeftListener();
            }
        });

        //右键
        saveTv.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onThermostatSetting();
            }
        });

        btnMore.setOnClickListener(v -> {
            // targetTemperature is in tenths of a degree and moves in steps of 10. It rises only
            // while below 300, so from 290 one tap gives 300 and further taps do nothing.
            if (itemData.targetTemperature < 300) {
                itemData.targetTemperature += 10;
                updateByData();

                if (listener != null) {
                    listener.onThermostatTargetTempSet(itemData.targetTemperature);
                }
            }

        });
        btnLess.setOnClickListener(v -> {
            // Mirrors btnMore: it lowers only while above 160, so 170 becomes 160 and stops there.
            // The repaint runs before the listener, so the screen already shows the reported
            // value.
            if (itemData.targetTemperature > 160) {
                itemData.targetTemperature -= 10;

                updateByData();

                if (listener != null) {
                    listener.onThermostatTargetTempSet(itemData.targetTemperature);
                }
            }
        });

        // Switching tabs only changes which row fills the bottom items; no listener is called.
        topViews[0].setOnClickListener(view -> {
            itemData.topCurrentSelect = 0;
            updateByData();
        });
        topViews[1].setOnClickListener(view -> {
            itemData.topCurrentSelect = 1;
            updateByData();
        });

        bottomRootViews[0].setOnClickListener(view -> {
            bottomClick(0);
        });
        bottomRootViews[1].setOnClickListener(view -> {
            bottomClick(1);
        });
        bottomRootViews[2].setOnClickListener(view -> {
            bottomClick(2);
        });
        bottomRootViews[3].setOnClickListener(view -> {
            bottomClick(3);
        });
    }

    /**
     * Looks the action text view up again by id rather than using the saveTv field; both refer to
     * the same view in contentView.
     */
    public void setSaveText(int strResId) {
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(strResId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLeftListener(LeftListener listener) {
        this.leftListener = listener;
    }

    /**
     * Mode and fan speed callbacks receive the bottom item position 0 to 3. The target temperature
     * is passed in tenths of a degree.
     */
    public interface Listener {
        void onThermostatTargetTempSet(int temperature);

        void onThermostatMode(int modeType);

        void onThermostatFanSpeed(int fanSpeedType);

        void onThermostatSetting();

        void onThermostatPower(boolean isOn);
    }

    public interface LeftListener {
        void onLeftListener();
    }

    /**
     * Updates the bean and repaints, which also swaps the power icon and shows or hides mastView.
     */
    public void setPower(boolean isOn) {
        itemData.isOn = isOn;
        updateByData();
    }

    /**
     * 全部根据Bean进行初始化
     */
    private void initViewByData() {
        //icon
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        //右键文字
        if (itemData.rightTvResId != 0) {
            // Reached only for a non-zero rightTvResId; zero leaves the edit text from initView in
            // place.
            saveTv.setText(itemData.rightTvResId);
        }
        //左键
        if (itemData.isLeftVisiable) {
            backIv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the back button's space in the layout.
            backIv.setVisibility(View.INVISIBLE);
        }

        //开关
        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_off_small);
        } else {
            power.setImageResource(R.drawable.device_setting_switch_on_small);
        }

        // The current temperature keeps one decimal, so 235 shows as 23.5. The target uses integer
        // division, so 250 shows as 25 and any remainder below 10 is dropped.
        currentTv.setText(mContext.getString(R.string.temperature_value, itemData.currentTemperature * 1.0 / 10));
        setupTv.setText(mContext.getString(R.string.temperature_value_title, itemData.targetTemperature / 10));

        if (itemData.isOn) {
            mastView.setVisibility(View.GONE);
            mastView.setClickable(false);
        } else {
            mastView.setVisibility(View.VISIBLE);
            mastView.setClickable(true);
        }

        //mode
        if (itemData.modeBottomSelect >= 0 && itemData.modeBottomSelect < 4) {
            // A selection outside 0 to 3 leaves the header icon and text unchanged.
            modeIv.setImageResource(bottomIvRes[0][itemData.modeBottomSelect]);
            modeTv.setText(bottomTvRes[0][itemData.modeBottomSelect]);
        }

        //fansSpeed
        if (itemData.fanSpeedBottomSelect >= 0 && itemData.fanSpeedBottomSelect < 4) {
            fanSpeedIv.setImageResource(bottomIvRes[1][itemData.fanSpeedBottomSelect]);
            fanSpeedTv.setText(bottomTvRes[1][itemData.fanSpeedBottomSelect]);
        }

        // temperatureFanCoil 0 or 3 disables only the fourth item, auto in both rows. Value 1 dims
        // the fan speed tab and every bottom item except index 2, heat on the mode row. Other
        // values leave everything enabled. The alpha set here is read back by
        // setFanModeCannotClickAuto on every later update.
        if (itemData.temperatureFanCoil == 0 || itemData.temperatureFanCoil == 3) {
            //第四个选项不可用
            bottomRootViews[3].setClickable(false);
            bottomRootViews[3].setAlpha(0.5f);

        } else if (itemData.temperatureFanCoil == 1) {
            topViews[1].setAlpha(0.5f);
            topViews[1].setClickable(false);

            //Auto Cool Fan不可用
            for (View view : bottomRootViews) {
                view.setAlpha(0.5f);
                view.setClickable(false);
            }
            //Heat可用
            bottomRootViews[2].setAlpha(1f);
            bottomRootViews[2].setClickable(true);

        }

        // The final repaint applies tab backgrounds, bottom item contents and the clickability
        // rules.
        updateByData();
    }

    /**
     * This recomputes the clickability of every bottom item on each update. On the mode tab, items
     * dimmed in initViewByData stay unclickable.
     */
    private void setFanModeCannotClickAuto() {
        // A topCurrentSelect of -1 also falls into the else branch, so the fan speed rules run
        // while the bottom items are hidden.
        if (itemData.topCurrentSelect == 0) {
            //当前是模式设置
            for (int i = 0; i < bottomRootViews.length; i++) {
                // Alpha is the only record of what initViewByData disabled, so an item is
                // clickable exactly when its alpha is 1.
                bottomRootViews[i].setClickable(bottomRootViews[i].getAlpha() == 1f);
            }

        } else {
            //当前是风速设置
            if (itemData.modeBottomSelect == 1) {
                //当前是风扇模式
                if (itemData.fanSpeedBottomSelect == 3) {
                    //当前风速是Auto
                    //改成fast
                    bottomRootViews[2].setBackgroundResource(bottomSelectBgs[1]);

                    // Only the display switches to fast: the index 2 background, the header icon
                    // and the header text. fanSpeedBottomSelect itself stays 3.
                    fanSpeedIv.setImageResource(bottomIvRes[1][2]);
                    fanSpeedTv.setText(bottomTvRes[1][2]);

                }

                // In fan mode the auto item becomes unclickable and unselected with a gray
                // background, which overrides the background updateByData has just set. The other
                // three become clickable whatever their alpha.
                for (int i = 0; i < bottomRootViews.length; i++) {
                    if (i == bottomRootViews.length - 1) {
                        //最后一个Item
                        bottomRootViews[i].setClickable(false);
                        bottomRootViews[i].setSelected(false);
                        bottomRootViews[i].setBackgroundResource(R.drawable.shape_stroke_gray_w80_h29_recent_select);
                    } else {
                        bottomRootViews[i].setClickable(true);
                    }
                }

            } else {
                // In every other mode all four items become clickable on this tab, including any
                // dimmed by temperatureFanCoil.
                for (int i = 0; i < bottomRootViews.length; i++) {
                    bottomRootViews[i].setClickable(true);
                }
            }
        }


    }

    /**
     * position is the bottom item index 0 to 3. Example: on the fan speed tab, tapping the third
     * item sets fanSpeedBottomSelect to 2, repaints, then calls onThermostatFanSpeed(2).
     */
    private void bottomClick(int position) {
        //根据现在选择的label 和 点击的item的position进行变化
        //数据处理
        if (itemData.topCurrentSelect == 0) {
            //修改的是模式。
            itemData.modeBottomSelect = position;
        } else {
            //修改的是风速
            itemData.fanSpeedBottomSelect = position;
        }
        updateByData();
        if (listener != null) {
            if (itemData.topCurrentSelect == 0) {
                listener.onThermostatMode(position);
            } else {
                listener.onThermostatFanSpeed(position);
            }
        }
    }

    //根据Bean中的数值更新ui
    @Override
    public void updateByData() {
        //修改温度
        currentTv.setText(mContext.getString(R.string.temperature_value, itemData.currentTemperature * 1.0 / 10));
        setupTv.setText(mContext.getString(R.string.temperature_value_title, itemData.targetTemperature / 10));

        //显示和背景
        if (itemData.topCurrentSelect != -1) {
            // Any value other than -1 must be 0 or 1, because it indexes topViews and the resource
            // rows directly. Every item is reset to the normal background first, so only the
            // current selection ends up highlighted.
            for (View view : bottomRootViews) {
                if (view.getVisibility() == View.GONE) {
                    view.setVisibility(View.VISIBLE);
                }
                //底部
                view.setBackgroundResource(bottomSelectBgs[0]);
            }

            if (itemData.topCurrentSelect == 0) {
                if (itemData.modeBottomSelect >= 0 && itemData.modeBottomSelect < 4) {
                    bottomRootViews[itemData.modeBottomSelect].setBackgroundResource(bottomSelectBgs[1]);
                }
            } else {
                if (itemData.fanSpeedBottomSelect >= 0 && itemData.fanSpeedBottomSelect < 4) {
                    bottomRootViews[itemData.fanSpeedBottomSelect].setBackgroundResource(bottomSelectBgs[1]);
                }
            }

            for (int i = 0; i < topViews.length; i++) {
                topViews[i].setBackgroundResource(topSelectBgs[0]);
            }
            topViews[itemData.topCurrentSelect].setBackgroundResource(topSelectBgs[1]);

            for (int i = 0; i < bottomIvViews.length; i++) {
                bottomIvViews[i].setImageResource(bottomIvRes[itemData.topCurrentSelect][i]);
            }

            for (int i = 0; i < bottomTvViews.length; i++) {
                bottomTvViews[i].setText(bottomTvRes[itemData.topCurrentSelect][i]);
            }

        } else {
            // -1 hides all four bottom items; the next repaint with a tab selected shows them
            // again.
            for (View view : bottomRootViews) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        //开关
        if (itemData.isOn) {
            mastView.setVisibility(View.GONE);
            mastView.setClickable(false);
            power.setImageResource(R.drawable.device_setting_switch_off_small);
        } else {
            mastView.setVisibility(View.VISIBLE);
            mastView.setClickable(true);
            power.setImageResource(R.drawable.device_setting_switch_on_small);
        }

        //mode
        if (itemData.modeBottomSelect >= 0 && itemData.modeBottomSelect < 4) {
            modeIv.setImageResource(bottomIvRes[0][itemData.modeBottomSelect]);
            modeTv.setText(bottomTvRes[0][itemData.modeBottomSelect]);
        }

        //fansSpeed
        if (itemData.fanSpeedBottomSelect >= 0 && itemData.fanSpeedBottomSelect < 4) {
            fanSpeedIv.setImageResource(bottomIvRes[1][itemData.fanSpeedBottomSelect]);
            fanSpeedTv.setText(bottomTvRes[1][itemData.fanSpeedBottomSelect]);
        }

        // Runs last so its gray background and clickability override what was set above.
        setFanModeCannotClickAuto();

    }
}
