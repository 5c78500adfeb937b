/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.CloudStore.Account;
import com.tuya.smart.home.sdk.CloudStore.CloudException;
import com.tuya.smart.sdk.api.IResultCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Accounts by e-mail: verification codes, register, log in, reset password, nickname, avatar,
 * log out. The signed-in user is the session every other manager works for.
 */
public final class TuyaUser {

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaUser() {
    }

    /** The signed-in user, or null. */
    public User getUser() {
        synchronized (store) {
            return store.session;
        }
    }

    /** Mails a registration code; refused with IS_EXISTS when the account is already registered. */
    public void getRegisterEmailValidateCode(String countryCode, String email, IResultCallback callback) {
        CloudStore.call(callback, () -> {
            if (store.accounts.containsKey(CloudStore.key(email))) {
                throw new CloudException(CloudStore.E_EXISTS, CloudStore.M_EXISTS);
            }
            mail(CloudStore.CODE_REGISTER, email);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** Mails a password-reset code; refused when the account is not registered. */
    public void getEmailValidateCode(String countryCode, String email, IValidateCallback callback) {
        CloudStore.call(callback, () -> {
            account(email);
            mail(CloudStore.CODE_RESET, email);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** Checks a mailed code without using it up; type 1 is registration, 3 is password reset. */
    public void checkCodeWithUserName(String userName, String region, String countryCode, String code, int type,
                                      IResultCallback callback) {
        CloudStore.call(callback, () -> {
            checkCode(type, userName, code, false);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** Registers the account with the mailed code and signs it in. */
    public void registerAccountWithEmail(String countryCode, String email, String password, String code,
                                         IRegisterCallback callback) {
        CloudStore.call(callback, () -> {
            if (store.accounts.containsKey(CloudStore.key(email))) {
                throw new CloudException(CloudStore.E_EXISTS, CloudStore.M_EXISTS);
            }
            if (password == null || password.isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Password is empty");
            }
            checkCode(CloudStore.CODE_REGISTER, email, code, true);
            User user = new User();
            user.setUid("u" + store.newId());
            user.setUsername(email.trim());
            user.setEmail(email.trim());
            user.setPhoneCode(countryCode);
            user.setNickName("");
            user.setSid(store.newToken());
            store.accounts.put(CloudStore.key(email), new Account(user, hash(password), countryCode));
            store.session = user;
            return user;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    /** Signs in; an unknown account or a wrong password is refused with the cloud's code and message. */
    public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
        CloudStore.call(callback, () -> {
            Account account = account(email);
            if (password == null || !account.password.equals(hash(password))) {
                throw new CloudException(CloudStore.E_PASSWORD, CloudStore.M_PASSWORD);
            }
            account.user.setSid(store.newToken());
            store.session = account.user;
            return account.user;
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }

    /** Sets a new password with the mailed reset code. */
    public void resetEmailPassword(String countryCode, String email, String code, String newPassword,
                                   IResetPasswordCallback callback) {
        CloudStore.call(callback, () -> {
            Account account = account(email);
            if (newPassword == null || newPassword.isEmpty()) {
                throw new CloudException(CloudStore.E_PARAM, "Password is empty");
            }
            checkCode(CloudStore.CODE_RESET, email, code, true);
            account.password = hash(newPassword);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void updateNickName(String nickName, IReNickNameCallback callback) {
        CloudStore.call(callback, () -> {
            store.requireSession().setNickName(nickName);
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    /** Refreshes the signed-in user from the cloud; fails when nobody is signed in. */
    public void updateUserInfo(IResultCallback callback) {
        CloudStore.call(callback, () -> store.requireSession(), r -> callback.onSuccess(),
                (c, m) -> callback.onError(c, m));
    }

    /** Keeps the picture as the user's headPic (a file: URI, since this cloud has no file server). */
    public void uploadUserAvatar(File file, IBooleanCallback callback) {
        CloudStore.call(callback, () -> {
            User user = store.requireSession();
            if (file == null || !file.isFile() || !file.canRead()) {
                throw new CloudException(CloudStore.E_PARAM, "The picture cannot be read");
            }
            user.setHeadPic(file.toURI().toString());
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    public void logout(ILogoutCallback callback) {
        CloudStore.call(callback, () -> {
            store.requireSession();
            store.session = null;
            return null;
        }, r -> callback.onSuccess(), (c, m) -> callback.onError(c, m));
    }

    private Account account(String email) throws CloudException {
        Account account = store.accounts.get(CloudStore.key(email));
        if (account == null) {
            throw new CloudException(CloudStore.E_NO_USER, CloudStore.M_NO_USER);
        }
        return account;
    }

    private void mail(int type, String email) {
        String code = store.newCode();
        store.codes.put(type + ":" + CloudStore.key(email), code);
        store.outbox.put(CloudStore.key(email), code);
    }

    private void checkCode(int type, String email, String code, boolean useUp) throws CloudException {
        String k = type + ":" + CloudStore.key(email);
        String sent = store.codes.get(k);
        if (sent == null || !sent.equals(code)) {
            throw new CloudException(CloudStore.E_CODE, CloudStore.M_CODE);
        }
        if (useUp) {
            store.codes.remove(k);
        }
    }

    private static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
