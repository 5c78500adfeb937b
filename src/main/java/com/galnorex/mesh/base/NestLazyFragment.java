package com.galnorex.mesh.base;

/**
 * Screen nested in a tab container. Its data is loaded lazily: onLazyInitView runs the first time
 * the screen is visible to the user; onUserVisible / onUserInvisible follow every later change
 * (returning to it from a screen above, switching tabs, pausing the activity), so a subclass can
 * reload what other screens may have changed.
 */
public abstract class NestLazyFragment extends BaseImmersionFragment {

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        onUserVisible();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        onUserInvisible();
    }

    /** The screen is shown to the user (again). */
    protected void onUserVisible() {
    }

    /** The screen is no longer shown to the user. */
    protected void onUserInvisible() {
    }
}
