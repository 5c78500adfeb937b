package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.activitys.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.IntFunction;

/**
 * Driving the control hub's screens as a user would: a Home tile opens ControlMainActivity on its
 * page; taps go to the views of the fragment on top.
 */
public final class HubScreens {

    private HubScreens() {
    }

    /** Home, then the tile with this tag (2 Group, 3 Scene, 4 Schedule, 5 Timer). */
    static ControlMainActivity openTile(int tag) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
        Intent opened = null;
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                opened = i;
            }
        }
        assertEquals(ControlMainActivity.class.getName(), opened.getComponent().getClassName());
        ControlMainActivity hub = Robolectric.buildActivity(ControlMainActivity.class, opened).setup().get();
        pause();
        return hub;
    }

    /** Lets the main looper and io threads run; the screens guard taps with the wall clock (800 ms). */
    static void pause() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(85);
        }
    }

    /** Taps the view of this id on the fragment on top. */
    static void click(ControlMainActivity hub, int id) throws Exception {
        View v = top(hub).getView().findViewById(id);
        assertNotNull(v);
        v.performClick();
        pause();
    }

    static String text(ControlMainActivity hub, int id) {
        return ((TextView) top(hub).getView().findViewById(id)).getText().toString();
    }

    /** The fragment the user sees: the last visible one, down the shown page's child stack. */
    static Fragment top(ControlMainActivity hub) {
        Fragment found = null;
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && !f.isHidden()) {
                found = deepest(f);
            }
        }
        return found;
    }

    private static Fragment deepest(Fragment f) {
        Fragment last = null;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            if (c.isVisible()) {
                last = c;
            }
        }
        return last == null ? f : deepest(last);
    }

    /** Drags a wheel until it shows this position, and lets go. */
    static void spin(WheelPicker wheel, int position) throws Exception {
        wheel.layout(0, 0, 200, 400);
        long t = SystemClock.uptimeMillis();
        int y = 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        int step = wheel.getCurrentItemPosition() < position ? -1 : 1;
        while (wheel.getCurrentItemPosition() != position) {
            y += step;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        assertEquals(position, wheel.getCurrentItemPosition());
        pause();
    }

    /** Gives a list room for all its rows, as a tall enough screen would. */
    public static void fullSize(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    /**
     * The mesh's part: each device, in turn, answers the command a manager logs under this tag
     * that it sent (its "onTimerRun" lines).
     */
    static void answerEach(String tag, int[] devices, IntFunction<MeshResponseEvent> answer) throws Exception {
        int[] answered = {0, 0};
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && answered[0] < devices.length; ) {
            int sent = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith("onTimerRun")) {
                    sent++;
                }
            }
            if (sent > answered[1]) {
                answered[1] = sent;
                App.bus.post(answer.apply(devices[answered[0]++]));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        pause();
        pause();
    }
}
