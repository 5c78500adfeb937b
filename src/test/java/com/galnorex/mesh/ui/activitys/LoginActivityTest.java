package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.base.NortazoCode;
import au.com.nortazo.www.user.usercallback.UserCallBack;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (J1, J2): a fresh install goes from the launcher to Login; Login signs in against the
 * cloud stand-in and opens the next screen with the user stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String EMAIL = "owner@example.com";
    private static final String PASSWORD = "Secret-123";

    @Before
    public void setUp() {
        TuyaCloudTestAccess.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void freshInstallStartsAtLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForNextActivity(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registeredAccountLogsInAndIsStored() {
        registerInCloud();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, EMAIL, PASSWORD);
        clickButton(login, "login");

        Intent next = waitForNextActivity(login);
        assertNotNull("login opened no screen", next);
        UserEntity stored = UserRepository.getInstance().getByEmail(EMAIL).blockingFirst();
        assertEquals(EMAIL, stored.getEmail());
        assertTrue(stored.getUid() != -1);
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        registerInCloud();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, EMAIL, "Wrong-999");
        clickButton(login, "login");

        assertNull(waitForNextActivity(login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyEmailIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "", PASSWORD);
        clickButton(login, "login");

        assertEquals(login.getString(R.string.user_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(waitForNextActivity(login));
    }

    private static void registerInCloud() {
        NortazoManager manager = NortazoManager.getInstance(RuntimeEnvironment.getApplication());
        manager.getValidateCode("61", EMAIL, new UserCallBack());
        idle();
        NortazoCode[] result = new NortazoCode[1];
        manager.userRegister("61", EMAIL, PASSWORD, TuyaCloudTestAccess.lastCodeMailedTo(EMAIL), new UserCallBack() {
            @Override
            public void didRegisterUser(NortazoCode code, String message) {
                result[0] = code;
            }
        });
        idle();
        assertEquals(NortazoCode.NORTAZO_REGISTER_SUCCESS, result[0]);
    }

    private static void fill(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.tv_country_name)).setText("Australia");
        ((TextView) login.findViewById(R.id.userEt)).setText(email);
        ((TextView) login.findViewById(R.id.pwdEt)).setText(password);
    }

    /** Clicks the button that the layout wires to the given handler. */
    private static void clickButton(Activity activity, String handler) {
        View button = find(activity.getWindow().getDecorView(), handler);
        assertNotNull("no button for " + handler, button);
        button.performClick();
    }

    private static View find(View view, String handler) {
        if (view instanceof Button && handler.equalsIgnoreCase(((Button) view).getText().toString().replace(" ", ""))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), handler);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper while background work (Room, the cloud stand-in) finishes. */
    private static Intent waitForNextActivity(Activity activity) {
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity(); // the permission request
            }
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
