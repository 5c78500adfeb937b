package com.calterex.csrmeshdemo2.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.api.RestChannel;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.events.MeshRequestEvent;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerLightControlFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.LightControlFragmentModule;
import com.calterex.csrmeshdemo2.ui.utils.HSVCircle;
import com.calterex.csrmeshdemo2.ui.utils.SquareButton;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The LightControlFragment is intended for controlling CSRMesh bulbs.  It does this using the
 * LightModel API from the CSRmesh library and simple button clicks and touch operations on the HSV
 * colorwheel bitmap to set the colour values.  Brightness is handled by a simple slider control.
 */
public class LightControlFragment extends BusDaggerFragment {
    public static final String TAG = "LightControlFragment";
    /**
     * Colour changes are sent at most once per 240 ms tick, so a drag on the wheel produces a few
     * requests rather than one per touch event.
     */
    private static final int TRANSMIT_COLOR_PERIOD_MS = 240;
    private static final String ARG_DEVICE_ID = "device_id";
    private static final String ARG_IS_GROUP = "is_group";

    private View mRootView;
    private WeakReference<Activity> mActivity;


    private HSVCircle mColorWheel = null;
    private SeekBar mBrightSlider = null;
    private Switch mPowerSwitch = null;
    private Handler mHandler = new Handler();
    private DialogMaterial mDialog;

    // This value is set up so the touch and button interface can store the new color, and the
    // scheduler will send the data if new.  This is used to avoid a constant stream of requests
    // to the mesh.
    private int mCurrentColor = Color.rgb(0, 0, 0);
    /**
     * Stays INVALID_VALUE when the fragment is created for an Event, because that factory does not
     * set a device.
     */
    private int mDeviceId = Constants.INVALID_VALUE;
    @Inject
    DeviceManager mDeviceManager;

    /**
     * Set just before the switch is changed by code so that powerChange sends no request;
     * powerChange clears it on every call.
     */
    private boolean mSwitchOnlyUI = false;
    /**
     * Set by the wheel, the brightness slider, the RGB dialog and touch release. Cleared only by
     * setRGBColors, so a colour is sent once per change.
     */
    private boolean mNewColor = false;
    private boolean mIsGroup = false;
    /**
     * True only after the finger is lifted from the wheel. While a touch is in progress, colours
     * are sent without tracking, and in cloud mode they are not sent at all.
     */
    private boolean mActionUp = false;
    private boolean mCloudMode = false;
    /**
     * Request id of the last colour temperature preset. Only the LIGHT_STATE reply carrying this
     * id updates the UI, and it is reset to 0 once matched.
     */
    private int mExpectedLightStateId;
    private Event mEvent;
    /**
     * Ids of tracked single-device requests, posted as KILL_TRANSACTION in onDestroy when on
     * Bluetooth.
     */
    private List<Integer> mMeshIds = new ArrayList<>();

    /*
       This flag is used to prevent handling of seekbar events that shall not be handled
       e.g. after slider value change from Bulb State event handler (but not because user made a
       change)
     */
    public boolean mIgnoreProgressChanged = false;

    /**
     * This function returns a new instance of LightControlFragment that will set the color for a
     * specific device or group.  The value of mDeviceId is set so the commands will go to it.
     *
     * @param iDeviceId
     *         The Mesh ID of the device to control
     * @param iIsGroup
     *         Whether the ID refers to a group
     * @return The fragment to use from the activity.
     */
    public static LightControlFragment newInstance(int iDeviceId, boolean iIsGroup) {

        LightControlFragment fragment = new LightControlFragment();
        fragment.mDeviceId = iDeviceId;
        fragment.mIsGroup = iIsGroup;
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE_ID, iDeviceId);
        args.putBoolean(ARG_IS_GROUP, iIsGroup);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Event editing mode: colours are written into the Event instead of being transmitted, and the
     * bus and periodic transmit are never started.
     */
    public static LightControlFragment newInstance(Event iEvent) {
        LightControlFragment fragment = new LightControlFragment();
        fragment.mEvent = iEvent;

        return fragment;
    }

    @Override
    protected void initializeInjector(final AppComponent iAppComponent) {
        DaggerLightControlFragmentComponent.builder()
                                           .appComponent(iAppComponent)
                                           .lightControlFragmentModule(new LightControlFragmentModule(this))
                                           .build()
                                           .inject(this);
    }

