/*
 * Checks the voice-control set-up flow. The add screen opens the item picker only when
 * NortazoManager's gateway flag is set; otherwise it shows a need-gateway dialog. From the picker,
 * row 0 walks through the Alexa steps to a web intent, and row 1 walks through the Google Home
 * steps to a launch intent for the installed app. Screens are chained by popping each started
 * intent from the Robolectric shadow and building the next activity from it, with the main looper
 * idled after every click.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.ui.activitys.voicecontrol.AlexaSetUpActivity;
import com.galnorex.mesh.ui.activitys.voicecontrol.GoogleHomeSetUpActivity;
import com.galnorex.mesh.ui.activitys.voicecontrol.VoiceControlItemPickActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J32: voice control is set up from the add screen once a gateway exists, and hands off to Alexa or Google Home. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {

    /**
     * Package that the first test registers as installed, and the package its final hand-off
     * intent must target.
     */
    private static final String GOOGLE_HOME = "com.google.android.apps.chromecast.app";

    @Before
    public void setUp() {
        // Every test starts signed in, with a current place holding a passphrase on the App
        // singleton, before any screen is built.
        AccountTest.signedIn();
        PlaceEntity place = new PlaceEntity();
        place.setPassphrase("home-pass");
        App.get().setCurrentPlace(place);
    }

    @After
    public void tearDown() {
        // The gateway flag is static and lives for the whole test process, so it is reset here to
        // keep the first test's true value out of the no-gateway test.
        NortazoManager.isHaveGateway = false;
    }

    /** J32: Alexa's steps end in its web page; Google Home hands off to its installed app. */
    @Test
    public void alexaStepsEndInTheWebPageAndGoogleHomeInItsApp() {
        // Set before the click, because the gateway check on "Add voice control" decides whether
        // the picker opens or the gateway dialog shows.
        NortazoManager.isHaveGateway = true;
        AddNewModelActivity add = Robolectric.buildActivity(AddNewModelActivity.class).setup().get();
        click(add, "Add voice control");
        VoiceControlItemPickActivity pick = started(add, VoiceControlItemPickActivity.class);

        // item returns the picker itself, so started reads the intent the picker queued for the
        // tapped row; row 0 leads to Alexa.
        AlexaSetUpActivity alexa = started(item(pick, 0), AlexaSetUpActivity.class);
        click(alexa, "Set up");
        // "Set up" opens a dialog, and confirming it with okTv is what shows the second step
        // checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        assertEquals(View.VISIBLE, alexa.findViewById(R.id.include_alexa_setup_2).getVisibility());
        click(alexa, "Yes, I have");
        assertEquals(View.VISIBLE, alexa.findViewById(R.id.include_alexa_setup_3).getVisibility());
        click(alexa, "Link Alexa");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enable_ble_ok).performClick();
        // getNextStartedActivity pops from the shadow's queue, so this is the intent fired by
        // confirming the link dialog.
        Intent web = shadowOf(alexa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://alexa.amazon.com/spa/index.html", web.getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = GOOGLE_HOME;
        // Registers the package as installed and, through the resolve info below, gives its
        // launcher intent a target activity, so a launch intent for that package can be resolved.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GOOGLE_HOME);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch,
                new android.content.pm.ResolveInfo() {{
                    activityInfo = new android.content.pm.ActivityInfo();
                    activityInfo.packageName = GOOGLE_HOME;
                    activityInfo.name = GOOGLE_HOME + ".Main";
                }});
        // The picker's queue no longer holds the Alexa intent because started already popped it,
        // so row 1's intent is the next one.
        GoogleHomeSetUpActivity google = started(item(pick, 1), GoogleHomeSetUpActivity.class);
        click(google, "Set up");
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        click(google, "Yes, I have");
        // Google Home's screen reuses the include_alexa_setup_3 id for its third step.
        assertEquals(View.VISIBLE, google.findViewById(R.id.include_alexa_setup_3).getVisibility());
        click(google, "Link Google Home");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enable_ble_ok).performClick();
        // Only the package is compared; the class name in the component comes from the resolve
        // info registered above.
        assertEquals(GOOGLE_HOME, shadowOf(google).getNextStartedActivity().getComponent().getPackageName());
    }

    /** J32: without a gateway the add screen asks for one first and opens no voice set-up. */
    @Test
    public void withoutAGatewayVoiceControlAsksForOneFirst() {
        AddNewModelActivity add = Robolectric.buildActivity(AddNewModelActivity.class).setup().get();
        click(add, "Add voice control");
        // The gateway flag is not set in this test, so the click must queue no activity and
        // instead leave a dialog showing that carries the need-gateway close button.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_voice_control_need_add_gateway_close));
    }

    /** Taps the picker's item at this position; returns the picker, which starts the next screen. */
    private static Activity item(VoiceControlItemPickActivity pick, int position) {
        RecyclerView list = pick.findViewById(R.id.recyclerViewVoiceContents);
        // measure(0, 0) gives unspecified specs, and the 1000 by 1000 layout binds and attaches
        // the row holders; without a layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return pick;
    }

    /**
     * Idles the main looper so posted start requests are delivered, pops the next intent queued by
     * from, and checks that it names the expected class. It then builds that class with the same
     * intent, so the screen sees its extras.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void click(Activity screen, String button) {
        // Finds the labelled view anywhere in the window's tree through
        // HomeActivityTest.findButton, then idles the looper so work posted by the click runs
        // before the next assertion.
        HomeActivityTest.findButton(screen.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
