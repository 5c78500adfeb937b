package com.galnorex.mesh.base;

/**
 * First screen of a tab container's stack (the list a tab opens on, or a screen started straight
 * from it). It is a NestLazyFragment whose visibility follows the container's: it is invisible
 * while its tab is hidden and becomes visible again when the tab is shown.
 */
public abstract class FirstLevelNestLazyFragment extends NestLazyFragment {

    /**
     * True while this screen is the first screen of its tab; a subclass opened above it (an
     * add-to or group add/remove list) sets it false.
     */
    protected boolean isFirstLevelFragment = true;
}
