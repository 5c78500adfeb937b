/*
 * Runs the app's launcher activity under Robolectric and follows the activities it starts, at most
 * five hops, then prints the class it reached and the non-empty texts of its visible views. The
 * launcher is found by resolving a MAIN/LAUNCHER intent for the app's own package. If that class
 * is not on the classpath, the run prints a note and ends without failing. Every permission the
 * package requests is granted before the first activity is built, so permission checks pass.
 */
package com.galnorex.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, follows
 * the screens it opens and prints the one it reaches with its visible texts. Not one of the tests
 * (surefire does not pick the name up); run it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Takes the first match; an empty result would throw IndexOutOfBoundsException here.
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("START: launcher " + name + " is not in the build yet (excluded-sources.txt)");
            return;
        }
        // the user accepts the permission prompts: grant what the manifest asks for
        String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Each hop waits up to 100 rounds, idling the main looper and sleeping 20 ms each time,
        // about two seconds, for the current activity to start another; if none appears, the walk
        // stops at the current activity.
        for (int hops = 0; hops < 5; hops++) {
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                // Started intents without a component are drained, so only an intent naming a
                // concrete activity counts as the next hop.
                while (next != null && next.getComponent() == null) {
                    next = shadowOf(activity).getNextStartedActivity(); // a permission prompt
                }
                Thread.sleep(20);
            }
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("START: reached " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Recurses depth-first; an invisible view is skipped together with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
