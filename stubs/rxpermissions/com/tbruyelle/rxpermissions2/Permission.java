// Stand-in for com.tbruyelle.rxpermissions2.Permission (RxPermissions, not served).
package com.tbruyelle.rxpermissions2;

/** The outcome of one requested permission. */
public class Permission {
    public final String name;
    public final boolean granted;
    /** True when denied and Android would still show its prompt next time (not "never ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
