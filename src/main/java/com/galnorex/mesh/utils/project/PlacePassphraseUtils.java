/*
 * Returns a random four-digit string: nextInt(9000) plus 1000 spans 1000 to 9999.
 */
package com.galnorex.mesh.utils.project;

import java.security.SecureRandom;

public class PlacePassphraseUtils {

    public static String create() {
        int randomNumber = new SecureRandom().nextInt(9000) + 1000;
        return "" + randomNumber;
    }
}
