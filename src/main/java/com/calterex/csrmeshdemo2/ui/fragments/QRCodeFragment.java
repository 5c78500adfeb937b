package com.calterex.csrmeshdemo2.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calterex.ixteno.MeshService;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.interfaces.NewDeviceInterface;
import com.calterex.csrmeshdemo2.ui.interfaces.SwitchFragmentInterface;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * QRCodeFragment is a screen prompting a user to scan QR code. Upon finishing scanning it passes the scanned device on for association.
 */
public class QRCodeFragment extends DaggerFragment {


    /**
     * Request code passed to the scanner. onActivityResult ignores results carrying any other
     * code.
     */
    public static final int SCANCODE_RESULT_CODE = 100;

    private NewDeviceInterface mAssociationController;
    private SwitchFragmentInterface mFragmentSwitcher;

    /**
     * Inflates the content.
     * @param inflater Android object responsible for inflating XML layouts.
     * @param container Group of views holding this view.
     * @param savedInstanceState Saved runtime state relevant for later use.
     * @return Inflated content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_new_device, container, false);
        // The scanner is launched every time the view is created, so recreating the view launches
        // it again.
        associateWithQrCode();
        return view;
    }

    private void associateWithQrCode() {
        // With no app handling the scan intent, startActivityForResult throws. The catch then
        // opens a store page instead of scanning.
        try {

            Intent i = new Intent("com.google.zxing.client.android.SCAN");
            i.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(i, SCANCODE_RESULT_CODE);
        } catch (Exception e) {
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(marketIntent);
        }
    }

    /**
     * Called when an activity called by this fragment finishes.
     * @param requestCode Code which identifies a call.
     * @param resultCode Activity result code.
     * @param intent Caller data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SCANCODE_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // Gets the intent data
                String scanResult = intent.getStringExtra("SCAN_RESULT");


                // Now get the parameters from it.
                Uri u = Uri.parse(scanResult);
                String uuidStr = u.getQueryParameter("UUID");
                String acStr = u.getQueryParameter("AC");

                long msl = 0, lsl = 0, ac = 0;
                UUID uuid = null;
                // Try and parse the UUID. Should be 32 hex characters. Break into most and least significant long words.
                if ((uuidStr != null) && (acStr != null) && (uuidStr.length() == 32) && (acStr.length() == 16)) {
                    // Split the UUID into 4 parts, to get around Java not supporting unsigned values.
                    long u0 = Long.parseLong(uuidStr.substring(0, 8), 16) & 0xFFFFFFFFL;
                    long u1 = Long.parseLong(uuidStr.substring(8, 16), 16) & 0xFFFFFFFFL;
                    long u2 = Long.parseLong(uuidStr.substring(16, 24), 16) & 0xFFFFFFFFL;
                    long u3 = Long.parseLong(uuidStr.substring(24), 16) & 0xFFFFFFFFL;
                    // Join the 4 parts of the UUID to two longs.
                    msl = (u0 << 32) | u1;
                    lsl = (u2 << 32) | u3;
                    long ac0 = Long.parseLong(acStr.substring(0, 8), 16) & 0xFFFFFFFFL;
                    // AC is packed the same way: the first 8 hex characters become the high 32
                    // bits and the last 8 the low 32 bits.
                    ac = (ac0 << 32) | (Long.parseLong(acStr.substring(8), 16) & 0xFFFFFFFFL);

                    uuid = new UUID(msl, lsl);
                } else {
                    // Otherwise search the scanned text for the UUID and AC parameters.

                    Pattern pattern = Pattern.compile("&UUID=([0-9A-F]{8})([0-9A-F]{8})([0-9A-F]{8})([0-9A-F]{8})&AC=([0-9A-F]{8})([0-9A-F]{8})", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(scanResult);

                    if (matcher.find()) {
                        // Join the 4 parts of the UUID to two longs.
                        msl = ((Long.parseLong(matcher.group(1), 16) & 0xFFFFFFFFL) << 32) | (Long.parseLong(matcher.group(2), 16) & 0xFFFFFFFFL);
                        lsl = ((Long.parseLong(matcher.group(3), 16) & 0xFFFFFFFFL) << 32) | (Long.parseLong(matcher.group(4), 16) & 0xFFFFFFFFL);
                        ac = ((Long.parseLong(matcher.group(5), 16) & 0xFFFFFFFFL) << 32) | (Long.parseLong(matcher.group(6), 16) & 0xFFFFFFFFL);
                        uuid = new UUID(msl, lsl);
                    }

                }


                // uuid is still null only when neither path found both values.
                if (uuid != null) {


                    // The device is identified only by the hash derived from the UUID. The name is
                    // empty and the other constructor values are zero.
                    ScanDevice newDevice = new ScanDevice("", 0, MeshService.getDeviceHash31FromUuid(uuid), 0);
                    newDevice.setAuthCode(ac);

                    // The controller is set in onAttach, so it is null only before attachment, and
                    // then the device is dropped.
                    if(mAssociationController != null) {
                        mAssociationController.associateDevice(newDevice,false);
                    }

                } else {
                    // An unparsable code sends the switcher to fragment 1 and tells the user why.
                    mFragmentSwitcher.switchToFragment(1);
                    Toast.makeText(getActivity(), getString(R.string.qr_to_uuid_fail), Toast.LENGTH_LONG).show();
                }
            } else {
                // A cancelled or failed scan also sends the switcher to fragment 1, without a
                // message.
                mFragmentSwitcher.switchToFragment(1);
            }
        }
    }

    /**
     * Called when this fragment gets attached to an activity.
     * @param context Activity context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both interfaces; otherwise attaching fails with a
        // ClassCastException.
        try {
            mFragmentSwitcher = (SwitchFragmentInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SwitchFragmentInterface callback interface.");
        }

        try {
            mAssociationController = (NewDeviceInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AssociationInterface callback interface.");
        }

    }

    /**
     * Nothing is injected into this fragment.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }
}
