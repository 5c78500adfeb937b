/*
 * Checks that one RequestVoiceDialog instance, closed by its own cancel button and then dismissed,
 * shows the new title and content when it is shown again.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.activitys.voicecontrol.AlexaSetUpActivity;
import com.galnorex.mesh.view.dialogs.RequestVoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Part63RequestVoiceDialogTest {

    /**
     * Issue 63 #81: a voice prompt closed by its own button, then dismissed and shown with new text,
     * shows the new text, not the old prompt again.
     */
    @Test
    public void promptClosedByItsButtonShowsNewTextAfterDismiss() {
        AlexaSetUpActivity screen = Robolectric.buildActivity(AlexaSetUpActivity.class).setup().get();
        RequestVoiceDialog prompt = new RequestVoiceDialog();
        prompt.show(screen, screen.getString(R.string.dialogAlexa), screen.getString(R.string.linkAlexa));
        shadowOf(Looper.getMainLooper()).idle();
        // Closes the prompt by its own button before the explicit dismiss, the order this check is
        // about.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enable_ble_cancel).performClick();

        prompt.dismiss();
        // Same instance with new text; idling lets the show take effect before the latest dialog
        // is read.
        prompt.show(screen, screen.getString(R.string.dialogGoogleHome), screen.getString(R.string.linkGoogleHome));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Title and content must both carry the Google Home strings; the Alexa text here would
        // mean the old prompt came back.
        assertEquals(screen.getString(R.string.dialogGoogleHome), ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals(screen.getString(R.string.linkGoogleHome), ((TextView) shown.findViewById(R.id.content)).getText().toString());
    }
}
