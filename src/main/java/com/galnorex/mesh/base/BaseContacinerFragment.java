package com.galnorex.mesh.base;

/**
 * Tab container hosted by the main control screen. It owns a child stack whose root it loads in
 * onLazyInitView (the first time the tab is shown), and keeps its RxBus subscriptions through
 * addDispose until it is destroyed.
 */
public abstract class BaseContacinerFragment extends BaseImmersionFragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
        // BaseImmersionFragment clears subscriptions only when it set up an immersion bar; a
        // container never does, so its subscriptions are cleared here.
        unDispose();
    }
}
