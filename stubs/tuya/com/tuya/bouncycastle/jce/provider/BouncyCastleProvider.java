/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.bouncycastle.jce.provider;

import java.security.Provider;

/** The SDK's own copy of the BouncyCastle provider; the app only tests a provider against this class. */
public final class BouncyCastleProvider extends Provider {
    public BouncyCastleProvider() {
        super("TY_BC", 1.0, "Stand-in of the SDK's BouncyCastle provider");
    }
}
