/*
 * Shows a bottom popup for one fan-and-lamp device and turns taps on a round control into fan
 * speed and lamp commands. Each constructor stores the data bean, then init() inflates the layout
 * and shows the popup, and initEvent() fills the header, paints the speed ring and lamp button
 * from the bean and wires the handlers. getLocation() classifies a touch on the control, using
 * isInCircle() for the centre. The result is drawn with updateSpeedButtonUI() and passed to the
 * listener given through setListener(). lastTime is shared by the touch handler and the edit
 * button as a 500 ms debounce.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.utils.Utils;

/**
 * r5bsbh 的pop
 */
public class R5bsbhPop extends BottomPop {

    private ImageView[] totalIv;
    /**
     * Time in milliseconds of the last accepted touch or edit click; both handlers drop input that
     * arrives less than 500 ms after it.
     */
    long lastTime;
    /**
     * When true, initEvent() makes the edit text and back arrow invisible; only the second
     * constructor sets it, and it does so before initEvent() reads it.
     */
    private boolean isHidden = false;

    public R5bsbhPop(Context context, FanControlItemBean data) {
        super(context);
        this.mContext = context;
        this.itemData = data;
        init();
        initEvent();
    }

    public R5bsbhPop(Context context, FanControlItemBean data, boolean isHidden) {
        super(context);
        this.mContext = context;
        this.itemData = data;
        this.isHidden = isHidden;
        init();
        initEvent();
    }

    /**
     * Callbacks to the host; every call site checks for a null listener, so an unset listener just
     * skips the call.
     */
    public interface Listener {
        // 开始编辑页面的点击
        void onR5bsbhStartSetting();
        // 开始操作
        void onR5bsbhHoldClick(int position);

    }

    private Context mContext;
    private View contentView;
    /**
     * Read for the initial state only; nothing in this class writes back to it, so itemData.isOn
     * stays as it was passed in.
     */
    private FanControlItemBean itemData;
    private Listener listener;

    private ImageView middleIv;


    private ImageView upIv;
    private ImageView rightIv;
    private ImageView downIv;
    private ImageView leftIv;
    private RelativeLayout circleRoot;

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_r5bsbh, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((view, motionEvent) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Shown at once from the constructor, anchored to the bottom with no offset; initEvent()
        // fills the views after this call.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 判断点击坐标是否在内圈中
     */
    private boolean isInCircle(View v, MotionEvent event) {
        float pointX = event.getX();
        float pointY = event.getY();
        // Distance from the view centre to the touch, truncated to int, compared with half the
        // middle icon's width. Example: a 600x600 view and a touch at (330, 340) give dx 30 and dy
        // 40, so length is 50. With a 120 px icon the limit is 60, so the touch is inside. An
        // INVISIBLE middle icon keeps its measured width, so the centre still counts.
        int centerX = v.getWidth() / 2;
        int centerY = v.getHeight() / 2;
        int length = (int) Math.sqrt(Math.pow((pointX - centerX), 2)
                + Math.pow((pointY - centerY), 2));
        if (length <= middleIv.getWidth() / 2) {
            return true;
        }
        return false;
    }


    /**
     * Returns 5 for the centre circle, otherwise 1 top, 2 right, 3 bottom, 4 left. Each quadrant
     * is split by comparing raw coordinates with the lines y = x and x + y = width. Example on
     * 600x600: (100, 250) is top-left and 100 is not above 250, so 4. (500, 200) is top-right and
     * 600 − 500 = 100 is not above 200, so 2.
     */
    private int getLocation(View v, MotionEvent event) {
        float pointX = event.getX();
        float pointY = event.getY();
        boolean isIn = isInCircle(v, event);
        int location = 0;
        if (isIn) {
            return 5;
        }
        // top-left quadrant
        if (pointX < v.getWidth() / 2 && pointY < v.getHeight() / 2) {
            if (pointX > pointY) {
                location = 1;
            } else {
                location = 4;
            }
        }
        // top-right quadrant
        else if (pointX > v.getWidth() / 2 && pointY < v.getHeight() / 2) {
            if (v.getWidth() - pointX > pointY) {
                location = 1;
            } else {
                location = 2;
            }
        }
        // bottom-left quadrant
        else if (pointX < v.getWidth() / 2 && pointY > v.getHeight() / 2) {
            if (v.getWidth() - pointY > pointX) {
                location = 4;
            } else {
                location = 3;
            }
        }
        // bottom-right quadrant
        else if (pointX > v.getWidth() / 2 && pointY > v.getHeight() / 2) {
            if (pointX > pointY) {
                location = 2;
            } else {
                location = 3;
            }
        }
        // A touch exactly on the half-width or half-height line matches no quadrant and returns 0,
        // which the touch handler ignores.
        return location;
    }

    private void initEvent() {
        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(R.string.edit);
        ((ImageView) contentView.findViewById(R.id.deviceIconIv)).setImageResource(itemData.imageResOn);
        ((TextView) contentView.findViewById(R.id.deviceNameTv)).setText(itemData.name);
        TextView deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        Utils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);
        // INVISIBLE hides edit and back but keeps their space, so the header layout does not
        // shift.
        if (isHidden) {
            saveTv.setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.backIv).setVisibility(View.INVISIBLE);
        }

