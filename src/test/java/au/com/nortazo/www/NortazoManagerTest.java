/*
 * Drives the account and home calls of NortazoManager against a test cloud that setUp resets
 * before each test. One test registers with a mailed code, logs in, creates a home and reads it
 * back both from the home list and by its id. The other checks that a wrong password is refused
 * with a message. Callbacks are delivered on the main looper, so every step calls answer before
 * asserting on what its callback stored.
 */
package au.com.nortazo.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import au.com.nortazo.www.base.NortazoCode;
import au.com.nortazo.www.user.usercallback.UserCallBack;

import com.tuya.smart.home.sdk.TuyaCloudTestAccess;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The account and home jobs through the app's own wrapper NortazoManager, answered by the
 * in-memory cloud stand-in (stubs/tuya). Cloud answers arrive on the main looper, so each step
 * idles it before reading the result.
 */
@RunWith(RobolectricTestRunner.class)
public class NortazoManagerTest {

    private static final String EMAIL = "owner@example.com";
    private static final String PASSWORD = "Secret-123";
    private static final String COUNTRY = "61";

    private NortazoManager manager;

    @Before
    public void setUp() {
        // Clears the test cloud's state from earlier tests; the manager itself comes from
        // getInstance and may be the same object across tests.
        TuyaCloudTestAccess.reset();
        manager = NortazoManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registerLogInCreateHomeAndReadItBack() {
        register();

        // Anonymous callbacks cannot assign local variables, so they write into this mutable
        // holder. Its fields stay null if the callback never ran, which the assertion then
        // reports.
        Result login = new Result();
        manager.userLogin(COUNTRY, EMAIL, PASSWORD, new UserCallBack() {
            @Override
            public void didUserLogin(NortazoCode code, String message) {
                login.set(code, message);
            }
        });
        answer();
        assertEquals(NortazoCode.NORTAZO_LOGIN_SUCCESS, login.code);

        // The list's size shows how many times onSuccess ran, and onError fails the test at once
        // by throwing.
        List<HomeBean> created = new ArrayList<>();
        manager.createNewHome("Beach House", new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                created.add(bean);
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError("createNewHome failed: " + code + " " + error);
            }
        });
        answer();
        assertEquals(1, created.size());
        // The id assigned on creation is kept so the list and the by-id query can be checked
        // against the same home.
        long homeId = created.get(0).getHomeId();
        assertEquals("Beach House", created.get(0).getName());

        List<HomeBean> listed = new ArrayList<>();
        manager.queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                listed.addAll(homeBeans);
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError("queryHomeList failed: " + code + " " + error);
            }
        });
        answer();
        // Exactly one home is expected, since setUp reset the cloud before this test.
        assertEquals(1, listed.size());
        assertEquals(homeId, listed.get(0).getHomeId());
        assertEquals("Beach House", listed.get(0).getName());

        List<HomeBean> detail = new ArrayList<>();
        manager.queryHomeListByHomeID(homeId, new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                detail.add(bean);
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError("queryHomeListByHomeID failed: " + code + " " + error);
            }
        });
        answer();
        assertEquals(1, detail.size());
        assertEquals("Beach House", detail.get(0).getName());
    }

    @Test
    public void logInWithWrongPasswordFails() {
        register();

        Result login = new Result();
        manager.userLogin(COUNTRY, EMAIL, "not-the-password", new UserCallBack() {
            @Override
            public void didUserLogin(NortazoCode code, String message) {
                login.set(code, message);
            }
        });
        answer();
        // A refused login arrives through the callback as LOGIN_FAIL rather than as an exception,
        // and it must also carry a non-empty message.
        assertEquals(NortazoCode.NORTAZO_LOGIN_FAIL, login.code);
        assertNotNull(login.message);
        assertFalse(login.message.isEmpty());
    }

    /** Asks for a code, reads the mail the stand-in sent, and registers with it. */
    private void register() {
        Result validate = new Result();
        manager.getValidateCode(COUNTRY, EMAIL, new UserCallBack() {
            @Override
            public void didValidateUser(NortazoCode code, String message) {
                validate.set(code, message);
            }
        });
        answer();
        assertEquals(NortazoCode.NORTAZO_VALIDATECODE_SUCCESS, validate.code);
        // The code comes from what the test cloud recorded as mailed to EMAIL; registration cannot
        // succeed without it, and it must be six digits.
        String code = TuyaCloudTestAccess.lastCodeMailedTo(EMAIL);
        assertNotNull(code);
        assertTrue(code.matches("\\d{6}"));

        Result registered = new Result();
        manager.userRegister(COUNTRY, EMAIL, PASSWORD, code, new UserCallBack() {
            @Override
            public void didRegisterUser(NortazoCode code, String message) {
                registered.set(code, message);
            }
        });
        answer();
        // The register callback's message is the assertion message, so a failed registration shows
        // the reason the cloud gave.
        assertEquals(registered.message, NortazoCode.NORTAZO_REGISTER_SUCCESS, registered.code);
    }

    private static void answer() {
        // Runs everything posted to the main looper so far, including the callbacks queued by
        // cloud answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds the code and message from the last UserCallBack call; set replaces both.
     */
    private static final class Result {
        NortazoCode code;
        String message;

        void set(NortazoCode code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
