package com.calterex.csrmeshdemo2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.devices.LightDevice;
import com.galnorex.mesh.ui.fragments.MeshGridFixture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** An event made in the mesh library's wizard for two devices is sent to them, saved and listed. */
public class WizardEventActivityTest extends MeshGridFixture {

    @Test
    public void powerEventForTwoDevicesIsSavedAndListed() {
        Place place = MainActivityTest.place(MESH);
        light("Lamp", 0x8001, place);
        light("Spot", 0x8002, place);
        ActivityController<MainActivity> main = MainActivityTest.fromIntercom();
        WizardEventActivity wizard = powerEventToValidate(main, 2);
        wizard.findViewById(R.id.next).performClick(); // validate
        DeviceControlActivityTest.await(wizard::isFinishing);
        assertFalse(ShadowToast.showedToast(wizard.getString(R.string.event_error_creating)));

        assertFalse(mesh.commandsTo(0x8001, 0x50).isEmpty()); // the action stored on each device
        assertFalse(mesh.commandsTo(0x8002, 0x50).isEmpty());
        main.pause().resume(); // back from the wizard
        RecyclerView events = main.get().findViewById(R.id.pager).findViewById(R.id.rv_devices_list);
        events.measure(0, 0);
        events.layout(0, 0, 1000, 1000);
        assertEquals(1, events.getAdapter().getItemCount());
        assertEquals("Night", ((TextView) events.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.name)).getText().toString());
    }

    /** The wizard of a power event "Night", on, once, now, for the first devices listed, at its last page. */
    static WizardEventActivity powerEventToValidate(ActivityController<MainActivity> main, int devices) {
        ListView rows = main.get().findViewById(R.id.staticList);
        rows.performItemClick(rows.getChildAt(MainActivity.SECTION_EVENTS), MainActivity.SECTION_EVENTS, 0);
        idle();
        main.get().findViewById(R.id.add_button).performClick();
        main.get().findViewById(R.id.act_1).performClick(); // light power
        WizardEventActivity wizard = Robolectric.buildActivity(WizardEventActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idle();

        ((EditText) wizard.findViewById(R.id.name)).setText("Night");
        wizard.findViewById(R.id.next).performClick(); // to the value: on
        wizard.findViewById(R.id.next).performClick(); // to the devices
        idle();
        RecyclerView list = wizard.findViewById(R.id.rv_devices_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View[] picked = new View[devices];
        for (int i = 0; i < devices; i++) {
            picked[i] = list.findViewHolderForAdapterPosition(i).itemView;
        }
        for (View row : picked) {
            row.performClick();
        }
        wizard.findViewById(R.id.next).performClick(); // to the time: once, now
        idle();
        return wizard;
    }

    /** A light of the place, as stored when it was added. */
    static void light(String name, int id, Place place) {
        LightDevice light = new LightDevice();
        light.setName(name);
        light.setDeviceID(id);
        light.setPlaceID(place.getId());
        App.getAppComponent().getDBManager().createOrUpdateDevice(light);
    }
}
