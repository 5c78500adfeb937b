/*
 * Shows a bottom popup for a dimmer panel with one, two or three channels, choosing the layout and
 * the channel views from the device's hardware name. Each channel has a switch button, a dimmer
 * button that opens one brightness slider shared by all channels, and, in scene mode, a selection
 * icon. State is kept in itemData: power, level (0 to 255) and enable flags per channel in
 * panelModeData, plus dimmerSwitch flags recording which channel's slider is open. currentPosion
 * routes slider output to one channel. Slider moves pass through a sampled PublishSubject to
 * notifyListenerDelay, which scales them and reports them to the Listener.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class T3DimmerControlPop extends BottomPop {
    /**
     * Subscription returned by initDebunce; it is what keeps notifyListenerDelay receiving sampled
     * slider values.
     */
    Disposable subscribe;
    private Context mContext;
    /**
     * Shared with the caller and edited in place: switch, dimmer, slider and selection taps all
     * write into its panelModeData and dimmerSwitch flags.
     */
    private T3DimmerBottomUiBean itemData;
    private DeviceEntity deviceEntity;
    private View contentView;

    //其他界面需要回调到activity/fragment的接口
    private Listener listener;

    private TextView popSelectStrTv;

    private View backIv;



    /**
     * Second and third channel views are looked up only for hardware with that many channels, so
     * on smaller models they stay null and each use sits behind the same PopType test.
     */
    private ImageButton tp_switch1, tp_dimmer1, tp_switch2, tp_dimmer2, tp_switch3, tp_dimmer3;

    private TextView deviceDimmerTv1, deviceDimmerTv2, deviceDimmerTv3;

    private ImageView deviceDimmerSelectIv1, deviceDimmerSelectIv2, deviceDimmerSelectIv3;

    private TextView deviceNameTv;
    private TextView deviceIdTv;
    private TickSeekBar lightSb;
    private ImageView lightLessIv;
    private ImageView lightMoreIv;
    private TextView findmeIv;


    /**
     * Carries raw slider progress, treated as a percent, from onSeeking to the sampled
     * subscription made in initDebunce.
     */
    PublishSubject<Integer> debounceSubject = PublishSubject.create();
    //用于记录当前点击了哪一个按钮
    private int currentPosion = 0;

    /**
     * The calls below must run in this order: init inflates and shows the layout, fbid binds views
     * from it, initEvent and updateByData use those views, and initDebunce subscribes last. No
     * listener is set yet during construction, so setListener has to be called afterwards for any
     * callback to fire.
     */
    public T3DimmerControlPop(Context context
            , T3DimmerBottomUiBean itemData
            , DeviceEntity deviceEntity
    ) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        this.deviceEntity = deviceEntity;
        init();
        fbid();
        initEvent();
        updateByData();
        initDebunce();
    }


    /**
     * Picks one of three layouts by comparing PopType.getByName of the hardware name with TDS_1,
     * TDS_2 and TDS_3 in turn, then sets up the popup window and shows it at the bottom of the
     * screen.
     */
    private void init() {
        if (PopType.TDS_1.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3dimmer1, null);
        } else if (PopType.TDS_2.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3dimmer2, null);
        } else if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3dimmer3, null);
        }
        setTouchable(true);//可以点击
        setFocusable(true);
        // The interceptor returns false, so touches are never consumed here and reach the content
        // views as usual.
        setTouchInterceptor((view, motionEvent) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));//可点击外部消失
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);//设置布局
        // The content view itself serves as the anchor, with zero offsets at the bottom gravity.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Binds views from the inflated layout. Views for channels 2 and 3 are bound only when the
     * hardware type has them.
     */
    private void fbid() {
        popSelectStrTv = (TextView) contentView.findViewById(R.id.popSelectStrTv);
        backIv = contentView.findViewById(R.id.backIv);
        tp_switch1 = (ImageButton) contentView.findViewById(R.id.tp_switch1);
        tp_dimmer1 = (ImageButton) contentView.findViewById(R.id.tp_dimmer1);
        deviceDimmerTv1 = (TextView) contentView.findViewById(R.id.deviceDimmerTv1);
        deviceDimmerSelectIv1 = (ImageView) contentView.findViewById(R.id.deviceDimmerSelectIv1);

        // Percent labels start hidden; touchDimmerView shows a channel's label when its slider is
        // opened.
        deviceDimmerTv1.setVisibility(View.INVISIBLE);
        // TDS_2 and TDS_3 both have a second channel, so either type binds the channel 2 views.
        if (PopType.TDS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch2 = (ImageButton) contentView.findViewById(R.id.tp_switch2);
            tp_dimmer2 = (ImageButton) contentView.findViewById(R.id.tp_dimmer2);
            deviceDimmerSelectIv2 = (ImageView) contentView.findViewById(R.id.deviceDimmerSelectIv2);


            deviceDimmerTv2  = (TextView) contentView.findViewById(R.id.deviceDimmerTv2);
            deviceDimmerTv2.setVisibility(View.INVISIBLE);
            deviceDimmerSelectIv2.setVisibility(View.INVISIBLE);
        }

        // Only TDS_3 has a third channel.
        if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch3 = (ImageButton) contentView.findViewById(R.id.tp_switch3);
            tp_dimmer3 = (ImageButton) contentView.findViewById(R.id.tp_dimmer3);
            deviceDimmerTv3 = (TextView) contentView.findViewById(R.id.deviceDimmerTv3);
            deviceDimmerSelectIv3 = (ImageView) contentView.findViewById(R.id.deviceDimmerSelectIv3);
            deviceDimmerTv3.setVisibility(View.INVISIBLE);
            deviceDimmerSelectIv3.setVisibility(View.INVISIBLE);
        }

        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        lightSb = contentView.findViewById(R.id.lightSb);
        lightLessIv = contentView.findViewById(R.id.lightLessIv);
        lightMoreIv = contentView.findViewById(R.id.lightMoreIv);
        findmeIv = contentView.findViewById(R.id.findmeIv);
    }

    /**
     * Fills the header from itemData, sets the label and visibility of the right-hand button for
     * scene or normal mode, and wires every click and seek listener. Channel 2 and 3 listeners are
     * attached only for hardware that has those views.
     */
    private void initEvent() {
        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);


        ((ImageView) contentView.findViewById(R.id.deviceIconIv)).setImageResource(itemData.imageResOn);

        deviceNameTv.setText(itemData.name);

        // Hands the model id and the id text view to a shared helper.
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        // In scene mode every channel's selection icon is shown so the user can choose which
        // channels take part; otherwise the icons stay hidden.
        if (itemData.isSceneSchedule) {
            //如果是场景里面设置，显示保存的文案。
            ((TextView) contentView.findViewById(R.id.saveTv)).setText(R.string.save);
            findmeIv.setVisibility(View.INVISIBLE);
            deviceDimmerSelectIv1.setVisibility(View.VISIBLE);
            if (PopType.TDS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                deviceDimmerSelectIv2.setVisibility(View.VISIBLE);
            }
            if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                deviceDimmerSelectIv3.setVisibility(View.VISIBLE);
            }

        } else {
            ((TextView) contentView.findViewById(R.id.saveTv)).setText(R.string.edit);
            // Zero means no custom label, so the edit text set just above is kept.
            if (itemData.rightTvResId != 0) {
                ((TextView) contentView.findViewById(R.id.saveTv)).setText(itemData.rightTvResId);
            }

            findmeIv.setVisibility(View.INVISIBLE);
            deviceDimmerSelectIv1.setVisibility(View.INVISIBLE);

            if (PopType.TDS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                deviceDimmerSelectIv2.setVisibility(View.INVISIBLE);
            }
            if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                deviceDimmerSelectIv3.setVisibility(View.INVISIBLE);
            }

        }
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (itemData.isHideSave) {
            //如果需要隐藏保存按钮
            ((TextView) contentView.findViewById(R.id.saveTv)).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) contentView.findViewById(R.id.saveTv)).setVisibility(View.VISIBLE);
        }
        // Dismissing first completes debounceSubject, so a sampled level still waiting is handed
        // to the main thread through observeOn and is not delivered inside this click handler,
        // which means it reaches the listener after onT3DimmerStartSetting.
        contentView.findViewById(R.id.saveTv).setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onT3DimmerStartSetting();
            }
        });

        // Back only closes the popup; no listener is told.
        backIv.setOnClickListener(view -> {
            dismiss();
        });


        // The find-me view is hidden in both modes above, but its click still forwards to the
        // listener if it is made visible.
        findmeIv.setOnClickListener(view -> {
            if (listener != null) {
                listener.onFindMe();
            }
        });


        // One seek bar serves all channels; which channel a value belongs to is decided later by
        // currentPosion in notifyListenerDelay.
        lightSb.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only progress the seek bar reports as coming from the user is queued, so
                // setProgress calls in touchDimmerView are not sent back out as level commands.
                if(seekParams.fromUser&&itemData!=null){
                    debounceSubject.onNext(seekParams.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {

            }
        });

        // Button indices 0, 1 and 2 match the values of currentPosion checked in
        // notifyListenerDelay, touchSwitchView and touchDimmerView.
        tp_switch1.setOnClickListener(view -> {
            touchSwitchView(0);
        });

        tp_dimmer1.setOnClickListener(view -> {
            touchDimmerView(0);
        });


        // Flips the first channel's enable flag and shows the matching selected or unselected
        // icon. No listener is called; the flag stays in itemData for the caller to read.
        deviceDimmerSelectIv1.setOnClickListener(view -> {

            if (itemData.panelModeData.firstChannelEnabel) {
                itemData.panelModeData.firstChannelEnabel = false;
                deviceDimmerSelectIv1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_unselect));
            } else {
                itemData.panelModeData.firstChannelEnabel = true;
                deviceDimmerSelectIv1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_selected));
            }
        });


        // Same wiring as channel 1 for index 1, attached only when the channel 2 views were bound
        // in fbid.
        if (PopType.TDS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch2.setOnClickListener(view -> {
                touchSwitchView(1);
            });
            tp_dimmer2.setOnClickListener(view -> {
                touchDimmerView(1);
            });


            deviceDimmerSelectIv2.setOnClickListener(view -> {

                if (itemData.panelModeData.secondChannelEnabel) {
                    itemData.panelModeData.secondChannelEnabel = false;
                    deviceDimmerSelectIv2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_unselect));
                } else {
                    itemData.panelModeData.secondChannelEnabel = true;
                    deviceDimmerSelectIv2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_selected));
                }
            });

        }

        // Index 2 wiring, only for TDS_3.
        if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
            tp_switch3.setOnClickListener(view -> {
                touchSwitchView(2);
            });
            tp_dimmer3.setOnClickListener(view -> {
                touchDimmerView(2);
            });


            deviceDimmerSelectIv3.setOnClickListener(view -> {

                if (itemData.panelModeData.thirdChannelEnabel) {
                    itemData.panelModeData.thirdChannelEnabel = false;
                    deviceDimmerSelectIv3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_unselect));
                } else {
                    itemData.panelModeData.thirdChannelEnabel = true;
                    deviceDimmerSelectIv3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_selected));
                }
            });
        }
    }

    /**
     * Builds the sampled subscription on debounceSubject; it is called last in the constructor,
     * after the views it writes to are bound.
     */
    private void initDebunce() {
        // sample emits only the newest progress in each 500 ms window, so a drag sends at
        // most about two level commands per second. Values are observed on the main thread because
        // notifyListenerDelay writes to TextViews. When dismiss completes the subject, a progress
        // still waiting is sent and the subscription ends.
        subscribe = debounceSubject.sample(500, TimeUnit.MILLISECONDS, true).observeOn(AndroidSchedulers.mainThread()).subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
    }

    /**
     * Closes the popup and ends the slider stream.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Once completed, the subject ignores later onNext calls, so slider events after dismissal
        // are never sent.
        debounceSubject.onComplete();
    }

    /**
     * Converts a sampled percent to a 0 to 255 level, stores it for the channel in currentPosion,
     * updates that channel's label and reports the level with the channel mask.
     */
    private void notifyListenerDelay(Integer percent) {
        // Integer math truncates: 50 percent gives 50 * 255 / 100 = 127, and 100 gives 255.
        int level = percent * 255 / 100;
        //通道位掩码：1、2、4
        int channel = 1;
        // A currentPosion outside 0 to 2 leaves the defaults, so the level would be sent for
        // channel 1 without being stored.
        if (currentPosion == 0) {
            itemData.panelModeData.levelFirst = level;
            channel = 1;
            deviceDimmerTv1.setText(percent + "%");
        } else if (currentPosion == 1) {
            itemData.panelModeData.levelSecond = level;
            channel = 2;
            deviceDimmerTv2.setText(percent + "%");
        } else if (currentPosion == 2) {
            itemData.panelModeData.levelThird = level;
            channel = 4;
            deviceDimmerTv3.setText(percent + "%");
        }
        // This is the only listener call in the class that checks for null.
        if (listener != null) {
            listener.onT3DimmerLevel(channel, level);
        }
    }


    /**
     * Toggles one channel's power. Turning off clears its dimmerSwitch flag and hides the slider;
     * turning on calls touchDimmerView, which opens the slider for that channel. Afterwards it
     * marks the channel enabled and reports the new power state, the channel mask (1, 2 or 4) and
     * the stored level.
     */
    public void touchSwitchView(int postion) {
        // Set first, so later slider moves go to this channel whichever branch runs.
        currentPosion = postion;
        // In scene mode, switching a channel also shows its selection icon as selected, matching
        // the enable flag set after the toggle.
        if (postion == 0) {
            if (itemData.isSceneSchedule) {
                deviceDimmerSelectIv1.setVisibility(View.VISIBLE);
                deviceDimmerSelectIv1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_selected));
            }
            // A power value of 1 means on; any other value counts as off, so this tap turns it on.
            if (itemData.panelModeData.powerStateFirst == 1) {
                itemData.panelModeData.powerStateFirst = 0;
                itemData.dimmerSwitch1 = false;
                tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_off));
                tp_dimmer1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                deviceDimmerTv1.setVisibility(View.INVISIBLE);
                lightSb.setVisibility(View.INVISIBLE);
                lightLessIv.setVisibility(View.INVISIBLE);
                lightMoreIv.setVisibility(View.INVISIBLE);
            } else {
                // Power must be set to 1 before touchDimmerView, which does nothing for a channel
                // whose power is off.
                itemData.panelModeData.powerStateFirst = 1;
                tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_on));

                tp_dimmer1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_selected));
                deviceDimmerTv1.setVisibility(View.VISIBLE);
                lightSb.setVisibility(View.VISIBLE);
                lightLessIv.setVisibility(View.VISIBLE);
                lightMoreIv.setVisibility(View.VISIBLE);
                // Because the off branch clears dimmerSwitch1, after a turn-off in this popup the
                // next turn-on finds it false and touchDimmerView opens the slider rather than
                // closing it.
                touchDimmerView(postion);
            }
            // Set even when the tap turns the channel off, so any switch tap marks the channel as
            // included.
            itemData.panelModeData.firstChannelEnabel = true;
            boolean ison = false;
            if (itemData.panelModeData.powerStateFirst == 1) {
                ison = true;
            }

            // The stored level is already on the 0 to 255 scale and is sent unchanged.
            int level = itemData.panelModeData.levelFirst;
            listener.onT3DimmerSwitch(ison, 1, level);
        } else if (postion == 1) {
            if (itemData.isSceneSchedule) {
                deviceDimmerSelectIv2.setVisibility(View.VISIBLE);
                deviceDimmerSelectIv2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_selected));
            }
            if (itemData.panelModeData.powerStateSecond == 1) {
                itemData.panelModeData.powerStateSecond = 0;
                itemData.dimmerSwitch2 = false;
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_off));
                tp_dimmer2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                deviceDimmerTv2.setVisibility(View.INVISIBLE);
                lightSb.setVisibility(View.INVISIBLE);
                lightLessIv.setVisibility(View.INVISIBLE);
                lightMoreIv.setVisibility(View.INVISIBLE);
            } else {
                itemData.panelModeData.powerStateSecond = 1;
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_on));

                tp_dimmer2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_selected));
                deviceDimmerTv2.setVisibility(View.VISIBLE);
                lightSb.setVisibility(View.VISIBLE);
                lightLessIv.setVisibility(View.VISIBLE);
                lightMoreIv.setVisibility(View.VISIBLE);
                touchDimmerView(postion);
            }

            itemData.panelModeData.secondChannelEnabel = true;
            boolean ison = false;
            if (itemData.panelModeData.powerStateSecond == 1) {
                ison = true;
            }

            int level = itemData.panelModeData.levelSecond;
            listener.onT3DimmerSwitch(ison, 2, level);
        } else if (postion == 2) {
            if (itemData.isSceneSchedule) {
                deviceDimmerSelectIv3.setVisibility(View.VISIBLE);
                deviceDimmerSelectIv3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_selected));
            }
            if (itemData.panelModeData.powerStateThird == 1) {
                itemData.panelModeData.powerStateThird = 0;
                itemData.dimmerSwitch3 = false;
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_off));
                tp_dimmer3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                deviceDimmerTv3.setVisibility(View.INVISIBLE);
                lightSb.setVisibility(View.INVISIBLE);
                lightLessIv.setVisibility(View.INVISIBLE);
                lightMoreIv.setVisibility(View.INVISIBLE);
            } else {
                itemData.panelModeData.powerStateThird = 1;
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_on));

                tp_dimmer3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_selected));
                deviceDimmerTv3.setVisibility(View.VISIBLE);
                lightSb.setVisibility(View.VISIBLE);
                lightLessIv.setVisibility(View.VISIBLE);
                lightMoreIv.setVisibility(View.VISIBLE);
                touchDimmerView(postion);
            }

            itemData.panelModeData.thirdChannelEnabel = true;
            boolean ison = false;
            if (itemData.panelModeData.powerStateThird == 1) {
                ison = true;
            }

            int level = itemData.panelModeData.levelThird;
            listener.onT3DimmerSwitch(ison, 4, level);
        }

    }

    /**
     * Selects which channel the shared slider edits, acting only if that channel's power is on. It
     * clears the other channels' dimmerSwitch flags and dimmer buttons, then toggles this channel:
     * closing hides the label and slider, opening shows them and loads the stored level into the
     * slider as a percent.
     */
    public void touchDimmerView(int postion) {
        // Updated even when the channel is off and nothing else changes, so the slider target can
        // move without any visible change.
        currentPosion = postion;
        if (postion == 0) {
            // With power off the tap is ignored beyond the currentPosion update above.
            if (itemData.panelModeData.powerStateFirst == 1) {
                tp_dimmer1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_selected));
                // Other channels are cleared only where their views exist for this hardware type.
                if (PopType.TDS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                    tp_dimmer2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                    itemData.dimmerSwitch2 = false;
                }
                if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                    tp_dimmer3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                    itemData.dimmerSwitch3 = false;
                }

                // dimmerSwitch1 records whether channel 1's slider is open, so a second tap on the
                // same dimmer closes it.
                if (itemData.dimmerSwitch1) {
                    tp_dimmer1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                    itemData.dimmerSwitch1 = false;
                    deviceDimmerTv1.setVisibility(View.INVISIBLE);
                    lightSb.setVisibility(View.INVISIBLE);
                    lightLessIv.setVisibility(View.INVISIBLE);
                    lightMoreIv.setVisibility(View.INVISIBLE);
                } else {
                    tp_dimmer1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_selected));
                    itemData.dimmerSwitch1 = true;
                    deviceDimmerTv1.setVisibility(View.VISIBLE);
                    lightSb.setVisibility(View.VISIBLE);
                    lightLessIv.setVisibility(View.VISIBLE);
                    lightMoreIv.setVisibility(View.VISIBLE);
                    // Reverse of notifyListenerDelay with truncation on both steps: a level of 127
                    // shows as 127 * 100 / 255 = 49 percent, so 50 percent set earlier reopens as
                    // 49.
                    int progress = itemData.panelModeData.levelFirst*100/255;
                    deviceDimmerTv1.setText(progress+"%");
                    lightSb.setProgress(progress);
                }
            }
        } else if (postion == 1) {
            // Channel 2 can exist only on TDS_2 and TDS_3, so channel 1 views are always present
            // and only channel 3 needs the type check.
            if (itemData.panelModeData.powerStateSecond == 1) {
                tp_dimmer1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                itemData.dimmerSwitch1 = false;
                if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                    tp_dimmer3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                    itemData.dimmerSwitch3 = false;
                }
                if (itemData.dimmerSwitch2) {
                    tp_dimmer2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                    itemData.dimmerSwitch2 = false;
                    deviceDimmerTv2.setVisibility(View.INVISIBLE);
                    lightSb.setVisibility(View.INVISIBLE);
                    lightLessIv.setVisibility(View.INVISIBLE);
                    lightMoreIv.setVisibility(View.INVISIBLE);
                } else {
                    tp_dimmer2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_selected));
                    itemData.dimmerSwitch2 = true;
                    deviceDimmerTv2.setVisibility(View.VISIBLE);
                    lightSb.setVisibility(View.VISIBLE);
                    lightLessIv.setVisibility(View.VISIBLE);
                    lightMoreIv.setVisibility(View.VISIBLE);
                    int progress =itemData.panelModeData.levelSecond*100/255;
                    deviceDimmerTv2.setText(progress+"%");
                    lightSb.setProgress(progress);
                }

            }
        } else if (postion == 2) {
            // Index 2 is wired only for TDS_3, where all three channels' views are bound, so no
            // type check is needed here.
            if (itemData.panelModeData.powerStateThird == 1) {
                tp_dimmer1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                tp_dimmer2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                itemData.dimmerSwitch1 = false;
                itemData.dimmerSwitch2 = false;
                if (itemData.dimmerSwitch3) {
                    tp_dimmer3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_unselected));
                    itemData.dimmerSwitch3 = false;
                    deviceDimmerTv3.setVisibility(View.INVISIBLE);
                    lightSb.setVisibility(View.INVISIBLE);
                    lightLessIv.setVisibility(View.INVISIBLE);
                    lightMoreIv.setVisibility(View.INVISIBLE);
                } else {
                    tp_dimmer3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_dimmer_selected));
                    itemData.dimmerSwitch3 = true;
                    deviceDimmerTv3.setVisibility(View.VISIBLE);
                    lightSb.setVisibility(View.VISIBLE);
                    lightLessIv.setVisibility(View.VISIBLE);
                    lightMoreIv.setVisibility(View.VISIBLE);
                    int progress =itemData.panelModeData.levelThird*100/255;
                    deviceDimmerTv3.setText(progress+"%");
                    lightSb.setProgress(progress);
                }
            }
        }
    }

    /**
     * Sets each switch button's on or off image from the stored power states; dimmer buttons,
     * labels and slider are left as they are.
     */
    @Override
    public void updateByData() {

        // Power value 1 shows the on image; anything else shows off.
        if (itemData.panelModeData.powerStateFirst == 1) {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_on));
        } else {
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_off));
        }

        // The power state is read for every hardware type, but the button is touched only where
        // channel 2 exists.
        if (itemData.panelModeData.powerStateSecond == 1) {
            if (PopType.TDS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_on));
            }
        } else {
            if (PopType.TDS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_off));
            }

        }

        if (itemData.panelModeData.powerStateThird == 1) {
            if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_on));
            }
        } else {
            if (PopType.TDS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))) {
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.device_tds_button_switch_off));
            }

        }

    }

    /**
     * Needed before any tap, since touchSwitchView calls onT3DimmerSwitch directly.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host screen: find-me taps, the right-hand button, sampled level changes and
     * switch toggles.
     */
    public interface Listener {
        void onFindMe();

        void onT3DimmerStartSetting();

        /**
         * id is the channel mask 1, 2 or 4 and level is on the 0 to 255 scale.
         */
        void onT3DimmerLevel(int id, int level);

        /**
         * status is the new power state, id the channel mask 1, 2 or 4, and value the channel's
         * stored level from 0 to 255.
         */
        void onT3DimmerSwitch(boolean status, int id, int value);

    }

}
