/*
 * Runs the launcher and Login screens under Robolectric; setUp resets the cloud's test hooks so
 * that accounts and mailed codes do not carry over between tests. Most tests register the account
 * through the manager's code-and-register calls and fill the form. They then press the sign-in
 * button, found by its text, and poll with waitForNextActivity until a screen is started or 60
 * seconds pass. A null intent means Login stayed open, which the refusal tests assert. The region
 * test builds a fresh local database holding an account kept only on the phone, and follows it
 * through the verify dialog to VerificationActivity.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoCode;
import au.com.nortazo.www.user.usercallback.UserCallBack;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The start (J1, J2): a fresh install goes from the launcher to Login; Login signs in against the
 * cloud stand-in and opens the next screen with the user stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String EMAIL = "owner@example.com";
    /**
     * Used both to register in the cloud and to sign in; wrongPasswordStaysOnLogin changes only
     * the password.
     */
    private static final String PASSWORD = "Secret-123";

    @Before
    public void setUp() {
        TuyaCloudTestAccess.reset();
        // Granted so the screens can go on; a permission request that still starts has no
        // component, and waitForNextActivity skips it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void freshInstallStartsAtLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polled rather than read once, because the splash moves on only after its background
        // work.
        Intent next = waitForNextActivity(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registeredAccountLogsInAndIsStored() {
        registerInCloud();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, EMAIL, PASSWORD);
        clickButton(login, R.string.words_sign_in);

        Intent next = waitForNextActivity(login);
        assertNotNull("login opened no screen", next);
        UserEntity stored = UserRepository.getInstance().getByEmail(EMAIL).blockingFirst();
        assertEquals(EMAIL, stored.getEmail());
        // -1 would mean the user row never got a database uid.
        assertTrue(stored.getUid() != -1);
    }

    /**
     * J2 with location granted: each start finds the region by itself (two lookups at once, seen
     * to clash over the region list), and Sign in goes through with the region found.
     */
    @Test
    public void regionFoundAtEachStartSignsIn() {
        registerInCloud();
        LoginActivity login = null;
        // Four separate starts, because the region lookup clashed on only some starts; each start
        // must show a region.
        for (int start = 0; start < 4; start++) {
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            TextView region = login.findViewById(R.id.tv_country_name);
            // waitUntil does not assert, so the next line fails with the number of the start that
            // showed no region.
            waitUntil(() -> region.getText().length() > 0);
            assertTrue("start " + start + " shows no region", region.getText().length() > 0);
        }
        ((TextView) login.findViewById(R.id.userEt)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.pwdEt)).setText(PASSWORD);
        clickButton(login, R.string.words_sign_in);
        assertNotNull("login opened no screen", waitForNextActivity(login));
    }

    /** J2: a cloud home named without "+pin" and with no geographic name is taken in at sign-in. */
    @Test
    public void cloudHomeWithoutPinOrPlaceNameSignsIn() {
        registerInCloud();
        // Signs in and creates a home through the SDK directly before Login runs, so the sign-in
        // finds a home named plainly "Home".
        TuyaHomeSdk.getUserInstance().loginWithEmail("61", EMAIL, PASSWORD, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onError(String code, String error) {
                // Any SDK error becomes a test failure; the success callbacks do nothing.
                throw new AssertionError(error);
            }
        });
        // Idling delivers the SDK callback before the next call.
        idle();
        TuyaHomeSdk.getHomeManagerInstance().createHome("Home", 0, 0, null, new ArrayList<>(), new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean home) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, EMAIL, PASSWORD);
        clickButton(login, R.string.words_sign_in);

        assertNotNull("login opened no screen", waitForNextActivity(login));
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        registerInCloud();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, EMAIL, "Wrong-999");
        clickButton(login, R.string.words_sign_in);

        // waitForNextActivity returns null only after polling its full 60 seconds, so this test
        // and emptyEmailIsRefused take at least that long.
        assertNull(waitForNextActivity(login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyEmailIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "", PASSWORD);
        clickButton(login, R.string.words_sign_in);

        // The empty-name toast is read right after the click, without idling first.
        assertEquals(login.getString(R.string.user_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(waitForNextActivity(login));
    }

    /**
     * The region picker lists the countries ("Others" last); the one picked is the code
     * that an account kept only on the phone gets in the cloud when Login has it verified.
     */
    @Test
    public void pickedRegionIsTheCodeTheVerifiedAccountGets() {
        // A fresh database and repository before the account is stored only on the phone.
        AppDatabase.reInit();
        UserRepository.reInit();
        UserEntity local = new UserEntity();
        local.setName(EMAIL);
        local.setEmail(EMAIL);
        local.setPassword(PASSWORD);
        UserRepository.getInstance().createOrUpdate(local).blockingFirst();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first dialog with an OK comes up on opening; it is cancelled so the region can be
        // picked before signing in.
        Dialog askedAtOpen = waitForConfirmation(null); // asked at once to verify; the region comes first
        askedAtOpen.findViewById(R.id.cancelTv).performClick();

        login.findViewById(R.id.rl_country).performClick();
        // The picker opens as a popup window, and the latest popup's content holds the list.
        ListView regions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_country_pick);
        assertTrue(regions.getCount() > 200);
        assertEquals("Others", region(regions, regions.getCount() - 1).getText().toString());
        // Rows are built through the adapter, not taken from the list's attached views, and every
        // row reading Australia is clicked.
        for (int i = 0; i < regions.getCount(); i++) {
            if ("Australia".contentEquals(region(regions, i).getText())) {
                region(regions, i).performClick();
            }
        }
        assertEquals("Australia", ((TextView) login.findViewById(R.id.tv_country_name)).getText().toString());
        ((TextView) login.findViewById(R.id.userEt)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.pwdEt)).setText(PASSWORD);
        clickButton(login, R.string.words_sign_in);
        // The next confirmation after the one cancelled at opening; its OK starts the verification
        // screen.
        waitForConfirmation(askedAtOpen).findViewById(R.id.okTv).performClick();

        // The verify screen is built from the intent Login started, so it receives Login's extras.
        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, waitForNextActivity(login)).setup().get();
        clickButton(verify, R.string.acct_send_code);
        ((TextView) verify.findViewById(R.id.et_verification_2_code)).setText(TuyaCloudTestAccess.lastCodeMailedTo(EMAIL));
        // The cloud user is set only once the mailed code is accepted, which happens after some
        // background work.
        waitUntil(() -> TuyaHomeSdk.getUserInstance().getUser() != null);
        // The cloud account's code must be the one for the region picked in the list.
        assertEquals("61", TuyaHomeSdk.getUserInstance().getUser().getPhoneCode());
    }

    private static Button region(ListView regions, int position) {
        // A null convertView makes the adapter build a new row on every call, so two calls for one
        // position give two distinct views.
        return regions.getAdapter().getView(position, null, regions).findViewById(R.id.tv_country);
    }

    private static void registerInCloud() {
        NortazoManager manager = NortazoManager.getInstance(RuntimeEnvironment.getApplication());
        // The code is requested first so that lastCodeMailedTo has one for the registration.
        manager.getValidateCode("61", EMAIL, new UserCallBack());
        idle();
        // A one-element array lets the anonymous callback hand back a value that is read after
        // idling.
        NortazoCode[] result = new NortazoCode[1];
        manager.userRegister("61", EMAIL, PASSWORD, TuyaCloudTestAccess.lastCodeMailedTo(EMAIL), new UserCallBack() {
            @Override
            public void didRegisterUser(NortazoCode code, String message) {
                result[0] = code;
            }
        });
        idle();
        // Fails early if registration did not succeed, so later failures are about sign-in.
        assertEquals(NortazoCode.NORTAZO_REGISTER_SUCCESS, result[0]);
    }

    private static void fill(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.tv_country_name)).setText("Australia");
        ((TextView) login.findViewById(R.id.userEt)).setText(email);
        ((TextView) login.findViewById(R.id.pwdEt)).setText(password);
    }

    /** Clicks the button that shows the given word. */
    private static void clickButton(Activity activity, int word) {
        String text = activity.getString(word);
        // The same text search as HomeActivityTest.findButton, but returning a View.
        View button = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button for " + text, button);
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper while background work (Room, the cloud stand-in) finishes. */
    private static Intent waitForNextActivity(Activity activity) {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, such as the permission request, are drained until a real
            // screen or null remains.
            while (next != null && next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity(); // the permission request
            }
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /** The confirmation (a dialog with an OK) shown next after the one given. */
    private static Dialog waitForConfirmation(Dialog before) {
        // The check is by identity against the given dialog; passing null accepts any dialog with
        // an OK.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.okTv) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper while background work (Room, the cloud stand-in) finishes. */
    private static void waitUntil(BooleanSupplier done) {
        // Returns silently at the deadline; callers assert the outcome themselves.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !done.getAsBoolean(); ) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
