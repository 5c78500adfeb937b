/*
 * Same injection step as DaggerFragment, but for the platform PreferenceFragment. onCreate calls
 * App.get with the host activity and then hands the app component to the subclass's
 * initializeInjector, so fields are injected before later lifecycle callbacks use them.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;

public abstract class DaggerPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.get(getActivity());
        initializeInjector(App.getAppComponent());
    }

    /**
     * Needs to be implemented on each fragment
     * @param appComponent
     */
    protected abstract void initializeInjector(AppComponent appComponent);
}
