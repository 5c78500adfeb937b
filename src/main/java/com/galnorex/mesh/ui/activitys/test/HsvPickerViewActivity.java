/*
 * Shows the activity_hsv_picker_view layout; this class adds no logic of its own beyond setting
 * the content view.
 */
package com.galnorex.mesh.ui.activitys.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galnorex.ble.R;

public class HsvPickerViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsv_picker_view);
    }
}
