/*
 * Swaps the JCE provider registered as "SC" for a new spongycastle BouncyCastleProvider, but only
 * when the registered one is the BouncyCastleProvider class imported here, and can later put the
 * saved one back. switchProvider keeps the replaced provider in lastProvider. rollbackProvider
 * removes whatever is then named "SC" and reinserts the saved one, so the two calls work as a pair
 * on the shared singleton.
 */
package com.galnorex.mesh.managers.add.device;

import android.text.TextUtils;

import com.tuya.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.security.Security;

public class SCProviderCompat {

    private static final String TAG = "SCProviderCompat";
    private Provider lastProvider;

    private static final class InnerHolder {
        private static final SCProviderCompat instance = new SCProviderCompat();
    }

    private SCProviderCompat() {

    }

    public static SCProviderCompat getInstance() {
        return InnerHolder.instance;
    }

    // 将名为 "SC" 的 BouncyCastle 提供者替换为 spongycastle 提供者
    public void switchProvider() {
        for (Provider provider : Security.getProviders()) {
            if (TextUtils.equals(provider.getName(), "SC") && provider instanceof BouncyCastleProvider) {
                this.lastProvider = provider;
                break;
            }
        }
        if (this.lastProvider != null) {
            Security.removeProvider(this.lastProvider.getName());
            // Position 1 is the most preferred slot, so lookups that name no provider find this
            // one first.
            Security.insertProviderAt(new org.spongycastle.jce.provider.BouncyCastleProvider(), 1);
        }
    }

    public void rollbackProvider() {
        if (this.lastProvider == null) return;
        Security.removeProvider(this.lastProvider.getName());
        Security.insertProviderAt(this.lastProvider, 1);
        this.lastProvider = null;
    }
}