    /**
     * The onCreateView method first checks to see if mRootView is null, which will be the case when
     * the fragment is first created.  The layout is inflated and the view saved to prevent future
     * calls re-inflating the view.
     *
     * The lookups to the UI required initialising are made and the widgets given the necessary
     * listeners etc.
     *
     * When an event is being edited the power switch and the white controls are hidden.
     *
     * Finally, refreshUI is called to reset the controls.
     *
     * @param iInflater
     *         Inflater for creating the layout
     * @param iContainer
     *         Container able to hold the view
     * @param iSavedInstanceState
     *         A bundle of data if we're reviving a previous state.
     * @return The view to show
     */
    @Override
    public View onCreateView(LayoutInflater iInflater, ViewGroup iContainer, Bundle
            iSavedInstanceState) {
        if (getArguments() != null) {
            mDeviceId = getArguments().getInt(ARG_DEVICE_ID, mDeviceId);
            mIsGroup = getArguments().getBoolean(ARG_IS_GROUP, mIsGroup);
        }

        // The inflated view is kept across onCreateView calls, so listeners are attached only once
        // per fragment instance.
        if(mRootView == null) {

            mRootView = iInflater.inflate(R.layout.light_control_tab, iContainer, false);

            // Set up the key colour controls for the view
            mColorWheel = mRootView.findViewById(R.id.colorWheel);
            mColorWheel.setColorWheelTouchListener(new onColorWheelTouchListener());
            mColorWheel.setButtonClickListener(new onColorButtonClickListener());

            mBrightSlider = mRootView.findViewById(R.id.seekBrightness);
            mBrightSlider.setOnSeekBarChangeListener(brightChange);

            mPowerSwitch = mRootView.findViewById(R.id.powerSwitch);
            mPowerSwitch.setOnCheckedChangeListener(powerChange);

            ((SquareButton) mRootView.findViewById(R.id.light_preset_1)).setClickListener(
                    new onColorTemperatureClickListener(2000));

            ((SquareButton) mRootView.findViewById(R.id.light_preset_2)).setClickListener(
                    new onColorTemperatureClickListener(2750));

            ((SquareButton) mRootView.findViewById(R.id.light_preset_3)).setClickListener(
                    new onColorTemperatureClickListener(3500));

            ((SquareButton) mRootView.findViewById(R.id.light_preset_4)).setClickListener(
                    new onColorTemperatureClickListener(4250));

            ((SquareButton) mRootView.findViewById(R.id.light_preset_5)).setClickListener(
                    new onColorTemperatureClickListener(5000));

            if(mEvent != null) {
                mPowerSwitch.setVisibility(View.GONE);


                LinearLayout whiteLayout = mRootView.findViewById(R.id.whitecontroller);
                whiteLayout.setVisibility(View.GONE);
                mColorWheel.setWhiteControllerButtonVisible(false);
            }

            // If the switch is already checked here, powerChange fires and sends an OFF request,
            // because mSwitchOnlyUI is not set on this path.
            refreshUI();

        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mColorWheel is non-null only if the view was created, so transactions are cancelled only
        // in that case.
        if(mColorWheel != null) {
            mColorWheel.onDestroyView();
            //Cancel all active transactions because Fragment is being destroyed.
            if(MeshLibraryManager.getInstance().getChannel() ==
                    MeshLibraryManager.MeshChannel.BLUETOOTH) {
                mMeshIds.toArray();
                // Each id is posted under "DatagramOctets" in its own kill request. On channels
                // other than Bluetooth the list is left as it is.
                for(int key = 0; key < mMeshIds.size(); key++) {
                    Bundle data = new Bundle();
                    data.putInt("DatagramOctets", mMeshIds.get(key));
                    App.bus.post(new MeshRequestEvent(MeshRequestEvent.RequestEvent.KILL_TRANSACTION, data));
                }
                mMeshIds.clear();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The context is held weakly so the fragment does not keep the activity alive. A
            // non-Activity context is rethrown with a message.
            mActivity = new WeakReference<Activity>((Activity) context);
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DeviceController " +
                    "callback interface.");
        }
    }

    //Unregister from otto, stop periodic transmit.
    @Override
    public void onPause() {
        super.onPause();

        // In event editing mode nothing was registered in onResume, so there is nothing to undo
        // here.
        if(mEvent == null) {
            unregisterForBus();
            stopPeriodicTransmit();
        }
    }

    //Register to otto, start periodic transmit.
    @Override
    public void onResume() {
        super.onResume();
        if(mEvent == null) {
            registerForBus();
            // Re-evaluated on every resume: cloud mode means the REST channel in CLOUD rest mode.
            mCloudMode = MeshLibraryManager.getInstance().getChannel() ==
                    MeshLibraryManager.MeshChannel.REST && MeshLibraryManager.getInstance()
                                                                             .getRestMode() ==
                    RestChannel.RestMode.CLOUD;
            startPeriodicTransmit();
        }
    }

    /**
     * Turns the power switch on in the UI only, without sending a power request.
     */
    private void switchONPowerToggleUI() {
        // The flag is set only when the state will actually change. setChecked(true) on a switch
        // that is already checked fires no listener, so the flag would never be cleared and would
        // swallow the next user toggle.
        if(!mPowerSwitch.isChecked()) {
            mSwitchOnlyUI = true;
            mPowerSwitch.setChecked(true);
        }
    }

    /**
     * Resets the power switch to off and the colour wheel cursor to the origin.
     */
    protected void updateControls() {
        mPowerSwitch.setChecked(false);
        mColorWheel.setCursor(0, 0);
        mColorWheel.invalidate();
    }

    /**
     * Reset the controls of the fragment.
     */
    public void refreshUI() {
        updateControls();
    }

    /**
     * Sends the current colour to the device or group.
     */
    private void setRGBColors() {
        int msgId = 0;

        // The last argument is true only for a single device after the touch is released. Only
        // those request ids are kept for cancellation.
        msgId = LightModel.setRgb(mDeviceId, mCurrentColor, 0, !mIsGroup && mActionUp);
        if(!mIsGroup && mActionUp) {
            mMeshIds.add(msgId);
        }
        // Cleared so the periodic callback does not resend the same colour on the next tick.
        mNewColor = false;
    }

    /**
     * This callback is used to check if a new colour has been set, and transmits to the mesh if
     * that is the case.
     */
    private Runnable transmitColorCallback = new Runnable() {
        // Reposts itself on every tick whether or not it sent anything. The loop ends only when
        // stopPeriodicTransmit removes the pending post.
        @Override
        public void run() {
            // Transmit using LightModel if it's a new colour and if we're not editing an event
            if(!mNewColor) {
                // Do nothing
            } else if(mNewColor && mEvent == null) {
                if(!mCloudMode) {
                    setRGBColors();
                } else {
                    // In cloud mode only send once the touch is released
                    if(mActionUp) {
                        // In cloud mode mNewColor stays set during a drag, so the last colour is
                        // sent on the first tick after release.
                        setRGBColors();
                    }
                }
            }
            mHandler.postDelayed(this, TRANSMIT_COLOR_PERIOD_MS);
        }
    };

    /**
     * Start the periodic callback to check for UI state changes periodically.
     */
    private void startPeriodicTransmit() {
        mHandler.postDelayed(transmitColorCallback, TRANSMIT_COLOR_PERIOD_MS);
    }

    /**
     * Stop the periodic callbacks for UI state changes.
     */
    private void stopPeriodicTransmit() {
        // Removing the single pending post ends the loop, because the callback only reschedules
        // itself while it runs.
        mHandler.removeCallbacks(transmitColorCallback);
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // The bus is registered only while the fragment's menu is visible, so hidden pages do not
        // handle mesh responses.
        if(mEvent == null) {
            if(menuVisible) {
                registerForBus();
            } else {
                unregisterForBus();
            }
        }
    }


    @Subscribe
    public void onEvent(MeshResponseEvent iEvent) {
        switch(iEvent.what) {
            case TIMEOUT:
                Log.e(TAG, "Request timeout");
                break;
            case ERROR:
                String errorStr;
                // "_EXPECTEDMESSAGE" is the request id and "ERRORCODE" the failure code; both are
                // read only for ERROR events.
                int id = iEvent.data.getInt("_EXPECTEDMESSAGE");
                int errCode = iEvent.data.getInt("ERRORCODE");
                switch(errCode) {
                    // The 404 message depends on the REST mode: gateway not found in GATEWAY mode,
                    // otherwise cloud not found.
                    case 404:
                        errorStr = MeshLibraryManager.getInstance()
                                .getRestMode() == RestChannel.RestMode.GATEWAY ? getString(R.string.gateway_not_found) :
                                getString(R.string
                                        .cloud_not_found);
                        Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG)
                             .show();
                        break;
                    case 504:
                        Log.e(TAG, "Request timeout");
                        errorStr = "Request timeout";
                        break;
                    case -1003:
                        errorStr = "Invalid Host. Check the Cloud URL in Developer Options.";
                        Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG)
                             .show();
                        break;
                    default:
                        errorStr = getString(R.string.unknown_error) + " " + errCode + " " +
                                getString(R.string.expected_operation_message_id) + " " + id;
                        break;
                }
                Log.e(TAG, errorStr);
                break;
            case LIGHT_STATE:
                /* UI update */
                if(mExpectedLightStateId == iEvent.data.getInt("MESHREQUESTID")) {

                    mExpectedLightStateId = 0;

                    int redFromMesh = iEvent.data.getInt("Red");
                    int greenFromMesh = iEvent.data.getInt("Green");
                    int blueFromMesh = iEvent.data.getInt("Blue");

                    // Compute the Hue and Saturation from the color value, to display the cursor at the right place in the colour wheel
                    final float hsv[] = new float[3]; // Save the Hue, Saturation and Value there
                    // hsv[2] is the value from 0 to 1. For example, RGB(255,128,0) gives hue of
                    // about 30, saturation 1 and value 1.
                    Color.RGBToHSV(redFromMesh, greenFromMesh, blueFromMesh, hsv);

                    // The UI update is posted to the activity's UI thread before the widgets are
                    // touched.
                    mActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mColorWheel.setCursor(hsv[0], hsv[1], hsv[2]);
                                /*
                                   Important:
                                   this flag has to be set to prevent emitting unnecessary request
                                   after the bulb state updates the slider
                             */
                            // Maps a value of 0 to 1 onto a progress of 0 to 99, e.g. 0.5 gives
                            // round(49.5) = 50.
                            int progress = Math.round(hsv[2] * 99);
                            mIgnoreProgressChanged = mBrightSlider.getProgress() != progress;
                            mBrightSlider.setProgress(progress);

                            mColorWheel.invalidate();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * In the case that the device cannot / is not longer connected, display a toast and close the
     * activity.
     */
    private void deviceNotFound() {
        Toast.makeText(mActivity.get(), getString(R.string.device_not_found), Toast.LENGTH_SHORT)
             .show();
        mActivity.get()
                 .finish();
    }

    /**
     * This class handles the onTouch events where users are dragging and dropping the current
     * colour.  A new colour is saved internally for transmission to the mesh, and the flag to
     * enable this in transmitColorCallback is also set.
     */
    private class onColorWheelTouchListener implements HSVCircle.ColorWheelTouchListener {
        private boolean mColorPicked = false;
        @Override
        public void onTouchEvent(MotionEvent iMotionEvent) {
            // DOWN and MOVE pick a colour. UP only marks release. Other actions are ignored.
            switch(iMotionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mActionUp = false;
                    int x = (int) iMotionEvent.getX();
                    int y = (int) iMotionEvent.getY();

                    // Get the color for touch position, return to caller if invalid position
                    int color;
                    try {
                        // A touch outside the wheel bitmap throws here; the event is dropped, but
                        // mActionUp has already been cleared.
                        color = mColorWheel.getPixelColorAt(x, y);
                    } catch(IndexOutOfBoundsException e) {
                        return;
                    }
                    mColorPicked = true;

                    // Picking a colour implies the light is on, so the switch is updated in the UI
                    // without a power request.
                    switchONPowerToggleUI();

                    mColorWheel.setCursor(x, y);
                    mColorWheel.invalidate();

                    // Rebuilding from the RGB channels drops the pixel's alpha.
                    int setColor = Color.rgb(Color.red(color), Color.green(color),
                                             Color.blue(color));
                    final float[] hsv = new float[3];
                    Color.colorToHSV(setColor, hsv);

                    // Apply the brightness from the slider to the selected colour
                    hsv[2] = (mBrightSlider.getProgress() + 1) / 100f;
                    mCurrentColor = Color.HSVToColor(hsv);
                    mNewColor = true;

                    if(mEvent != null) {
                        mEvent.setValue(mCurrentColor);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    // Marking a new colour on release, if one was picked during the touch, makes
                    // the next tick resend the last colour with mActionUp true. It is then tracked
                    // for a single device, or sent at all in cloud mode.
                    mActionUp = true;
                    if(mColorPicked) {
                        mNewColor = true;
                    }
                    mColorPicked = false;
            }
        }
    }

    /**
     * This class handles the white and RGB buttons of the colour wheel, showing dialogs to enter
     * the values to set.
     */
    private class onColorButtonClickListener implements HSVCircle.ButtonClickListener {

        private EditText rText;
        private EditText gText;
        private EditText bText;
        /**
         * One flag per red, green and blue field. Accept is enabled only while all three are
         * non-empty.
         */
        private boolean[] mRgbFieldValid = new boolean[3];
        private int mWhiteLevel;

        @Override
        public void onWhiteButtonClick() {
            mDialog = new DialogMaterial(getContext(), getString(R.string.set_white_dialog_title), null);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.addCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.addAcceptButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchONPowerToggleUI();
                    // White is sent at once rather than by the periodic callback. mCurrentColor is
                    // not changed and no id is tracked.
                    LightModel.setWhite(mDeviceId, mWhiteLevel, 0, false);

                    final float hsv[] = new float[3];
                    // A grey level gives hue 0, saturation 0 and value level/255. For example, 255
                    // gives 1, which becomes slider progress 99.
                    Color.RGBToHSV(mWhiteLevel, mWhiteLevel, mWhiteLevel, hsv);

                    mColorWheel.setCursor(hsv[0], hsv[1], hsv[2]);
                    int progress = Math.round(hsv[2] * 99);
                    mIgnoreProgressChanged = mBrightSlider.getProgress() != progress;
                    mBrightSlider.setProgress(progress);
                    mColorWheel.invalidate();
                    mDialog.dismiss();

                }
            });

            mDialog.show();

            LayoutInflater inflater = (LayoutInflater) mActivity.get()
                                                                .getSystemService(Context
                                                                        .LAYOUT_INFLATER_SERVICE);
            View body = inflater.inflate(R.layout.set_white_dialog, null);
            mDialog.setBodyView(body);
            SeekBar whiteLevel = body.findViewById(R.id.whiteLevel);

            whiteLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mWhiteLevel = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        @Override
        public void onRgbButtonClick() {
            mDialog = new DialogMaterial(getContext(), getString(R.string.set_rgb_dialog_title), null);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.addCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.addAcceptButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchONPowerToggleUI();
                    // Each field holds hex digits; for example "FF", "80", "00" gives
                    // RGB(255,128,0). Accept is enabled only when all fields are non-empty, so
                    // none is parsed empty.
                    mCurrentColor = Color
                            .rgb(Integer.parseInt(rText.getText()
                                                       .toString(), 16), Integer.parseInt(gText
                                             .getText()
                                             .toString(), 16),
                                 Integer.parseInt(bText.getText()
                                                       .toString(), 16));

                    final float hsv[] = new float[3]; // In this case we want the cursor to show the new RGB values on the color wheel
                    Color.RGBToHSV(Color.red(mCurrentColor), Color.green(mCurrentColor), Color
                            .blue(mCurrentColor), hsv);

                    mColorWheel.setCursor(hsv[0], hsv[1], hsv[2]);
                    int progress = Math.round(hsv[2] * 99);
                    mIgnoreProgressChanged = mBrightSlider.getProgress() != progress;
                    mBrightSlider.setProgress(progress);
                    mColorWheel.invalidate();
                    // Sent by the periodic callback on its next tick, with mActionUp left as it
                    // was after the last wheel touch.
                    mNewColor = true;
                    if(mEvent != null) {
                        mEvent.setValue(mCurrentColor);
                    }

                    mDialog.dismiss();
                }
            });

