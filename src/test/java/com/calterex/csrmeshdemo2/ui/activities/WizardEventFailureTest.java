/*
 * Drives the event wizard against the mesh fixture after making it silent to stored actions, then
 * checks that the wizard stays open, shows no success toast and saves no event. It reuses
 * WizardEventActivityTest's helpers for the light and the wizard pages, so it follows their order
 * of steps.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.galnorex.mesh.ui.fragments.MeshGridFixture;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An event of the mesh library's wizard whose action a device leaves unanswered is not saved. */
public class WizardEventFailureTest extends MeshGridFixture {

    @Test
    public void eventWhoseActionTimesOutIsNotSaved() {
        WizardEventActivityTest.light("Lamp", 0x8001, MainActivityTest.place(MESH));
        mesh.silentToActions();
        WizardEventActivity wizard = WizardEventActivityTest.powerEventToValidate(MainActivityTest.fromIntercom(), 1);
        wizard.findViewById(R.id.next).performClick(); // validate
        // Waits on the error toast rather than on finishing, because on this path the wizard is
        // expected to stay open.
        DeviceControlActivityTest.await(() -> ShadowToast.showedToast(wizard.getString(R.string.event_error_creating)));
        idle();

        assertFalse(wizard.isFinishing());
        assertFalse(ShadowToast.showedToast(wizard.getString(R.string.event_created)));
        assertTrue(App.getAppComponent().getDBManager().getAllEvents().isEmpty());
    }
}
