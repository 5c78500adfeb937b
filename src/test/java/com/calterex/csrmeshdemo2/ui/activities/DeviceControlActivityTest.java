/*
 * Drives the whole path of a new light, starting with the main screen's add button opening the
 * new-device screen. A light advertised on the test mesh is picked from the detected list, and the
 * choice is returned to the main screen as an activity result. The light's row then opens its
 * control screen, where brightness and power changes are checked as the mesh commands they send.
 * Lists are measured and laid out by hand before rows are clicked, and the waits run the main
 * looper so that posted and timed work goes on.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;
import com.calterex.csrmeshdemo2.ui.adapters.viewholders.LightViewHolder;
import com.galnorex.mesh.ui.fragments.MeshGridFixture;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A light added from the mesh library's device list is listed under its name as a light, and the
 * controls its row opens reach it.
 */
public class DeviceControlActivityTest extends MeshGridFixture {

    @Test
    public void lightAddedFromTheListIsListedAndControlled() {
        MainActivityTest.place(MESH);
        MainActivity main = MainActivityTest.fromIntercom().get();
        main.findViewById(R.id.add_button).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        // Built from the intent main started, so the result it returns later answers that same
        // request.
        NewDeviceActivity newDevice = Robolectric.buildActivity(NewDeviceActivity.class, add).setup().get();
        newDevice.findViewById(R.id.button_detected).performClick();
        idle();

        mesh.advertise(0x07C0, "LampK7"); // a light
        ListView detected = newDevice.findViewById(R.id.list);
        // The row is taken only once its appearance is filled in, since an entry can be listed
        // before its appearance arrives.
        waitUntil(() -> detected.getCount() == 1 && ((ScanDevice) detected.getItemAtPosition(0)).appearance != null);
        // Unspecified measure specs and then a layout make the list create the child view that the
        // item click needs.
        detected.measure(0, 0);
        detected.layout(0, 0, 1000, 1000);
        detected.performItemClick(detected.getChildAt(0), 0, 0);
        newDevice.findViewById(R.id.selectDevice).performClick();
        // Finishing depends on work run by the main looper, so this waits with await rather than
        // plain waitUntil.
        await(newDevice::isFinishing);
        // Hands the new-device screen's result back to main under the same intent, as the system
        // would on return.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, shadowOf(newDevice).getResultIntent());
        idle();

        RecyclerView list = main.findViewById(R.id.rv_devices_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Position 0 is the new light, the only device in this place.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertTrue(row instanceof LightViewHolder);
        assertEquals("LampK7", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());

        row.itemView.performClick();
        Intent controls = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), controls.getComponent().getClassName());
        DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class, controls).setup().get();
        idle();
        View screen = control.getWindow().getDecorView(); // drawn once, as the user sees it
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ((SeekBar) control.findViewById(R.id.seekBrightness)).setProgress(49);
        // Commands are looked up by the id the test mesh assigned to the added light.
        int light = mesh.assignedId();
        await(() -> !mesh.commandsTo(light, LIGHT_MODEL).isEmpty());
        control.findViewById(R.id.powerSwitch).performClick(); // on since the level was set: off
        await(() -> !mesh.commandsTo(light, 0x89).isEmpty());

        byte[] level = mesh.commandsTo(light, LIGHT_MODEL).get(0);
        assertEquals(0x02, level[0]); // set colour and level, no answer
        // Bytes are read unsigned; the brightest of the three colour bytes must be 127 within 1,
        // so 126 to 128 pass.
        assertEquals(127, Math.max(level[2] & 0xff, Math.max(level[3] & 0xff, level[4] & 0xff)), 1); // half brightness
        List<byte[]> power = mesh.commandsTo(light, 0x89);
        assertEquals(0x01, power.get(0)[0]); // set state, answered
        assertEquals(0, power.get(0)[1]); // off
    }

    /** Waits as the phone runs: the main looper and its clock go on, the library's timers with them. */
    static void await(BooleanSupplier done) {
        waitUntil(() -> {
            // Each check first moves the main looper clock on by 100 ms and runs what fell due, so
            // delayed work makes progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }
}
