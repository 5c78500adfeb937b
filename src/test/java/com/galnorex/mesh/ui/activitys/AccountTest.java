package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Account jobs on their own screens: register with the mailed code, change the nickname, sign out;
 * and the checks these screens make on what the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String EMAIL = "new.user@example.org";

    @Before
    public void clearCloud() {
        TuyaCloudTestAccess.reset();
    }

    @Test
    public void registerWithTheMailedCode() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        type(screen, R.id.et_create_account_email, EMAIL);
        click(screen, "Create account1 next");
        String code = TuyaCloudTestAccess.lastCodeMailedTo(EMAIL);
        assertNotNull(code);

        type(screen, R.id.et_create_account_2_code, code);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.create_account_3).getVisibility());
        type(screen, R.id.et_create_account_password, "secret1");
        type(screen, R.id.et_create_account_confirm_password, "secret1");
        ((CheckBox) screen.findViewById(R.id.cb_create_account_privacy)).setChecked(true);
        click(screen, "Start create account");

        until(() -> App.get().getCurrentUser() != null);
        assertEquals(EMAIL, App.get().getCurrentUser().getEmail());
        assertEquals(EMAIL, TuyaHomeSdk.getUserInstance().getUser().getEmail());
        assertEquals(screen.getString(R.string.dialog_title_create_account_success), dialogTitle());
    }

    @Test
    public void aWrongCodeKeepsThePasswordPageClosed() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        type(screen, R.id.et_create_account_email, EMAIL);
        click(screen, "Create account1 next");
        String code = TuyaCloudTestAccess.lastCodeMailedTo(EMAIL);
        String wrong = code.equals("000000") ? "111111" : "000000";

        type(screen, R.id.et_create_account_2_code, wrong);
        assertEquals(View.GONE, screen.findViewById(R.id.create_account_3).getVisibility());
        assertNotNull(dialogTitle());
    }

    @Test
    public void aMalformedEmailGetsNoCode() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        type(screen, R.id.et_create_account_email, "new.user.example.org");
        click(screen, "Create account1 next");
        assertNull(TuyaCloudTestAccess.lastCodeMailedTo("new.user.example.org"));
        assertEquals(screen.getString(R.string.email_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAForgottenPasswordByMailedCode() {
        signedIn();
        ForgetPwdActivity screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        type(screen, R.id.et_forget_password_email, EMAIL);
        click(screen, "Forget password reset");
        type(screen, R.id.et_forget_password_3_code, TuyaCloudTestAccess.lastCodeMailedTo(EMAIL));

        Intent next = shadowOf(screen).getNextStartedActivity();
        ForgetPwdNewPwdActivity newPwd = Robolectric.buildActivity(ForgetPwdNewPwdActivity.class, next).setup().get();
        type(newPwd, R.id.et_new_password_password, "secret2");
        type(newPwd, R.id.et_new_password_confirm_password, "secret2");
        click(newPwd, "Set new password");

        until(newPwd::isFinishing);
        assertEquals(newPwd.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        String[] login = new String[1];
        TuyaHomeSdk.getUserInstance().loginWithEmail("1", EMAIL, "secret2", new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                login[0] = user.getEmail();
            }

            @Override
            public void onError(String code, String error) {
                login[0] = error;
            }
        });
        until(() -> login[0] != null);
        assertEquals(EMAIL, login[0]);
    }

    @Test
    public void changeTheNickname() {
        signedIn();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        click(screen, "Modify name");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEt)).setText("Kitchen Boss");
        dialog.findViewById(R.id.okTv).performClick();

        until(() -> "Kitchen Boss".equals(text(screen, R.id.userEt)));
        assertEquals("Kitchen Boss", TuyaHomeSdk.getUserInstance().getUser().getNickName());
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        signedIn();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        click(screen, "Modify name");
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", TuyaHomeSdk.getUserInstance().getUser().getNickName());
        assertEquals(EMAIL, text(screen, R.id.userEt));
    }

    @Test
    public void signOutEndsTheSessionAndOpensLogin() {
        signedIn();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.signOutTv).performClick();

        until(() -> App.get().getCurrentUser() == null);
        assertNull(TuyaHomeSdk.getUserInstance().getUser());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** An account registered in the cloud with its mailed code, signed in, and the app's user. */
    public static void signedIn() {
        TuyaCloudTestAccess.reset();
        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode("1", EMAIL, new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail("1", EMAIL, "secret1",
                TuyaCloudTestAccess.lastCodeMailedTo(EMAIL), new IRegisterCallback() {
                    @Override
                    public void onSuccess(User user) {
                    }

                    @Override
                    public void onError(String code, String error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        UserEntity user = new UserEntity();
        user.setName(EMAIL);
        user.setEmail(EMAIL);
        user.setLogin(true);
        App.get().setCurrentUser(user);
    }

    private static void click(Activity screen, String buttonText) {
        HomeActivityTest.findButton(screen.getWindow().getDecorView(), buttonText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.nameTv)).getText().toString();
    }

    private static void until(BooleanSupplier shown) {
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(shown.getAsBoolean());
    }
}
