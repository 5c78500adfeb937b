package com.galnorex.ble;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the dup2 system call behind android.system.Os.dup2 (libcore.io.Linux), which
 * Robolectric leaves a no-op. The gif decoder's Java side puts an asset's descriptor onto one its
 * native library made with Os.dup2; this does that dup2 for real through the JDK's own
 * (sun.nio.ch.FileDispatcherImpl.dup0, opened to the tests by the pom's argLine). Robolectric's
 * other Linux calls stay as ShadowLinux has them.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false, minSdk = 26)
public class LinuxDup2Shadow extends ShadowLinux {

    @Implementation
    protected FileDescriptor dup2(FileDescriptor oldFd, int newFd) throws ErrnoException {
        try {
            Method dup = Class.forName("sun.nio.ch.FileDispatcherImpl")
                    .getDeclaredMethod("dup0", FileDescriptor.class, FileDescriptor.class);
            dup.setAccessible(true);
            Field fd = FileDescriptor.class.getDeclaredField("fd");
            fd.setAccessible(true);
            FileDescriptor target = new FileDescriptor();
            fd.setInt(target, newFd);
            dup.invoke(null, oldFd, target);
            return target;
        } catch (ReflectiveOperationException e) {
            throw new ErrnoException("dup2", OsConstants.EBADF, e);
        }
    }
}
