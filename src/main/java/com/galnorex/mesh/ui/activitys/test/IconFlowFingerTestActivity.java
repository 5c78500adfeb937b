/*
 * Shows the activity_icon_flow_finger_test layout; this class adds no logic of its own beyond
 * setting the content view.
 */
package com.galnorex.mesh.ui.activitys.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galnorex.ble.R;

public class IconFlowFingerTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_flow_finger_test);
    }
}
