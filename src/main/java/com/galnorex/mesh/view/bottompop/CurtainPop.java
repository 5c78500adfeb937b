/*
 * A curtain device's bottom popup that inflates its layout and shows itself at the bottom of the
 * screen as soon as it is constructed. It then passes every tap or press-and-hold on its controls
 * to one Listener. The bean supplies the title-bar button state, icon, name, model id, whether
 * pause is enabled, and the current setup step. Five step views (the start button, three
 * hold-to-run step panels and the control panel) share one list, and showUiByStep makes exactly
 * one of them visible by indexing that list with the bean's step. Every handler checks the
 * listener for null, so events before setListener are dropped.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;

public class CurtainPop extends BottomPop {

    /**
     * This is read at construction and again on each showUiByStep call. Changing its step and
     * calling showUiByStep therefore switches the visible panel without rebuilding the popup.
     */
    private CurtainBottomUiBean itemData;

    private View contentView;
    private Context mContext;
    private Listener listener;
    private View firstBtn;
    private View stepOneRoot;
    private View stepTwoRoot;
    private View stepThreeRoot;
    private View controlRoot;

    /**
     * The order of this list maps a step number to a view: 0 is firstBtn, 1 to 3 are the step
     * panels and 4 is controlRoot. Any step outside 0..4 makes List.get throw
     * IndexOutOfBoundsException.
     */
    private List<View> stepViews = new ArrayList<>();

    public CurtainPop(Context context, CurtainBottomUiBean itemData) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        // init must run first, because initEvent looks up its views inside the contentView that
        // init inflates.
        init();
        initEvent();
    }

    private void init() {
        // The layout is inflated without a parent, so its root layout parameters are not applied.
        // The popup's own width and height below decide its size instead.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_curtain, null);
        setTouchable(true);
        setFocusable(true);
        // The interceptor returns false, so it consumes no touch and every event goes on to the
        // popup's normal handling.
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        // The popup gets a non-null, transparent background so that PopupWindow can handle outside
        // touches and Back on its own.
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // The popup is on screen before the constructor returns, which means before any caller can
        // attach a listener.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initEvent() {
        TextView titleTv = (TextView) contentView.findViewById(R.id.titleTv);
        titleTv.setText(R.string.setting);
        TextView rightTv = (TextView) contentView.findViewById(R.id.saveTv);
        // "Edit" is only the default label. A nonzero rightTvResId replaces it below, and zero
        // means no override because Android never assigns resource id 0.
        rightTv.setText(R.string.edit);
        if (itemData.isRightVisible) {
            rightTv.setVisibility(View.VISIBLE);
        }else{
            rightTv.setVisibility(View.GONE);
        }
        if (itemData.rightTvResId != 0) {
            rightTv.setText(itemData.rightTvResId);
        }
        ImageView iv = (ImageView) contentView.findViewById(R.id.deviceIconIv);
        iv.setImageResource(itemData.imageResOn);
        TextView nameTv = (TextView) contentView.findViewById(R.id.deviceNameTv);
        nameTv.setText(itemData.name);
        TextView deviceIdTv = (TextView) contentView.findViewById(R.id.deviceIdTv);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        firstBtn = contentView.findViewById(R.id.firstBtn);
        stepOneRoot = contentView.findViewById(R.id.stepOneRoot);
        stepTwoRoot = contentView.findViewById(R.id.stepTwoRoot);
        stepThreeRoot = contentView.findViewById(R.id.stepThreeRoot);
        controlRoot = contentView.findViewById(R.id.controlRoot);

        // Clearing first keeps the step-to-view order intact if these views are ever collected
        // again.
        stepViews.clear();
        stepViews.add(firstBtn);
        stepViews.add(stepOneRoot);
        stepViews.add(stepTwoRoot);
        stepViews.add(stepThreeRoot);
        stepViews.add(controlRoot);
        // This picks the initial panel from the bean's step, so step must already be in 0..4 here.
        showUiByStep();

        firstBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCurtainStepBeginClick();
            }
        });

        // The popup is dismissed before the callback, so onCurtainStartSetting runs while the
        // popup is already closing.
        rightTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCurtainStartSetting();
            }
        });

        View stepOnePowerIv = contentView.findViewById(R.id.stepOnePowerIv);
        stepOnePowerIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (listener != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.onCurtainStepOneTouchDownClick();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        listener.onCurtainStepOneTouchUpClick();
                    }
                }
                // Returning true consumes ACTION_DOWN; without it the view would never receive the
                // matching ACTION_UP. Only DOWN and UP are passed on to the listener, with CANCEL
                // treated as UP.
                return true;
            }
        });

        // This uses the same hold pattern as step one: DOWN starts the action, and UP or CANCEL
        // ends it. The touch is consumed even when no listener is set.
        View stepTwoPowerIv = contentView.findViewById(R.id.stepTwoPowerIv);
        stepTwoPowerIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (listener != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.onCurtainStepTwoTouchDownClick();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        listener.onCurtainStepTwoTouchUpClick();
                    }
                }
                return true;
            }
        });

        contentView.findViewById(R.id.stepThreePowerIv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (listener != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.onCurtainStepThreeTouchDownClick();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        listener.onCurtainStepThreeTouchUpClick();
                    }
                }
                return true;
            }
        });


        contentView.findViewById(R.id.closeBtn).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCurtainCloseClick();
            }
        });

        ImageView pauseBtn = (ImageView) contentView.findViewById(R.id.pauseBtn);
        // When pause is disabled, no click handler is attached and the button only gets a
        // different image, so taps on it do nothing.
        if (itemData.isPauseCanClick) {
            pauseBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCurtainPauseClick();
                }
            });
        } else {
            pauseBtn.setImageResource(R.drawable.scene_settings_curtain_pause);
        }

        contentView.findViewById(R.id.openBtn).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCurtainOpenClick();
            }
        });

        contentView.findViewById(R.id.p25Btn).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCurtainP25Click();
            }
        });

        contentView.findViewById(R.id.p50Btn).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCurtainP50Click();
            }
        });

        contentView.findViewById(R.id.p75Btn).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCurtainP75Click();
            }
        });
    }

    /**
     * Handlers read this field when each event arrives, so a replaced listener takes effect at
     * once, and null silences all callbacks.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each callback matches one control. Every TouchDown call is followed by its TouchUp call when
     * the finger lifts or the gesture is cancelled, so a receiver can treat each pair as one hold.
     */
    public interface Listener {
        void onCurtainStartSetting();

        void onCurtainStepBeginClick();

        void onCurtainStepOneTouchDownClick();

        void onCurtainStepOneTouchUpClick();

        void onCurtainStepTwoTouchDownClick();

        void onCurtainStepTwoTouchUpClick();

        void onCurtainStepThreeTouchDownClick();

        void onCurtainStepThreeTouchUpClick();

        void onCurtainCloseClick();

        void onCurtainPauseClick();

        void onCurtainOpenClick();

        void onCurtainP25Click();

        void onCurtainP50Click();

        void onCurtainP75Click();

    }

    // Shows only the view that belongs to the current setup step.
    public void showUiByStep() {
        for (View view :stepViews) {
            view.setVisibility(View.GONE);
        }
        // For example, with step 2 the loop hides all five views and this line shows only
        // stepTwoRoot.
        stepViews.get(itemData.step).setVisibility(View.VISIBLE);
    }
}
