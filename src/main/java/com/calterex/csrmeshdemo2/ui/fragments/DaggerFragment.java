/*
 * Base fragment that runs dependency injection in onCreate. It calls App.get with the host
 * activity, then passes the app component to the subclass's initializeInjector, so injected fields
 * are set before onCreateView and later callbacks run.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;

public abstract class DaggerFragment extends Fragment {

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
