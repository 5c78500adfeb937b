/*
 * Hosts a tabbed pager of event pages for one category, plus a floating add button that expands
 * into three action buttons. onAttach stores the host MainActivity and reports the category.
 * onCreateView then uses that activity to load the four animations and build the pager adapter, so
 * the two calls must come in that order. The add button only toggles the menu. Each action button
 * starts the event wizard with its own type number and then collapses the menu, with mIsFabOpen
 * tracking whether the menu is expanded. Nothing is injected, since initializeInjector is empty.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.activities.WizardEventActivity;
import com.calterex.csrmeshdemo2.ui.adapters.EventsFragmentPagerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

public class EventsFragment extends DaggerFragment {

    // the fragment initialization parameters
    private static final String ARG_CATEGORY = "category";

    private WeakReference<MainActivity> mActivity;
    private FloatingActionButton mAddButton;
    private Animation mFab_open;
    private Animation mFab_close;
    private Animation mRotate_backward;
    private Animation mRotate_forward;
    private FloatingActionButton mActionButton1;
    private FloatingActionButton mActionButton2;
    private FloatingActionButton mActionButton3;
    /**
     * Starts false, and the three action buttons are clickable only while it is true.
     */
    private boolean mIsFabOpen = false;

    /**
     * The category is stored in the arguments so that onAttach and the pager adapter can both read
     * it.
     */
    public static EventsFragment newInstance(int category) {
        EventsFragment fragment = new EventsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a MainActivity fails the cast and is reported with a rethrown
            // ClassCastException carrying its own message.
            mActivity = new WeakReference<>((MainActivity) context);
            int category = getArguments().getInt(ARG_CATEGORY);
            mActivity.get().onSectionAttached(category);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        mAddButton = view.findViewById(R.id.add_button);
        mActionButton1 = view.findViewById(R.id.act_1);
        mActionButton2 = view.findViewById(R.id.act_2);
        mActionButton3 = view.findViewById(R.id.act_3);

        // One shared listener handles all four buttons and tells them apart by view id.
        mAddButton.setOnClickListener(onActionButtonListener);
        mActionButton1.setOnClickListener(onActionButtonListener);
        mActionButton2.setOnClickListener(onActionButtonListener);
        mActionButton3.setOnClickListener(onActionButtonListener);

        // The animations come from mActivity, which onAttach set before this method runs.
        mFab_open = AnimationUtils.loadAnimation(mActivity.get(), R.anim.fab_open);
        mFab_close = AnimationUtils.loadAnimation(mActivity.get(), R.anim.fab_close);
        mRotate_forward = AnimationUtils.loadAnimation(mActivity.get(), R.anim.rotate_forward);
        mRotate_backward = AnimationUtils.loadAnimation(mActivity.get(), R.anim.rotate_backward);

        ViewPager viewPager = view.findViewById(R.id.pager);
        // The pager gets this fragment's child fragment manager and the same category argument this
        // fragment was created with.
        EventsFragmentPagerAdapter fragmentPager = new EventsFragmentPagerAdapter(
                        getChildFragmentManager(),
                        mActivity.get(), getArguments().getInt(ARG_CATEGORY));
        viewPager.setAdapter(fragmentPager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Takes the tab titles and selection from the pager, so tabs and pages stay in step.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }

    /**
     * The action buttons map to wizard types act_1 to 2, act_2 to 3 and act_3 to 1. Each starts
     * the wizard and then toggles the menu, which closes it because those buttons can only be
     * clicked while it is open.
     */
    View.OnClickListener onActionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.act_1: createEvent(2);
                    animateFAB();
                    break;
                case R.id.act_2: createEvent(3);
                    animateFAB();
                    break;
                case R.id.act_3: createEvent(1);
                    animateFAB();
                    break;
                case R.id.add_button: animateFAB();
                    break;
            }
        }
    };

    /**
     * Flips the menu state: when closed, it rotates the add button forward, plays the open
     * animation on the three buttons and makes them clickable. When open, it plays the reverse and
     * disables them, so a second tap on add undoes the first.
     */
    public void animateFAB() {
        if (mIsFabOpen) {
            mAddButton.startAnimation(mRotate_backward);
            mActionButton1.startAnimation(mFab_close);
            mActionButton2.startAnimation(mFab_close);
            mActionButton3.startAnimation(mFab_close);
            mActionButton1.setClickable(false);
            mActionButton2.setClickable(false);
            mActionButton3.setClickable(false);
            mIsFabOpen = false;
        } else {
            mAddButton.startAnimation(mRotate_forward);
            mActionButton1.startAnimation(mFab_open);
            mActionButton2.startAnimation(mFab_open);
            mActionButton3.startAnimation(mFab_open);
            mActionButton1.setClickable(true);
            mActionButton2.setClickable(true);
            mActionButton3.setClickable(true);
            mIsFabOpen = true;
        }
    }

    /**
     * Uses startActivity with no result, so this fragment is not notified when the wizard
     * finishes.
     */
    private void createEvent(int type){
        Intent i = new Intent(getActivity(), WizardEventActivity.class);
        i.putExtra("EXTRA_TYPE", type);
        startActivity(i);
    }
}