            // Validity is reset for each new dialog so Accept starts disabled until all three
            // fields have text.
            mRgbFieldValid[0] = mRgbFieldValid[1] = mRgbFieldValid[2] = false;
            mDialog.show();
            mDialog.getButtonAccept()
                   .setEnabled(false);
            LayoutInflater inflater = (LayoutInflater) mActivity.get()
                                                                .getSystemService(Context
                                                                        .LAYOUT_INFLATER_SERVICE);
            View body = inflater.inflate(R.layout.rgb_dialog, null);
            mDialog.setBodyView(body);
            rText = body.findViewById(R.id.redValue);
            gText = body.findViewById(R.id.greenValue);
            bText = body.findViewById(R.id.blueValue);

            // Focus moves on after two digits: red to green, green to blue. Blue has no next
            // field.
            rText.addTextChangedListener(new HexTextWatcher(gText, 0));

            gText.addTextChangedListener(new HexTextWatcher(bText, 1));

            bText.addTextChangedListener(new HexTextWatcher(null, 2));
        }

        class HexTextWatcher implements TextWatcher {
            private int mIndex;
            private View mNextView;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting inside afterTextChanged triggers it again, so trailing characters are
                // removed until the rest is hex or empty. For example, "1G" becomes "1", and "G1"
                // becomes "".
                if(!s.toString()
                     .matches("[a-fA-F0-9]+") && s.length() > 0) {
                    s.delete(s.length() - 1, s.length());
                } else if(s.length() == 2 && mNextView != null) {
                    mNextView.requestFocus();
                }
                mRgbFieldValid[mIndex] = s.length() > 0;

                mDialog.getButtonAccept()
                       .setEnabled(mRgbFieldValid[0] && mRgbFieldValid[1] && mRgbFieldValid[2]);
            }

            public HexTextWatcher(View iNextView, int iIndex) {
                mNextView = iNextView;
                mIndex = iIndex;
            }
        }

    }

    /**
     * This class is the button press click handler for the presets available from the set buttons
     * displayed to the user.  In this instance, the user is setting the colour temperature of the
     * light (in Kelvins).
     */
    private class onColorTemperatureClickListener implements SquareButton.ClickListener {
        private int mColorTemperature;

        public onColorTemperatureClickListener(int iColorTemperature) {
            mColorTemperature = iColorTemperature;
        }

        @Override
        public void onClick() {
            switchONPowerToggleUI();
            // The request id is kept so the matching LIGHT_STATE reply moves the wheel cursor and
            // the slider. It is also tracked for cancellation.
            mExpectedLightStateId = LightModel.setColorTemperature(mDeviceId, mColorTemperature, 0);
            mMeshIds.add(mExpectedLightStateId);
        }
    }

    /**
     * Applies brightness slider changes made by the user to the current colour.
     */
    protected SeekBar.OnSeekBarChangeListener brightChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar iSeekBar, int iProgressValue, boolean iFromUser) {
            // The flag covers exactly one change and is consumed by it.
            if(mIgnoreProgressChanged) {
                // Internal set, e.g. from Bulb State update
                mIgnoreProgressChanged = false;
            } else {
                switchONPowerToggleUI();

                try {
                    // Use the colour at the cursor, keeping its hue and saturation
                    int colorAtCursor = mColorWheel.getColorAtCursor();

                    final float hsv[] = new float[3]; // Save the Hue, Saturation and Value there
                    Color.colorToHSV(colorAtCursor, hsv);

                    // Apply the brightness from the slider
                    hsv[2] = (iSeekBar.getProgress() + 1) / 100f;
                    mCurrentColor = Color.HSVToColor(hsv);
                    mNewColor = true;

                    mColorWheel.setColorBrightness(hsv[2]);
                    mColorWheel.invalidate();
                    if(mEvent != null) {
                        mEvent.setValue(mCurrentColor);
                    }
                } catch(IndexOutOfBoundsException e) {
                } // Do nothing
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar iSeekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar iSeekBar) {
        }
    };

    /**
     * Depending on the value of the switch from UI, this will turn the group or single bulb on or
     * off.
     */
    protected CompoundButton.OnCheckedChangeListener powerChange =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When set internally from UI, ignore the checked change to avoid sending a request
                    if(!mSwitchOnlyUI) {

                        if(mEvent == null) {
                            PowerState desiredState;
                            desiredState = isChecked ? PowerState.ON : PowerState.OFF;
                            int msgId = 0;
                            // Tracking is requested only for a single device, so only
                            // single-device ids are kept for cancellation.
                            msgId = PowerModel.setState(mDeviceId, desiredState, !mIsGroup);

                            if(!mIsGroup) {
                                mMeshIds.add(msgId);
                            }
                        }
                    }

                    // Reset the flag so that the next change made by the user is handled.
                    mSwitchOnlyUI = false;
                }
            };
}
