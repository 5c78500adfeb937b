// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions, not served).
// Only isGranted(String) and requestEach(String...), over Android's real permission state.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

/**
 * Asks the activity's real permission state. A request goes through the activity's
 * ActivityResultRegistry, which calls ActivityCompat.requestPermissions and receives the answer
 * from the activity's onRequestPermissionsResult.
 */
public class RxPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        this.mActivity = activity;
    }

    /** True when the permission is granted now (always true below Android 6, where install grants all). */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits one Permission per name, in the order given, then completes. Names already granted are
     * answered at once; the rest are asked of the user together.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.requestEach requires at least one input permission");
        }
        return Observable.<Permission>create(emitter -> {
            final List<String> unrequested = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    unrequested.add(permission);
                }
            }
            if (unrequested.isEmpty()) {
                for (String permission : permissions) {
                    emitter.onNext(new Permission(permission, true, false));
                }
                emitter.onComplete();
                return;
            }
            Runnable ask = () -> request(unrequested.toArray(new String[0]), result -> {
                if (emitter.isDisposed()) {
                    return;
                }
                for (String permission : permissions) {
                    boolean granted;
                    if (result.containsKey(permission)) {
                        Boolean value = result.get(permission);
                        granted = value != null && value;
                    } else {
                        granted = isGranted(permission);
                    }
                    boolean rationale = !granted
                            && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
                    emitter.onNext(new Permission(permission, granted, rationale));
                }
                emitter.onComplete();
            });
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ask.run();
            } else {
                new Handler(Looper.getMainLooper()).post(ask);
            }
        });
    }

    private interface ResultCallback {
        void onResult(Map<String, Boolean> result);
    }

    private void request(String[] permissions, ResultCallback callback) {
        if (!(mActivity instanceof ComponentActivity)) {
            // No result channel without an ActivityResultRegistry: ask Android, and answer with
            // the state as it stands now.
            ActivityCompat.requestPermissions(mActivity, permissions, 0);
            callback.onResult(java.util.Collections.<String, Boolean>emptyMap());
            return;
        }
        ActivityResultRegistry registry = ((ComponentActivity) mActivity).getActivityResultRegistry();
        final String key = "rxpermissions#" + NEXT_KEY.getAndIncrement();
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = registry.register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    if (holder[0] != null) {
                        holder[0].unregister();
                    }
                    callback.onResult(result);
                });
        holder[0] = launcher;
        launcher.launch(permissions);
    }
}
