/*
 * Shows a bottom popup that controls a fan and its lamp. The constructor inflates the layout,
 * shows it at once, and then fills in the device name, icon, current speed and lamp state from the
 * item bean. A single touch listener on the control ring maps each touch-down to the centre lamp
 * button or to one of four sectors. For a speed sector it redraws the sector icons through
 * updateSpeedButtonUI and then passes the choice to the registered listener. observeDeviceUpdates
 * reapplies state from a device record later, and the ring and the save button share one
 * timestamp, so a tap on either blocks both for 500 ms.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;

public class FanControlPop extends BottomPop {

    /**
     * Container for the ring; its visibility comes from the lamp-foot flag at start, and
     * showControlView forces it visible.
     */
    private RelativeLayout funLampRoot;
    private ImageView fanRightIB;
    private ImageView fanLeftIB;
    private ImageView fanMiddleIB;
    private ImageView fanDownIB;
    private ImageView fanUpIB;
    /**
     * When true, initEvent hides the save text and back icon; only the three-argument constructor
     * sets it.
     */
    private boolean isHidden = false;

    private Bitmap rightBitmap,leftBitmap,upBitmap,downBitmap,middleBitmap;
    private int h = 0;
    private int w = 0;
    private int right = 0;
    private int left = 0;

    /**
     * Optional; every callback site checks for null, so the popup works with no listener, and a
     * listener set after construction still receives later taps.
     */
    private FanControlSwitchListener switchBottomListener;

    /**
     * Source of the starting name, icon, speed and lamp state; isOn is read on each centre tap but
     * never written in this class.
     */
    private FanControlItemBean itemData;
    private View contentView;
    private Context mContext;

    private int mRadius = 300;
    private int TOFRAME = 1;
    /**
     * Time of the last accepted ring tap or save click, in milliseconds; it starts at zero, so the
     * first tap always passes the 500 ms check.
     */
    long lastTime;

    /**
     * Callbacks fired from the ring and the save button; onFanSwitchSetting receives 0 for off or
     * 1 to 3 for a speed.
     */
    public interface FanControlSwitchListener{
        void onFanSwitchSetting(int switchType);
        void onFanControlStartSetting();
        void onLightSwitchSetting(boolean isOn);
    }

    public FanControlPop(Context context, FanControlItemBean bean) {
        super(context);
        mContext = context;
        itemData = bean;
        // init must run first, because initEvent looks up every view inside the contentView that
        // init inflates.
        init();
        initEvent();
    }

    public FanControlPop(Context context, FanControlItemBean bean, boolean isHidden) {
        super(context);
        mContext = context;
        itemData = bean;
        this.isHidden = isHidden;
        // Same order as the other constructor; isHidden is set before initEvent so that initEvent
        // can hide the header controls.
        init();
        initEvent();
    }

    /**
     * Inflates the layout, makes the popup a full-width, wrap-height panel with a transparent
     * background, and shows it anchored to the bottom; the interceptor returns false, so touches
     * reach the content as usual.
     */
    private void init(){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_fan_control, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private int touchOnWhichPart(MotionEvent event){
        float mX = event.getX();
        float mY = event.getY();
        float centerX = mRadius + TOFRAME;
        float centerY = centerX;
        mRadius = h;
        float upX = mX -centerX;
        float upY = mY -centerY;
        float downX = centerX - mX;
        float downY = centerY - mY;
        float toCenterX = upX;
        float toCenterY = upY;
        double radius = mRadius;
        int angle = 1000;
        double st = Math.pow(toCenterX,2) + Math.pow(toCenterY,2);
        if(st>=Math.pow(radius,2)) {
            if (event.getX() > centerX) {
                if (event.getY() > centerY) {
                    Math.atan(Double.parseDouble(String.valueOf(upY / upX)));
                } else {
                    Math.atan(Double.parseDouble(String.valueOf(upX / downY)));
                }
            } else {
                if (event.getY() > centerY) {
                    Math.atan(Double.parseDouble(String.valueOf(downX / upY)));
                } else {
                    Math.atan(Double.parseDouble(String.valueOf(downX / downY)));
                }
            }
        }
        return angle;
    }


    /**
     * True when the touch lies within half the centre button's width of the middle of v; the
     * distance is cut to an int. Example: v is 400x400 and the centre button is 120 wide; a touch
     * at (240,230) gives dx 40 and dy 30, a distance of 50, which is at most 60, so true.
     */
    private boolean isInCircle(View v, MotionEvent event) {
        float mX = event.getX();
        float mY = event.getY();
        int centerX = v.getWidth() / 2;
        int centerY = v.getHeight() / 2;
        int dis = (int) Math.sqrt(Math.pow(mX - centerX, 2) + Math.pow(mY - centerY, 2));

        if(dis <= fanMiddleIB.getWidth()/2){
            return true;
        }

        return false;
    }


    // 5: 中间灯开关；1/2/3: 风速档位；4: 风扇关闭
    private int getLocation(View v, MotionEvent event) {
        float mX = event.getX();
        float mY = event.getY();

        if(isInCircle(v,event)){
            // An invisible lamp button still takes up the centre, so taps there return 0 and do
            // nothing.
            return fanMiddleIB.getVisibility() == View.VISIBLE ? 5 : 0;
        }

        // The diagonal tests compare x with y directly, so they follow the true diagonals only
        // when v is square; a touch exactly on a centre line falls through every branch and
        // returns 0.
        if (mX < v.getWidth() / 2 && mY < v.getHeight() / 2) {
            if (mX > mY) {
                return 1;
            } else {
                return 4;
            }
        }

        if (mX > v.getWidth() / 2 && mY < v.getHeight() / 2) {
            if (v.getWidth() - mX > mY) {
                return 1;
            } else {
                return 2;
            }
        }

        if (mX < v.getWidth() / 2 && mY > v.getHeight() / 2) {
            if (v.getWidth() - mY > mX) {
                return 4;
            } else {
                return 3;
            }
        }

        if (mX > v.getWidth() / 2 && mY > v.getHeight() / 2) {
            if (mX >mY) {
                return 2;
            } else {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Fills the header from itemData, caches the ring views, sets their starting images and
     * visibility, and wires the back, ring and save handlers.
     */
    private void initEvent(){
        TextView title = contentView.findViewById(R.id.titleTv);
        title.setText(R.string.setting);
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(R.string.edit);

        ImageView iconIV = contentView.findViewById(R.id.deviceIconIv);
        iconIV.setImageResource(itemData.imageResOn);
        TextView nameTv = contentView.findViewById(R.id.deviceNameTv);
        nameTv.setText(itemData.name);
        TextView deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        if (isHidden){
            saveTv.setVisibility(View.INVISIBLE);
            ((ImageView) contentView.findViewById(R.id.backIv)).setVisibility(View.INVISIBLE);
        }

        fanMiddleIB = contentView.findViewById(R.id.fan_middle);
        fanDownIB = contentView.findViewById(R.id.fan_down);
        fanUpIB = contentView.findViewById(R.id.fan_up);
        fanRightIB = contentView.findViewById(R.id.fan_right);
        fanLeftIB = contentView.findViewById(R.id.fan_left);
        funLampRoot = contentView.findViewById(R.id.funLampRoot);

        // Each cast requires these layout images to be bitmap drawables; any other drawable type
        // throws ClassCastException here, during construction.
        leftBitmap = ((BitmapDrawable) fanLeftIB.getDrawable()).getBitmap();
        rightBitmap = ((BitmapDrawable) fanRightIB.getDrawable()).getBitmap();
        upBitmap = ((BitmapDrawable) fanUpIB.getDrawable()).getBitmap();
        downBitmap = ((BitmapDrawable) fanDownIB.getDrawable()).getBitmap();
        middleBitmap = ((BitmapDrawable) fanMiddleIB.getDrawable()).getBitmap();

        h = middleBitmap.getWidth()/2;
        right = fanRightIB.getWidth();


        // With the fan off, the sector icons keep whatever the layout sets; only a running fan
        // gets a highlighted speed.
        if (itemData.funSwitch){
            updateSpeedButtonUI(itemData.speedVlaue);
        }

        // INVISIBLE, not GONE, keeps the centre space, so the ring layout does not shift.
        if (itemData.lampSwitchIsEnabled){
            if (itemData.isOn){
                fanMiddleIB.setImageResource(R.drawable.device_fan_control_light_on);
            }else {
                fanMiddleIB.setImageResource(R.drawable.device_fan_control_light_off);
            }
            fanMiddleIB.setVisibility(View.VISIBLE);
        }else {
            fanMiddleIB.setVisibility(View.INVISIBLE);
        }

        if (itemData.lampFootLayoutIsEnabled){
            funLampRoot.setVisibility(View.VISIBLE);
        }else {
            funLampRoot.setVisibility(View.INVISIBLE);
        }

        contentView.findViewById(R.id.backIv).setOnClickListener(v -> dismiss());

        contentView.findViewById(R.id.funLampModel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only touch-down is acted on, but returning true for every action keeps the rest
                // of the gesture on this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN){

                    // Drops a tap that comes within 500 ms of the last accepted ring tap or save
                    // click.
                    if(System.currentTimeMillis() - lastTime < 500) {
                        return true;
                    }
                    lastTime = System.currentTimeMillis();

                    int code = getLocation(v,event);
                    // The centre tap flips only the icon and reports the lamp state from before
                    // the tap; itemData.isOn is not updated here.
                    if (code == 5) {
                        if (itemData.isOn){
                            fanMiddleIB.setImageResource(R.drawable.device_fan_control_light_off);
                        }else {
                            fanMiddleIB.setImageResource(R.drawable.device_fan_control_light_on);
                        }

                        if (switchBottomListener != null){
                            switchBottomListener.onLightSwitchSetting(itemData.isOn);
                        }
                    } else if (code == 1) {
                        updateSpeedButtonUI(1);
                        if (switchBottomListener != null){
                            switchBottomListener.onFanSwitchSetting(1);
                        }
                    } else if (code == 2) {
                        updateSpeedButtonUI(2);
                        if (switchBottomListener != null){
                            switchBottomListener.onFanSwitchSetting(2);
                        }
                    } else if (code == 3) {
                        updateSpeedButtonUI(3);
                        if (switchBottomListener != null){
                            switchBottomListener.onFanSwitchSetting(3);
                        }
                    } else if (code == 4) {
                        updateSpeedButtonUI(0);
                        if (switchBottomListener != null){
                            switchBottomListener.onFanSwitchSetting(0);
                        }
                    }
                }

                return true;
            }
        });

        // Uses the same lastTime as the ring, and closes the popup before calling
        // onFanControlStartSetting.
        contentView.findViewById(R.id.saveTv).setOnClickListener(v -> {
            if(System.currentTimeMillis() - lastTime < 500) {
                return;
            }
            lastTime = System.currentTimeMillis();

            dismiss();
            if (switchBottomListener != null){
                switchBottomListener.onFanControlStartSetting();
            }
        });
    }

    /**
     * Always shows the ring area, whatever itemData said at start, and shows or hides only the
     * centre lamp button.
     */
    public void showControlView(boolean show){
        if (funLampRoot == null || fanMiddleIB == null){
            return;
        }
        funLampRoot.setVisibility(View.VISIBLE);
        if (show){
            fanMiddleIB.setVisibility(View.VISIBLE);
        }else {
            fanMiddleIB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides only the back icon; the title and save text keep their state.
     */
    public void hideHeadView(){
        ImageView title = contentView.findViewById(R.id.backIv);
        title.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据设备数据刷新灯和风速图标。
     */
    public void observeDeviceUpdates(DeviceEntity mDeviceEntity){
        // A null record leaves the view unchanged. The lamp icon shows on only when the lamp is
        // both switched on and enabled, and the centre button's visibility is not changed here.
        if (mDeviceEntity != null){
            if (mDeviceEntity.isLampSwitch() && mDeviceEntity.isLampIsEnabled()){
                fanMiddleIB.setImageResource(R.drawable.device_fan_control_light_on);
            }else {
                fanMiddleIB.setImageResource(R.drawable.device_fan_control_light_off);
            }

            // A stopped fan shows the off sector whatever speed was last stored.
            if (mDeviceEntity.isFanSwitch()){
                updateSpeedButtonUI(mDeviceEntity.getFanLastSwitch());
            }else {
                updateSpeedButtonUI(0);
            }
        }
    }

    /**
     * Highlights one sector icon and resets the other three: 0 marks the left off sector, 1 up, 2
     * right and 3 down. Any other value leaves all four icons as they are.
     */
    private void updateSpeedButtonUI(int value){

        switch (value){
            case 0:
                fanUpIB.setImageResource(R.drawable.device_fan_speed_slow);
                fanRightIB.setImageResource(R.drawable.device_fan_speed_medium);
                fanDownIB.setImageResource(R.drawable.device_fan_speed_fast);
                fanLeftIB.setImageResource(R.drawable.device_fan_speed_selected_off);
                break;
            case 1:
                fanUpIB.setImageResource(R.drawable.device_fan_speed_selected_slow);
                fanRightIB.setImageResource(R.drawable.device_fan_speed_medium);
                fanDownIB.setImageResource(R.drawable.device_fan_speed_fast);
                fanLeftIB.setImageResource(R.drawable.device_fan_speed_off);
                break;
            case 2:
                fanUpIB.setImageResource(R.drawable.device_fan_speed_slow);
                fanRightIB.setImageResource(R.drawable.device_fan_speed_selected_medium);
                fanDownIB.setImageResource(R.drawable.device_fan_speed_fast);
                fanLeftIB.setImageResource(R.drawable.device_fan_speed_off);
                break;
            case 3:
                fanUpIB.setImageResource(R.drawable.device_fan_speed_slow);
                fanRightIB.setImageResource(R.drawable.device_fan_speed_medium);
                fanDownIB.setImageResource(R.drawable.device_fan_speed_selected_fast);
                fanLeftIB.setImageResource(R.drawable.device_fan_speed_off);
                break;
        }
    }

    /**
     * Replaces the edit label that initEvent sets.
     */
    public void setSaveText(int resId){
        ((TextView)contentView.findViewById(R.id.saveTv)).setText(resId);
    }

    public void setFanControlSwitchListener(FanControlSwitchListener switchBottomListener) {
        this.switchBottomListener = switchBottomListener;
    }
}