        middleIv = contentView.findViewById(R.id.middleIv);
        upIv = contentView.findViewById(R.id.upIv);
        rightIv = contentView.findViewById(R.id.rightIv);
        downIv = contentView.findViewById(R.id.downIv);
        leftIv = contentView.findViewById(R.id.leftIv);
        totalIv = new ImageView[]{upIv, rightIv, downIv, leftIv, middleIv};
        circleRoot = contentView.findViewById(R.id.circleRoot);

        // The ring is painted only when funSwitch is set; otherwise the layout's default images
        // stay.
        if (itemData.funSwitch) {
            updateSpeedButtonUI(itemData.speedVlaue);
        }
        // The centre icon's visibility only changes what is drawn; taps in the centre are still
        // reported as 5 either way.
        if (itemData.lampSwitchIsEnabled) {
            if (itemData.isOn) {
                middleIv.setImageResource(R.drawable.device_fan_control_light_on);
            } else {
                middleIv.setImageResource(R.drawable.device_fan_control_light_off);
            }
            middleIv.setVisibility(View.VISIBLE);
        } else {
            middleIv.setVisibility(View.INVISIBLE);
        }

        if (itemData.lampFootLayoutIsEnabled) {
            circleRoot.setVisibility(View.VISIBLE);
        } else {
            circleRoot.setVisibility(View.INVISIBLE);
        }
        contentView.findViewById(R.id.backIv).setOnClickListener(view -> {
            dismiss();
        });
        // Acts only on ACTION_DOWN but returns true for every event, so the whole gesture is
        // consumed here.
        contentView.findViewById(R.id.funLampModel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Shares lastTime with the edit button, so a tap on either blocks both for 500
                    // ms.
                    if ((System.currentTimeMillis() - lastTime) < 500) {
                        return true;
                    }
                    lastTime = System.currentTimeMillis();
                    int result = getLocation(v, event);
                    // The centre icon is set to the opposite of itemData.isOn, which this class
                    // never changes.
                    if (result == 5) {
                        if (itemData.isOn) {
                            middleIv.setImageResource(R.drawable.device_fan_control_light_off);
                        } else {
                            middleIv.setImageResource(R.drawable.device_fan_control_light_on);
                        }
                        if (listener != null) {
                            listener.onR5bsbhHoldClick(5);
                        }
                    } else if (result == 1) {
                        updateSpeedButtonUI(1);
                        if (listener != null) {
                            listener.onR5bsbhHoldClick(1);
                        }
                    } else if (result == 2) {
                        updateSpeedButtonUI(2);
                        if (listener != null) {
                            listener.onR5bsbhHoldClick(2);
                        }
                    } else if (result == 3) {
                        updateSpeedButtonUI(3);
                        if (listener != null) {
                            listener.onR5bsbhHoldClick(3);
                        }
                    } else if (result == 4) {
                        updateSpeedButtonUI(0);
                        if (listener != null) {
                            listener.onR5bsbhHoldClick(0);
                        }
                    }

                }
                return true;
            }
        });

        // Same 500 ms debounce as the ring; the popup is dismissed before the listener is told to
        // start editing.
        contentView.findViewById(R.id.saveTv).setOnClickListener(view -> {
            if ((System.currentTimeMillis() - lastTime) < 500) {
                return;
            }
            lastTime = System.currentTimeMillis();
            dismiss();
            if (listener != null) {
                listener.onR5bsbhStartSetting();
            }
        });

    }

    /**
     * Highlights one of the four ring buttons: 0 left (off), 1 up (slow), 2 right (medium), 3 down
     * (fast). Any other value leaves every image as it was.
     */
    private void updateSpeedButtonUI(int speedValue) {
        switch (speedValue) {
            case 0: {
                upIv.setImageResource(R.drawable.device_fan_speed_slow);
                rightIv.setImageResource(R.drawable.device_fan_speed_medium);
                downIv.setImageResource(R.drawable.device_fan_speed_fast);
                leftIv.setImageResource(R.drawable.device_fan_speed_selected_off);
                break;
            }
            case 1: {
                upIv.setImageResource(R.drawable.device_fan_speed_selected_slow);
                rightIv.setImageResource(R.drawable.device_fan_speed_medium);
                downIv.setImageResource(R.drawable.device_fan_speed_fast);

                leftIv.setImageResource(R.drawable.device_fan_speed_off);
                break;
            }
            case 2: {
                upIv.setImageResource(R.drawable.device_fan_speed_slow);

                rightIv.setImageResource(R.drawable.device_fan_speed_selected_medium);
                downIv.setImageResource(R.drawable.device_fan_speed_fast);
                leftIv.setImageResource(R.drawable.device_fan_speed_off);
                break;
            }
            case 3: {
                upIv.setImageResource(R.drawable.device_fan_speed_slow);
                rightIv.setImageResource(R.drawable.device_fan_speed_medium);
                downIv.setImageResource(R.drawable.device_fan_speed_selected_fast);

                leftIv.setImageResource(R.drawable.device_fan_speed_off);
                break;
            }
        }

    }

    /**
     * Replaces the edit label set in initEvent(); contentView is already inflated by the
     * constructors.
     */
    public void setSaveText(int resId) {
        ((TextView) contentView.findViewById(R.id.saveTv)).setText(resId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
