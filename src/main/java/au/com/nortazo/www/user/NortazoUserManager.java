package au.com.nortazo.www.user;

import au.com.nortazo.www.base.NortazoCode;
import au.com.nortazo.www.user.usercallback.UserCallBack;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

/**
 * Account calls by e-mail over the cloud SDK's user API. Each result is reported as a NortazoCode
 * with the cloud's message unchanged (callers compare the texts); a success carries "".
 * Callbacks arrive on the main thread.
 */
public class NortazoUserManager {

    private static final NortazoUserManager mInstance = new NortazoUserManager();

    public static NortazoUserManager getInstance() {
        return mInstance;
    }

    /**
     * Asks for a registration code sent to the account's e-mail. Fails with the cloud's message when
     * the account already exists.
     */
    public void getValidateCode(String countryCode, String account, UserCallBack callBack) {
        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(countryCode, account, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                callBack.didValidateUser(NortazoCode.NORTAZO_VALIDATECODE_FAIL, text(error));
            }

            @Override
            public void onSuccess() {
                callBack.didValidateUser(NortazoCode.NORTAZO_VALIDATECODE_SUCCESS, "");
            }
        });
    }

    /**
     * Asks for a password-reset code sent to the account's e-mail. Fails with the cloud's message
     * when the account does not exist.
     */
    public void getValidateCodeOnEmail(String countryCode, String account, UserCallBack callBack) {
        TuyaHomeSdk.getUserInstance().getEmailValidateCode(countryCode, account, new IValidateCallback() {
            @Override
            public void onSuccess() {
                callBack.didValidateUser(NortazoCode.NORTAZO_VALIDATECODE_SUCCESS, "");
            }

            @Override
            public void onError(String code, String error) {
                callBack.didValidateUser(NortazoCode.NORTAZO_VALIDATECODE_FAIL, text(error));
            }
        });
    }

    public void userLogin(String countryCode, String account, String password, UserCallBack callBack) {
        TuyaHomeSdk.getUserInstance().loginWithEmail(countryCode, account, password, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                callBack.didUserLogin(NortazoCode.NORTAZO_LOGIN_SUCCESS, "");
            }

            @Override
            public void onError(String code, String error) {
                callBack.didUserLogin(NortazoCode.NORTAZO_LOGIN_FAIL, text(error));
            }
        });
    }

    public void userRegister(String countryCode, String account, String password, String code, UserCallBack callBack) {
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail(countryCode, account, password, code, new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
                callBack.didRegisterUser(NortazoCode.NORTAZO_REGISTER_SUCCESS, "");
            }

            @Override
            public void onError(String errorCode, String error) {
                callBack.didRegisterUser(NortazoCode.NORTAZO_REGISTER_FAIL, text(error));
            }
        });
    }

    /** Sets a new password with the reset code; countryCode may be "" or null. */
    public void resetPassword(String countryCode, String email, String code, String newPassword, UserCallBack callBack) {
        TuyaHomeSdk.getUserInstance().resetEmailPassword(countryCode == null ? "" : countryCode, email, code, newPassword,
                new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        callBack.didChangeUserPassword(NortazoCode.NORTAZO_CHANGEPASSWORD_SUCCESS, "");
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        callBack.didChangeUserPassword(NortazoCode.NORTAZO_CHANGEPASSWORD_FAIL, text(error));
                    }
                });
    }

    /** Changes the signed-in user's nickname; the SDK's callback is passed straight through. */
    public void editUserName(String name, IReNickNameCallback callback) {
        TuyaHomeSdk.getUserInstance().updateNickName(name, callback);
    }

    private static String text(String message) {
        return message == null ? "" : message;
    }
}
