/*
 * Runs the account screens (register, forgot password, verification, profile, settings, home,
 * splash) under Robolectric against the Tuya SDK classes. TuyaCloudTestAccess.reset starts each
 * test, and TuyaCloudTestAccess exposes the last code mailed to an address. Setup helpers choose
 * the starting state: signedIn registers EMAIL in the cloud and sets App's current user, and
 * localAccount stores a database-only user with no cloud account. Screens are driven by type, tap
 * and click, each of which idles the main looper afterwards. Where a 60 s resend countdown is
 * involved, RxJava's computation scheduler is swapped for a TestScheduler and restored in finally.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.galnorex.mesh.ui.activitys.network.NetWorkListActivity;
import com.galnorex.mesh.utils.SpUtils;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import javax.imageio.ImageIO;

/**
 * Account jobs on their own screens: register with the mailed code, change the nickname, sign out;
 * and the checks these screens make on what the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Package-visible so AboutSettingsTest can look up the same account.
     */
    static final String EMAIL = "new.user@example.org";

    @Before
    public void clearCloud() {
        TuyaCloudTestAccess.reset();
        // offLineMode is static, so it is reset here to keep one test's value out of the next.
        GlobalBean.offLineMode = false; // a start from the launcher sets it from the network
    }

    /** Registers with the code mailed again through the resend link, which shows after its 60 s. */
    @Test
    public void registerWithTheMailedCode() {
        TestScheduler clock = new TestScheduler();
        // With the TestScheduler in place, computation-scheduled timers such as the countdown move
        // only on advanceTimeBy. The finally block restores the default scheduler for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            // The country name is filled in asynchronously, and the test waits for it before using
            // the form.
            until(() -> text(screen, R.id.tv_country_name).length() > 0);
            type(screen, R.id.et_create_account_email, EMAIL);
            tap(screen, R.id.btn_create_count_1_next);
            assertNotNull(TuyaCloudTestAccess.lastCodeMailedTo(EMAIL));
            View resend = screen.findViewById(R.id.tv_create_account_resend_code);
            assertEquals(View.GONE, resend.getVisibility());
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // tap asserts the view is visible, so this step also proves that the resend link
            // showed once 60 s had passed.
            tap(screen, R.id.tv_create_account_resend_code);
            // Hidden again straight after the resend, as a new countdown starts.
            assertEquals(View.GONE, resend.getVisibility());

            // Typing the mailed code alone opens the password page, with no button press.
            type(screen, R.id.et_create_account_2_code, TuyaCloudTestAccess.lastCodeMailedTo(EMAIL));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.create_account_3).getVisibility());
            type(screen, R.id.et_create_account_password, "secret1");
            type(screen, R.id.et_create_account_confirm_password, "secret1");
            ((CheckBox) screen.findViewById(R.id.cb_create_account_privacy)).setChecked(true);
            // Creation needs matching passwords and the privacy box ticked, both set just above.
            tap(screen, R.id.btn_create_count_3_create);

            // The new account reaches App's current user asynchronously, so it is polled for.
            until(() -> App.get().getCurrentUser() != null);
            assertEquals(EMAIL, App.get().getCurrentUser().getEmail());
            assertEquals(EMAIL, TuyaHomeSdk.getUserInstance().getUser().getEmail());
            assertEquals(screen.getString(R.string.dialog_title_create_account_success), dialogTitle());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void aWrongCodeKeepsThePasswordPageClosed() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        type(screen, R.id.et_create_account_email, EMAIL);
        tap(screen, R.id.btn_create_count_1_next);
        String code = TuyaCloudTestAccess.lastCodeMailedTo(EMAIL);
        // Any code other than the mailed one works. If the mailed code is 000000, 111111 is used
        // instead.
        String wrong = code.equals("000000") ? "111111" : "000000";

        type(screen, R.id.et_create_account_2_code, wrong);
        assertEquals(View.GONE, screen.findViewById(R.id.create_account_3).getVisibility());
        // Some dialog must be showing. Its text is not checked.
        assertNotNull(dialogTitle());
    }

    @Test
    public void theBackArrowOnTheCodePageReturnsToTheEmailPage() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        type(screen, R.id.et_create_account_email, EMAIL);
        tap(screen, R.id.btn_create_count_1_next);

        // leftIv is the back arrow. It must return to the first page without finishing the screen.
        tap(screen, R.id.leftIv);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.create_account_1).getVisibility());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aMalformedEmailGetsNoCode() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        // An address with no @ sign, which the screen refuses before any code is mailed.
        type(screen, R.id.et_create_account_email, "new.user.example.org");
        tap(screen, R.id.btn_create_count_1_next);
        assertNull(TuyaCloudTestAccess.lastCodeMailedTo("new.user.example.org"));
        assertEquals(screen.getString(R.string.email_wrong), ShadowToast.getTextOfLatestToast());
    }

    /** J5 from the profile's "forget password" row: the mailed code sets a new password in the cloud and on the phone. */
    @Test
    public void resetAForgottenPasswordByMailedCode() {
        signedIn();
        AppDatabase.reInit();
        UserRepository.reInit();
        UserRepository.getInstance().createOrUpdate(App.get().getCurrentUser()).blockingFirst(); // the phone's row
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // Rows are found by their visible text through click, not by view id.
        click(profile, profile.getString(R.string.dialog_action_forget_pwd));
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), opened.getComponent().getClassName());
        ForgetPwdActivity screen = Robolectric.buildActivity(ForgetPwdActivity.class, opened).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        type(screen, R.id.et_forget_password_email, EMAIL);
        tap(screen, R.id.btn_forget_password_1_reset);
        // Entering the mailed code starts ForgetPwdNewPwdActivity, whose intent is read next.
        type(screen, R.id.et_forget_password_3_code, TuyaCloudTestAccess.lastCodeMailedTo(EMAIL));

        Intent next = shadowOf(screen).getNextStartedActivity();
        ForgetPwdNewPwdActivity newPwd = Robolectric.buildActivity(ForgetPwdNewPwdActivity.class, next).setup().get();
        type(newPwd, R.id.et_new_password_password, "secret2");
        type(newPwd, R.id.et_new_password_confirm_password, "secret2");
        click(newPwd, newPwd.getString(R.string.acct_set_new_password));

        // The new-password screen finishing is the sign that the change is done.
        until(newPwd::isFinishing);
        assertEquals(newPwd.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // A one-slot array lets the anonymous callback hand its result out. onError stores the
        // error text, so a failed sign-in shows up in the assertion.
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
        // The password row on the phone changes as well as the cloud account.
        assertEquals("secret2", UserRepository.getInstance().getByEmail(EMAIL).blockingFirst().getPassword());
    }

    /** J6 nickname, then J1: the next starts from the launcher still find the account and open Home. */
    @Test
    public void changeTheNickname() {
        signedIn();
        AppDatabase.reInit();
        UserRepository.reInit();
        App.get().setCurrentUser(UserRepository.getInstance().createOrUpdate(App.get().getCurrentUser()).blockingFirst());
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        click(screen, screen.getString(R.string.edit_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEt)).setText("Kitchen Boss");
        dialog.findViewById(R.id.okTv).performClick();

        // The profile field updates once the nickname is saved, and the same name must then be on
        // the SDK's user.
        until(() -> "Kitchen Boss".equals(text(screen, R.id.userEt)));
        assertEquals("Kitchen Boss", TuyaHomeSdk.getUserInstance().getUser().getNickName());

        // the account's off-line network on this phone, and what its sign-in left for the next start
        PlaceEntity place = new PlaceEntity();
        place.setUid(App.get().getCurrentUser().getUid());
        place.setPassphrase("home-pass");
        place.setIsCurrentNetwork(true);
        place.setOffLineMode(true);
        PlaceRepository.getInstance().insertSync(place);
        SpUtils.put("isVerification", true);
        SpUtils.put("lastLoginUserName", EMAIL);
        // The Home expectation in the loop below rests on these permission grants and on location
        // mode being on.
        shadowOf(App.get()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putInt(App.get().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_ON);
        // Two starts in a row, so the account must still be found on the second launch and not
        // only on the first.
        for (int start = 1; start <= 2; start++) {
            App.get().setCurrentUser(null); // a new process
            App.get().setCurrentPlace(null);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Polls until the splash screen has started something, and only then checks what it
            // was.
            until(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        signedIn();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        click(screen, screen.getString(R.string.edit_name));
        // OK is clicked with the name field left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The cloud nickname stays empty and the field still shows the email. Nothing was saved.
        assertEquals("", TuyaHomeSdk.getUserInstance().getUser().getNickName());
        assertEquals(EMAIL, text(screen, R.id.userEt));
    }

    @Test
    public void signOutEndsTheSessionAndOpensLogin() {
        signedIn();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Signing out clears App's user and the SDK's user, both checked below.
        screen.findViewById(R.id.signOutTv).performClick();

        until(() -> App.get().getCurrentUser() == null);
        assertNull(TuyaHomeSdk.getUserInstance().getUser());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * J4 with the countdown and resend: an account that predates the cloud sends its code (a
     * malformed address gets none), waits out the 60 s, resends, and the new code puts it in the
     * cloud with its local password.
     */
    @Test
    public void verifyALocalAccountAfterResendingTheCode() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            // No recovery question or answer. This account can be verified only by mailed code.
            localAccount(null, null);
            // The screen is opened with the account's address and country code 1 as extras.
            Intent opened = new Intent().putExtra("srcEmail", EMAIL).putExtra("countryCode", "1");
            VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, opened).setup().get();
            type(screen, R.id.et_verification_1_email, "new.user.example.org");
            click(screen, screen.getString(R.string.acct_send_code));
            assertEquals(screen.getString(R.string.email_wrong), ShadowToast.getTextOfLatestToast());
            assertNull(TuyaCloudTestAccess.lastCodeMailedTo("new.user.example.org"));
            type(screen, R.id.et_verification_1_email, EMAIL);
            click(screen, screen.getString(R.string.acct_send_code));
            String first = TuyaCloudTestAccess.lastCodeMailedTo(EMAIL);
            assertNotNull(first);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.verification_2).getVisibility());
            View resend = screen.findViewById(R.id.tv_verification_resend_code);
            // At 58 s on the test clock the link is still hidden. One more second makes it show.
            clock.advanceTimeBy(58, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, resend.getVisibility());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, resend.getVisibility());

            resend.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The click resends the code and hides the link again for a new countdown.
            assertEquals(View.GONE, resend.getVisibility());
            // The code of the latest mail is used, which is the resent one.
            type(screen, R.id.et_verification_2_code, TuyaCloudTestAccess.lastCodeMailedTo(EMAIL));

            // Verification creates the cloud account first and then App's current user. Each is
            // awaited in turn.
            until(() -> TuyaHomeSdk.getUserInstance().getUser() != null);
            assertEquals(EMAIL, TuyaHomeSdk.getUserInstance().getUser().getEmail());
            until(() -> App.get().getCurrentUser() != null);
            assertEquals(EMAIL, App.get().getCurrentUser().getEmail());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /** J5 by recovery question: a local account without a cloud account answers its question. */
    @Test
    public void resetALocalPasswordByTheRecoveryQuestion() {
        // A local account with a recovery question and answer, which the forgot-password screen
        // offers because the cloud has no such account.
        localAccount("What city were you born in?", "Perth");
        ForgetPwdActivity screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        until(() -> text(screen, R.id.tv_country_name).length() > 0);
        type(screen, R.id.et_forget_password_email, EMAIL);
        tap(screen, R.id.btn_forget_password_1_reset);
        // The local recovery page appears asynchronously after the lookup.
        until(() -> screen.findViewById(R.id.forget_password_local_2).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.rl_local_answer).performClick();
        ListView questions = shadowOf(App.get()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_country_pick);
        // Builds the list's row at position 1 and clicks it, picking the second question offered.
        // The popup reuses the lv_country_pick and tv_country ids.
        questions.getAdapter().getView(1, null, questions).findViewById(R.id.tv_country).performClick();
        // A wrong answer shows an error dialog and starts no screen.
        type(screen, R.id.et_forget_password_local_answer, "Sydney");
        tap(screen, R.id.btn_forget_password_2_next);
        assertEquals(screen.getString(R.string.user_or_answer_error), dialogTitle());
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.et_forget_password_local_answer, "Perth");
        tap(screen, R.id.btn_forget_password_2_next);
        Intent next = shadowOf(screen).getNextStartedActivity();
        ForgetPwdNewPwdActivity newPwd = Robolectric.buildActivity(ForgetPwdNewPwdActivity.class, next).setup().get();
        type(newPwd, R.id.et_new_password_password, "secret3");
        type(newPwd, R.id.et_new_password_confirm_password, "secret3");
        click(newPwd, newPwd.getString(R.string.acct_set_new_password));

        until(newPwd::isFinishing);
        assertEquals("secret3", UserRepository.getInstance().getByEmail(EMAIL).blockingFirst().getPassword());
    }

    /** J6 avatar: a stock picture, then a camera photo, becomes the account's picture in the cloud. */
    @Test
    public void avatarFromTheStockPictureThenTheCamera() throws Exception {
        // A current place with a passphrase, mounted external storage and camera and storage
        // permissions are set up before the profile opens.
        signedIn();
        PlaceEntity place = new PlaceEntity();
        place.setPassphrase("home-pass");
        App.get().setCurrentPlace(place);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        screen.findViewById(R.id.userIv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvStock).performClick();
        until(() -> TuyaHomeSdk.getUserInstance().getUser().getHeadPic() != null);
        // A stock picture is stored as a file: URI on the app's user.
        assertTrue(App.get().getCurrentUser().getImg().startsWith("file:"));
        // Cleared so that the next wait can only end with the camera photo's picture.
        TuyaHomeSdk.getUserInstance().getUser().setHeadPic(null);

        screen.findViewById(R.id.userIv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tkcamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its photo where it was told
        File photo = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "img_user_0.png");
        // A 40 by 30 image with one pixel set. ImageIO.write returns false if no PNG writer
        // exists, which would fail here.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff0000);
        assertTrue(ImageIO.write(image, "png", photo));
        // The result has no data intent, so the screen must read the photo from the file it named.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);

        until(() -> TuyaHomeSdk.getUserInstance().getUser().getHeadPic() != null);
        // The cloud picture must be this file's URI.
        assertEquals(photo.toURI().toString(), TuyaHomeSdk.getUserInstance().getUser().getHeadPic());
    }

    /** J6 avatar from the album: the picked picture's file becomes the account's picture. */
    @Test
    public void avatarFromTheAlbum() throws Exception {
        signedIn();
        PlaceEntity place = new PlaceEntity();
        App.get().setCurrentPlace(place);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        screen.findViewById(R.id.userIv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tkphoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album is opened with an ACTION_PICK intent. Its result is delivered by hand below.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Set before the provider is created. query answers every request with this file.
        MediaStoreStandIn.picture = new File(screen.getExternalFilesDir(null), "holiday.png");
        assertTrue(ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", MediaStoreStandIn.picture));
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        until(() -> TuyaHomeSdk.getUserInstance().getUser().getHeadPic() != null);
        assertEquals(MediaStoreStandIn.picture.toURI().toString(), TuyaHomeSdk.getUserInstance().getUser().getHeadPic());
    }

    /** Stands in for the phone's media store: every picture it is asked for is the one file set here. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the DATA column holding the file's path, whatever the URI, projection
            // or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported. insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** J6 language: the picker offers the other language, and picking it shows it as the choice. */
    @Test
    public void pickTheOtherLanguage() {
        signedIn();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        tap(screen, R.id.languageContentTv);
        // The popup's content view is itself a single TextView holding the one other language.
        TextView offered = (TextView) shadowOf(App.get()).getLatestPopupWindow().getContentView();
        assertEquals(screen.getString(R.string.chinese_simple), offered.getText().toString());
        offered.performClick();
        assertEquals(screen.getString(R.string.chinese_simple), text(screen, R.id.languageContentTv));
    }

    /** J8: the current home removed in the cloud is told on the open screen, whose button opens the network list. */
    @Test
    public void removedFromTheHomeIsToldAndLeadsToTheNetworkList() {
        signedIn();
        // The created home is stored in NortazoManager's static fields, which the dismissHome call
        // below reads through homeID.
        TuyaHomeSdk.getHomeManagerInstance().createHome("Home", 0, 0, "", new ArrayList<>(), new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean home) {
                NortazoManager.homeBean = home;
                NortazoManager.homeID = home.getHomeId();
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        // Idles so the creation callback runs before the place and HomeActivity are set up.
        shadowOf(Looper.getMainLooper()).idle();
        PlaceEntity place = new PlaceEntity();
        place.setName("Home");
        place.setPassphrase("home-pass");
        place.setIsCurrentNetwork(true);
        App.get().setCurrentPlace(place);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets HomeActivity finish its setup before the home is removed.
        shadowOf(Looper.getMainLooper()).idle();

        // the home goes from the cloud (its owner removes it on another phone)
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).dismissHome(new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(error);
            }
        });
        // Delivers the removal, after which HomeActivity is expected to show the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_title_you_be_kicked),
                ((TextView) told.findViewById(R.id.tvAdminTitle)).getText().toString());
        // The dialog's close button starts the network list screen.
        told.findViewById(R.id.btn_admin_can_do_close).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NetWorkListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** An account kept only in the app's database (made before the cloud), none in the cloud. */
    private static void localAccount(String question, String answer) {
        // Clearing the cloud first means this user exists only in the database.
        TuyaCloudTestAccess.reset();
        AppDatabase.reInit();
        UserRepository.reInit();
        UserEntity user = new UserEntity();
        user.setName(EMAIL);
        user.setEmail(EMAIL);
        user.setPassword("secret1");
        user.setQuestion(question);
        user.setAnswer(answer);
        // createOrUpdate stores the row. blockingFirst waits until the write has emitted.
        UserRepository.getInstance().createOrUpdate(user).blockingFirst();
    }

    /** An account registered in the cloud with its mailed code, signed in, and the app's user. */
    public static void signedIn() {
        TuyaCloudTestAccess.reset();
        // Callbacks are left empty. The looper is idled after each call, so the mailed code exists
        // before registering and the account exists before the next step.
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
        // App's user is a new entity with no stored row and no uid from the database. Tests that
        // need one store it themselves.
        App.get().setCurrentUser(user);
    }

    private static void click(Activity screen, String buttonText) {
        // HomeActivityTest.findButton searches the window's decor view for a view with this text.
        HomeActivityTest.findButton(screen.getWindow().getDecorView(), buttonText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the screen, which must be showing. */
    private static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Fails if the view is hidden, so a tap also checks visibility.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        // Idles after setText so whatever the text change posts (page changes, code checks) has
        // run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown. Otherwise the text of its nameTv, which these
        // dialogs use as their title.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.nameTv)).getText().toString();
    }

    private static void until(BooleanSupplier shown) {
        // Polls for up to 60 s by nanoTime, idling the main looper and sleeping 20 ms each pass.
        // The final assertion fails the test if the condition never held.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !shown.getAsBoolean(); ) {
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
