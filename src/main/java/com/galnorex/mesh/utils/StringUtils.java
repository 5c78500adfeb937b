package com.galnorex.mesh.utils;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * String helpers used across the app.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    private static final String[] ENCODINGS = {"GB2312", "ISO-8859-1", "UTF-8", "GBK"};

    /**
     * True for null, "" and text of blanks only (a blank name counts as no name).
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().isEmpty();
    }

    /**
     * Null becomes "", any other string is trimmed of surrounding blanks and NUL padding (names read
     * from devices arrive padded with zero bytes).
     */
    public static String clearNull(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\u0000", "").trim();
    }

    /**
     * True when the text looks like an e-mail address (name@domain.tld).
     */
    public static boolean emailFormat(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * Name of the first charset under which the text survives a round trip unchanged, or "" when
     * none does.
     */
    public static String getEncoding(String str) {
        if (str == null) {
            return "";
        }
        for (String encode : ENCODINGS) {
            try {
                if (Charset.isSupported(encode) && str.equals(new String(str.getBytes(encode), encode))) {
                    return encode;
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }
}
