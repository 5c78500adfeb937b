package com.galnorex.mesh.base;

/**
 * First screen of a tab container's stack (the list a tab opens on, or a screen started straight
 * from it). It is a NestLazyFragment whose visibility follows the container's: it is invisible
 * while its tab is hidden and becomes visible again when the tab is shown.
 */
public abstract class FirstLevelNestLazyFragment extends NestLazyFragment {
}
