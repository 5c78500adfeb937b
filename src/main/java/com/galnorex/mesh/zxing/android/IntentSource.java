/*
 * An enum of four constants with no fields or methods.
 */
package com.galnorex.mesh.zxing.android;

public enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE,
}
