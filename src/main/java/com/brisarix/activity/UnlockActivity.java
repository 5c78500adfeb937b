/*
 * Shows four door buttons; a tap turns the button's tag, the chosen mode and saved address
 * settings into a device id, passes it to utils.unlock on a new thread, then shows the result as a
 * toast on the main thread. devSelect switches between unit mode (devType 0) and flat mode
 * (devType 1) and relabels the buttons. getID reads devType at tap time, so the last chosen mode
 * sets the id format.
 */
package com.brisarix.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galnorex.ble.R;
import com.brisarix.v700.utils;

public class UnlockActivity extends Activity {
    private String devId;
    private boolean check;
    private Button[] dev = new Button[4];
    private int[] devIds = new int[]{R.id.unlock_dev1, R.id.unlock_dev2, R.id.unlock_dev3, R.id.unlock_dev4};
    private int devType;//0 单元 1 平台

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        for (int i = 0; i < dev.length; i++) {
            dev[i] = (Button) findViewById(devIds[i]);
            dev[i].setOnClickListener(DeviceClickListener);
            // devType is still 0 here, so the buttons start with unit labels numbered 0 to 3.
            dev[i].setText(devType == 0 ? getString(R.string.unit) + " " + i : getString(R.string.flat) + " " + i);
        }
        // Runs the unit selector's click handling at start; devSelect answers that id by setting
        // unit mode.
        findViewById(R.id.unlock_unit).performClick();
    }

    public View.OnClickListener DeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold an integer, or this throws on the main thread.
            devId = getID(Integer.parseInt(v.getTag().toString()));
            // A final copy, so the thread unlocks this click's id even if a later tap overwrites
            // devId.
            final String requestId = devId;
            Thread unlockThread = new Thread() {
                @Override
                public void run() {
                    final boolean result = utils.unlock(requestId);
                    check = result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                Toast.makeText(UnlockActivity.this, R.string.unlock_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UnlockActivity.this, R.string.unlock_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };
            unlockThread.start();
        }
    };

    public void devSelect(View v) {
        switch (v.getId()) {
            case R.id.unlock_unit:
                this.devType = 0;
                for (int i = 0; i < dev.length; i++) {
                    dev[i].setText(getString(R.string.unit) + " " + i);
                }
                break;
            case R.id.unlock_flat:
                this.devType = 1;
                for (int i = 0; i < dev.length; i++) {
                    dev[i].setText(getString(R.string.flat) + " " + i);
                }
                break;
        }
    }

    /**
     * Parses each saved setting with Integer.parseInt, so non-numeric text throws and leading
     * zeros are dropped before padding. Unit mode is the building, then the unit as two digits,
     * then 99, then the slot as two digits; building 3, unit 1, slot 2 gives 3019902. Flat mode is
     * the slot, then the building as three digits, then unit, floor and family as two digits each;
     * slot 2, building 3, unit 1, floor 5, family 4 gives 2003010504. Any other devType value
     * gives null.
     */
    public String getID(int devId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (devType == 0) {
            return "" + Integer.parseInt(sp.getString("talk.building", getString(R.string.default_loudonghao))) +
                    String.format("%02d", Integer.parseInt(sp.getString("talk.unit", getString(R.string.default_danyuanhao)))) +
                    "99" + String.format("%02d", devId);
        } else if (devType == 1) {
            return "" + devId + String.format("%03d", Integer.parseInt(sp.getString("talk.building", getString(R.string.default_loudonghao)))) +
                    String.format("%02d", Integer.parseInt(sp.getString("talk.unit", getString(R.string.default_danyuanhao)))) +
                    String.format("%02d", Integer.parseInt(sp.getString("talk.floor", getString(R.string.default_louchenghao)))) +
                    String.format("%02d", Integer.parseInt(sp.getString("talk.family", getString(R.string.default_fangjianhao))));
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
