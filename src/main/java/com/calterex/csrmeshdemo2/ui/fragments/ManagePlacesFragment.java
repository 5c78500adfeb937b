/*
 * Lists the stored places from DBManager in a RecyclerView and opens DetailPlaceActivity from the
 * list or the add button. onAttach requires a MainActivity host and tells it which drawer section
 * is showing. onCreateView wires the list, the empty view and the add button. onResume loads or
 * reloads the places, so changes made in DetailPlaceActivity appear on return. The adapter calls
 * back through PlacesInterface to open a place or to toggle the empty view. mDBManager is filled
 * through initializeInjector and is first read in onResume.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerManagePlacesFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.ManagePlacesFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailPlaceActivity;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.adapters.PlaceHolderAdapter;
import com.calterex.csrmeshdemo2.ui.interfaces.PlacesInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

/**
 * The places stored on this phone (PlaceHolderAdapter): tapping a place makes it the one in use,
 * its settings button opens it in DetailPlaceActivity, the add button creates a new one.
 */
public class ManagePlacesFragment extends DaggerFragment implements PlacesInterface {

    @Inject
    DBManager mDBManager;

    /**
     * A weak reference, which does not by itself keep the activity reachable; it is only read
     * inside onAttach.
     */
    private WeakReference<MainActivity> mActivity;
    private RecyclerView mList;
    private View mEmptyView;
    private PlaceHolderAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a MainActivity fails this cast, and the exception is rethrown
            // with a message naming the context.
            mActivity = new WeakReference<>((MainActivity) context);
            mActivity.get().onSectionAttached(NavigationDrawerFragment.MANAGE_PLACES_FRAGMENT);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must be a MainActivity.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_places, container, false);
        mList = view.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        // 1 is LinearLayoutManager.VERTICAL, matching the vertical linear layout manager set
        // above.
        mList.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mEmptyView = view.findViewById(R.id.empty_view);
        view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No EXTRA_PLACE is added here, unlike in goToDetailPlaceActivity, so
                // DetailPlaceActivity starts without a place id.
                startActivity(new Intent(getActivity(), DetailPlaceActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume builds the adapter. Later resumes reload all places from the database
        // into the same adapter.
        if (mAdapter == null) {
            mAdapter = new PlaceHolderAdapter(getContext(), this, mDBManager.getAllPlacesList());
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.setData(mDBManager.getAllPlacesList());
            // The adapter can outlive the view. If onCreateView ran again and made a new
            // RecyclerView, the kept adapter is attached to it here.
            if (mList.getAdapter() != mAdapter) {
                mList.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void goToDetailPlaceActivity(int placeId) {
        Intent intent = new Intent(getActivity(), DetailPlaceActivity.class);
        intent.putExtra(DetailPlaceActivity.EXTRA_PLACE, placeId);
        startActivity(intent);
    }

    @Override
    public void showEmptyView(boolean showView) {
        // The view is null until onCreateView has run, so a call before then is ignored.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(showView ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerManagePlacesFragmentComponent.builder()
                .appComponent(appComponent)
                .managePlacesFragmentModule(new ManagePlacesFragmentModule(this))
                .build()
                .inject(this);
    }
}
