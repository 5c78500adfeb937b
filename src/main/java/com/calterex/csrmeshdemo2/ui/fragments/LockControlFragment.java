/*
 * Builds a two-button page that sends power states to one group id through PowerModel.setState:
 * the lock button sends OFF, the unlock button sends ON. The group id is set by the factory and
 * also copied into the arguments bundle. onCreateView reads it back from there, so a fragment the
 * framework rebuilds with the no-argument constructor gets its id again.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerLockControlFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.LockControlFragmentModule;
import com.calterex.ixteno.PowerState;

/**
 * Lock page of an area: a lock in the mesh is an on/off actuator, so "lock" switches the area's
 * group off and "unlock" switches it on (PowerModel, unacknowledged as group commands are).
 */
public class LockControlFragment extends DaggerFragment {

    private static final String ARG_GROUP_ID = "group_id";

    private int mGroupId;

    public static LockControlFragment newInstance(int groupId, Context context) {
        LockControlFragment fragment = new LockControlFragment();
        fragment.mGroupId = groupId;
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // getInt falls back to the current field value when the key is missing, so a fragment
            // built without arguments keeps whatever mGroupId already holds.
            mGroupId = getArguments().getInt(ARG_GROUP_ID, mGroupId);
        }
        View view = inflater.inflate(R.layout.fragment_lock_control, container, false);
        view.findViewById(R.id.lock_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons pass false as the third argument, so lock and unlock differ only in
                // the state sent.
                PowerModel.setState(mGroupId, PowerState.OFF, false);
            }
        });
        view.findViewById(R.id.unlock_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerModel.setState(mGroupId, PowerState.ON, false);
            }
        });
        return view;
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds this fragment's Dagger component from the app component and a module that holds
        // this fragment, then injects it. This class itself declares no @Inject fields.
        DaggerLockControlFragmentComponent.builder()
                .appComponent(appComponent)
                .lockControlFragmentModule(new LockControlFragmentModule(this))
                .build()
                .inject(this);
    }
}
