package au.com.nortazo.www.user.usercallback;

import au.com.nortazo.www.base.NortazoCode;

/**
 * Results of the account calls of NortazoUserManager. Every method is empty, so a subclass
 * overrides only the event it waits for; the message is the cloud's text, never null.
 */
public class UserCallBack {

    public void didValidateUser(NortazoCode code, String message) {
    }

    public void didRegisterUser(NortazoCode code, String message) {
    }

    public void didUserLogin(NortazoCode code, String message) {
    }

    public void didChangeUserPassword(NortazoCode code, String message) {
    }
}
