package com.calterex.csrmeshdemo2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calterex.csrmeshdemo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The pages of the mesh library's event wizard for a light power event, the devices not picked or the wizard made anew. */
@RunWith(RobolectricTestRunner.class)
public class WizardEventPagesTest {

    @Test
    public void devicesPageAsksForADeviceWhenNoneIsPicked() {
        WizardEventActivity wizard = Robolectric.buildActivity(WizardEventActivity.class, powerEvent()).setup().get();
        ((EditText) wizard.findViewById(R.id.name)).setText("Night");
        wizard.findViewById(R.id.next).performClick(); // to the value
        wizard.findViewById(R.id.next).performClick(); // to the devices
        shadowOf(Looper.getMainLooper()).idle();

        wizard.findViewById(R.id.next).performClick();
        assertEquals(wizard.getString(R.string.select_devices_before_continuing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void valuePageSetsTheEventAfterRecreation() {
        ActivityController<WizardEventActivity> wizard = Robolectric.buildActivity(WizardEventActivity.class, powerEvent()).setup();
        ((EditText) wizard.get().findViewById(R.id.name)).setText("Night");
        wizard.get().findViewById(R.id.next).performClick(); // to the value
        shadowOf(Looper.getMainLooper()).idle();

        wizard.recreate(); // as on a rotation
        shadowOf(Looper.getMainLooper()).idle();

        wizard.get().findViewById(R.id.turnOffHolder).performClick();
        assertEquals(0, wizard.get().getEvent().getValue(), 0); // the event the wizard saves
    }

    private static Intent powerEvent() {
        return new Intent(RuntimeEnvironment.getApplication(), WizardEventActivity.class)
                .putExtra(WizardEventActivity.EXTRA_TYPE, 2); // light power
    }
}
