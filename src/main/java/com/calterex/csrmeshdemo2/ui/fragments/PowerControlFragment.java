/*
 * Shows two tappable tiles, on and off, and highlights whichever is chosen. With no Event it runs
 * in live mode: while started it asks the app bus for continuous mesh scanning, and on destroy it
 * releases that request. With an Event it runs in event mode, and each choice is written into that
 * Event instead. onCreateView binds the views and applies the first value through setNewValue,
 * which recolours the tiles through updateUI and, when an Event exists, stores the value. Bus
 * registration also follows menu visibility, and fields are injected through initializeInjector.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.data.model.status.StatusManager;
import com.calterex.csrmeshdemo2.events.MeshRequestEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerPowerControlFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.PowerControlFragmentModule;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

/**
 * PowerControlFragment is a view with controls for switching power on and off.
 */
public class PowerControlFragment extends BusDaggerFragment {

    public static final String TAG = "PowerControlFragment";

    @Inject
    StatusManager mStatusManager;

    private RelativeLayout mTurnOnHolder;
    private ImageView mTurnOnIcon;
    private TextView mTurnOnText;
    private RelativeLayout mTurnOffHolder;
    private ImageView mTurnOffIcon;
    private TextView mTurnOffText;

    /**
     * Event being edited, or null for live mode. It is set only by newInstance(Event), and every
     * later mEvent == null check chooses between live and event behaviour.
     */
    private Event mEvent;
    /**
     * Weak reference to the host activity taken in onAttach, so this field alone does not keep the
     * activity reachable.
     */
    private WeakReference<Activity> mActivity;

    public static PowerControlFragment newInstance(int uuid) {
        return new PowerControlFragment();
    }

    /**
     * Event-mode factory; the Event is kept in a plain field, not in the fragment's arguments
     * Bundle.
     */
    public static PowerControlFragment newInstance(Event event) {
        PowerControlFragment powerControlFragment = new PowerControlFragment();
        powerControlFragment.mEvent = event;
        return powerControlFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_power, container, false);
        mTurnOnHolder = (RelativeLayout) view.findViewById(R.id.turnOnHolder);
        mTurnOnIcon = (ImageView) view.findViewById(R.id.turnOnIcon);
        mTurnOnText = (TextView) view.findViewById(R.id.turnOnText);
        mTurnOffHolder = (RelativeLayout) view.findViewById(R.id.turnOffHolder);
        mTurnOffIcon = (ImageView) view.findViewById(R.id.turnOffIcon);
        mTurnOffText = (TextView) view.findViewById(R.id.turnOffText);

        // Highlights "on" in live mode; in event mode shows the event's stored value.
        setNewValue(mEvent == null ? 1 : mEvent.getValue());

        mTurnOnHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1.0 is the value updateUI highlights as "on"; in event mode it is also saved to
                // the Event.
                setNewValue(1.0D);
            }
        });

        mTurnOffHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1, here 0.0, highlights the off tile instead.
                setNewValue(0.0D);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Turns continuous scanning on when no event is being edited.
        if (mEvent == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("_ Command from wearable", false);
            bundle.putBoolean("DatagramOctets", true);
            // The true flag here pairs with the false flag that onDestroy posts, so scanning
            // requested at start is released when the fragment is destroyed.
            App.bus.post(new MeshRequestEvent(MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, bundle));
            // In this path registration happens only in live mode; setMenuVisibility can still
            // register or unregister on its own.
            registerForBus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEvent == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("_ Command from wearable", false);
            bundle.putBoolean("DatagramOctets", false);
            // Same request type as in onStart but with the flag false, sent only when there is no
            // Event, followed by unregistration.
            App.bus.post(new MeshRequestEvent(MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, bundle));
            unregisterForBus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The boxed value is compared numerically with 1. For example, 1.0 gives the on icon and text
     * the led-on colour and greys the off tile, while 0.0 or 0.5 does the reverse.
     */
    private void updateUI(final Double value) {
        if (value == 1 || value == 1) {
            mTurnOnIcon.setColorFilter(getResources().getColor(R.color.background_tile_led_on));
            mTurnOnText.setTextColor(getResources().getColor(R.color.background_tile_led_on));
            mTurnOffIcon.setColorFilter(getResources().getColor(R.color.light_text));
            mTurnOffText.setTextColor(getResources().getColor(R.color.light_text));
        } else {
            mTurnOnIcon.setColorFilter(getResources().getColor(R.color.light_text));
            mTurnOnText.setTextColor(getResources().getColor(R.color.light_text));
            mTurnOffIcon.setColorFilter(getResources().getColor(R.color.background_tile_led_on));
            mTurnOffText.setTextColor(getResources().getColor(R.color.background_tile_led_on));
        }
    }

    /**
     * Every value change goes through here: it recolours first, then writes to the Event only in
     * event mode, so in live mode only the display changes.
     */
    private void setNewValue(double newValue) {
        updateUI(newValue);
        if (mEvent != null) {
            mEvent.setValue(newValue);
        }
    }

    /**
     * Registers for bus events when the menu becomes visible and unregisters when it is hidden.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            registerForBus();
        } else {
            unregisterForBus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast throws ClassCastException if the context is not an Activity; the catch
            // rethrows it with the context's description in the message.
            mActivity = new WeakReference((Activity) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds the generated component from the app component and a module that wraps this
        // fragment, then injects fields such as mStatusManager.
        DaggerPowerControlFragmentComponent.builder()
                .appComponent(appComponent)
                .powerControlFragmentModule(new PowerControlFragmentModule(this))
                .build()
                .inject(this);
    }

}
