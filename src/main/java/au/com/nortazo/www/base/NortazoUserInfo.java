package au.com.nortazo.www.base;

/**
 * The account fields the app shows and edits (the cloud user's name, nickname, e-mail, country
 * code, picture and id).
 */
public class NortazoUserInfo {
    public String uid;
    public String username;
    public String nickName;
    public String email;
    public String phoneCode;
    public String headPic;
}
