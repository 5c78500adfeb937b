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

/** The mesh library's event wizard made anew by the system, as on a rotation, keeps its value page working. */
@RunWith(RobolectricTestRunner.class)
public class WizardEventRecreationTest {

    @Test
    public void valuePageSetsTheEventAfterRecreation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardEventActivity.class)
                .putExtra(WizardEventActivity.EXTRA_TYPE, 2); // light power
        ActivityController<WizardEventActivity> wizard = Robolectric.buildActivity(WizardEventActivity.class, intent).setup();
        ((EditText) wizard.get().findViewById(R.id.name)).setText("Night");
        wizard.get().findViewById(R.id.next).performClick(); // to the value
        shadowOf(Looper.getMainLooper()).idle();

        wizard.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        wizard.get().findViewById(R.id.turnOffHolder).performClick();
        assertEquals(0, wizard.get().getEvent().getValue(), 0); // the event the wizard saves
    }
}
