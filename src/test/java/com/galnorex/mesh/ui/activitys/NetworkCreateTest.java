/*
 * Drives the first-network screens under Robolectric and checks what they leave in the Room
 * repositories and in the home SDK's cloud state. setUp resets that cloud state, grants
 * permissions, registers and logs in an account through NortazoManager, and only then inserts a
 * local UserEntity and makes it App's current user. The screens read both that user and the
 * signed-in session. Each test clicks real views and dialogs, runs the main looper with idle, and
 * polls with nextActivity, because repository and cloud callbacks finish on other threads.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.EditTextDialog;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J9: the first mesh after login. NetworkSettingActivity → "New network" → NetworkSettingCreateActivity:
 * name and PIN through their dialogs, save, accept the mode dialog; the mesh is stored as the current
 * place and Home opens. "Default network" makes a mesh with the default name and its cloud home. A PIN the
 * code's format check refuses never reaches the field.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCreateTest {

    /**
     * The same address and password are used for the cloud registration and the local UserEntity,
     * so both accounts describe one person.
     */
    private static final String EMAIL = "mesh-owner@example.com";
    private static final String PASSWORD = "Secret-123";

    /**
     * The row returned by the insert, carrying the generated uid that the place queries filter on
     * and that travels to the screens as the "user" extra.
     */
    private UserEntity user;

    @Before
    public void setUp() {
        // Cleared first so that homes and mailed codes from an earlier test cannot leak into later
        // queries, such as the exactly-one-home check in directMeshGetsItsCloudHome.
        TuyaCloudTestAccess.reset();
        // Granted on the application shadow before any activity is built, so permission checks in
        // the screens find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signInToCloud();
        UserEntity entity = new UserEntity();
        entity.setEmail(EMAIL);
        entity.setPassword(PASSWORD);
        // blockingFirst waits for the insert to emit, so user holds the saved row with its uid
        // before any activity starts.
        user = UserRepository.getInstance().insert(entity).blockingFirst();
        App.get().setCurrentUser(user);
    }

    @Test
    public void createdMeshIsStoredAsCurrentPlaceAndHomeOpens() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NetworkSettingActivity.class).putExtra("user", user);
        NetworkSettingActivity setting = Robolectric.buildActivity(NetworkSettingActivity.class, start).setup().get();
        // The button is found by its visible text, not by id; clickButton fails with a message if
        // no Button shows this string.
        clickButton(setting, setting.getString(R.string.words_lib_create_network));
        Intent createIntent = nextActivity(setting);
        assertEquals(NetworkSettingCreateActivity.class.getName(), createIntent.getComponent().getClassName());

        // Built from the intent that the settings screen actually started, so the create screen
        // receives the same extras the app would pass.
        NetworkSettingCreateActivity create = Robolectric.buildActivity(NetworkSettingCreateActivity.class, createIntent).setup().get();
        enter(create, R.id.ll_name, "Loft");
        enter(create, R.id.ll_pin, "abc123");
        // save is called directly with the PIN field as its view argument, instead of through a
        // click.
        create.save(create.findViewById(R.id.networkPinEt));
        // The newest dialog is the mode ConfirmDialog that save shows; pressing okTv accepts it
        // and continues the creation.
        ConfirmDialog mode = (ConfirmDialog) ShadowDialog.getLatestDialog();
        mode.findViewById(R.id.okTv).performClick();

        // Robolectric records started intents on the shared instrumentation, so polling through
        // the settings activity also sees the Home screen that the create screen started.
        Intent home = nextActivity(setting);
        assertNotNull("no screen after the mesh was created", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(create.isFinishing());
        // Exactly one place must exist for this uid, holding the typed name and PIN, and it must
        // be both marked current and be the place App now holds.
        List<PlaceEntity> places = PlaceRepository.getInstance().getPlaceByUidSync(user.getUid());
        assertEquals(1, places.size());
        assertEquals("Loft", places.get(0).getName());
        assertEquals("abc123", places.get(0).getPassphrase());
        assertTrue(places.get(0).getIsCurrentNetwork());
        assertEquals(places.get(0).getPid(), App.get().getCurrentPlace().getPid());
    }

    @Test
    public void directMeshGetsItsCloudHome() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NetworkSettingActivity.class).putExtra("user", user);
        NetworkSettingActivity setting = Robolectric.buildActivity(NetworkSettingActivity.class, start).setup().get();
        // The default button opens no name or PIN dialogs; the mesh gets its name and PIN without
        // input.
        clickButton(setting, setting.getString(R.string.words_lib_create_default));

        Intent home = nextActivity(setting);
        assertNotNull("no screen after the mesh was created", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        PlaceEntity place = PlaceRepository.getInstance().getCurrentPlaceByUidSync(user.getUid());
        assertEquals(GlobalBean.MESH_DEFAULT, place.getName());
        List<HomeBean> homes = new ArrayList<>();
        // onError is left empty, so a failed query leaves the list empty and the size assertion
        // below reports it.
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> list) {
                homes.addAll(list);
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        // Runs the main looper so a callback delivered through it has filled homes before the
        // checks.
        idle();
        assertEquals(1, homes.size());
        // The cloud home is named after the place as name, "+", passphrase; for a place "Loft"
        // with PIN "abc123" that would be "Loft+abc123".
        assertEquals(place.getName() + "+" + place.getPassphrase(), homes.get(0).getName());
    }

    @Test
    public void pinWithSymbolsIsRefused() {
        // Built without an intent, so the screen starts with no extras.
        NetworkSettingCreateActivity create = Robolectric.buildActivity(NetworkSettingCreateActivity.class).setup().get();
        // The hyphen makes this PIN fail the format check, while the length alone would pass.
        enter(create, R.id.ll_pin, "abc-123");

        assertEquals(create.getString(R.string.pin_format_error), ShadowToast.getTextOfLatestToast());
        // The PIN field must still be empty, showing the refused value was never written into it.
        assertEquals("", ((TextView) create.findViewById(R.id.networkPinEt)).getText().toString());
    }

    /** Opens the field's dialog, types the value and confirms it. */
    private static void enter(Activity activity, int row, String value) {
        activity.findViewById(row).performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        // content and okTv are fields of the dialog, reached directly so the test types and
        // confirms exactly as a user would.
        dialog.content.setText(value);
        dialog.okTv.performClick();
        // Lets work that the confirm handler posted to the main looper run before the caller
        // continues.
        idle();
    }

    /**
     * Requests a code, registers with the code that TuyaCloudTestAccess recorded as mailed to
     * EMAIL, then logs in, idling after each call so each step completes before the next uses its
     * result.
     */
    private static void signInToCloud() {
        NortazoManager manager = NortazoManager.getInstance(RuntimeEnvironment.getApplication());
        manager.getValidateCode("61", EMAIL, new UserCallBack());
        idle();
        manager.userRegister("61", EMAIL, PASSWORD, TuyaCloudTestAccess.lastCodeMailedTo(EMAIL), new UserCallBack());
        idle();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals; it stays null if the login callback never arrives.
        NortazoCode[] result = new NortazoCode[1];
        manager.userLogin("61", EMAIL, PASSWORD, new UserCallBack() {
            @Override
            public void didUserLogin(NortazoCode code, String message) {
                result[0] = code;
            }
        });
        idle();
        assertEquals(NortazoCode.NORTAZO_LOGIN_SUCCESS, result[0]);
    }

    /** Clicks the button that shows the given word. */
    private static void clickButton(Activity activity, String word) {
        View button = find(activity.getWindow().getDecorView(), word);
        assertNotNull("no button for " + word, button);
        button.performClick();
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose text equals word, or
     * null; contentEquals lets a String be compared with the CharSequence getText returns.
     */
    private static View find(View view, String word) {
        if (view instanceof Button && word.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper while background work (Room, the cloud stand-in) finishes. */
    private static Intent nextActivity(Activity activity) {
        // A 60-second deadline compared by subtracting and testing the sign, which stays correct
        // even if nanoTime values wrap around.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0; ) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without an explicit component are drained and skipped, so only a started
            // screen is returned.
            while (next != null && next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            // The short sleep gives background threads time to finish; an interruption only
            // restores the flag and the polling goes on.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Returned after the deadline passes; callers turn it into a failure with assertNotNull or
        // a null dereference.
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
