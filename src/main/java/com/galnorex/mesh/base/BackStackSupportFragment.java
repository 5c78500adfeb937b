package com.galnorex.mesh.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;
import java.util.UUID;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Fragment with a back stack of its own kind, built on androidx FragmentManager.
 * <p>
 * start() adds the new fragment into the same container as this one, hides this one and records
 * the step on the back stack, so pop() shows this one again. loadRootFragment() puts the first
 * fragment of a child stack into a container of this fragment's view. Visibility to the user is
 * tracked across resume/pause, hide/show and the parent's visibility: onSupportVisible /
 * onSupportInvisible follow it, and onLazyInitView runs once, the first time the fragment is
 * visible.
 */
public abstract class BackStackSupportFragment extends Fragment implements ISupportFragment {

    /** Argument key of the back-stack entry that added this fragment. */
    static final String KEY_ENTRY = "backstack_support_entry";

    /** Launch mode of a plain start(): always a new fragment on top. */
    private static final int LAUNCH_STANDARD = 0;

    private boolean mSupportVisible = false;
    private boolean mLazyInitDone = false;
    private Bundle mSavedInstanceState;
    /** pop() was called: a start() from here must not hide it, or popping that start shows it again. */
    private boolean mPopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mSupportVisible && isShownToUser()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSupportVisible) {
            dispatchSupportVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) return;
        if (hidden && mSupportVisible) {
            dispatchSupportVisible(false);
        } else if (!hidden && !mSupportVisible && isShownToUser()) {
            dispatchSupportVisible(true);
        }
    }

    /** Resumed, not hidden, and every parent fragment visible too. */
    private boolean isShownToUser() {
        if (!isResumed() || isHidden()) return false;
        Fragment parent = getParentFragment();
        if (parent instanceof BackStackSupportFragment) {
            return ((BackStackSupportFragment) parent).mSupportVisible;
        }
        return parent == null || (parent.isResumed() && !parent.isHidden());
    }

    private void dispatchSupportVisible(boolean visible) {
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        // Children follow: a child shown inside this fragment is visible only while this one is.
        if (!isAdded()) return;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof BackStackSupportFragment) {
                BackStackSupportFragment c = (BackStackSupportFragment) child;
                if (visible && !c.mSupportVisible && c.isShownToUser()) {
                    c.dispatchSupportVisible(true);
                } else if (!visible && c.mSupportVisible) {
                    c.dispatchSupportVisible(false);
                }
            }
        }
    }

    /** Runs once, the first time this fragment becomes visible to the user. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** The fragment became visible to the user. */
    public void onSupportVisible() {
    }

    /** The fragment stopped being visible to the user. */
    public void onSupportInvisible() {
    }

    /**
     * Back was pressed while this fragment was the one shown. Return true to consume it; false
     * passes it on to the parent fragment, then to the activity.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    // ------------------------------------------------------------------ back stack

    /** Opens toFragment over this one, in this fragment's container. */
    public void start(ISupportFragment toFragment) {
        start(toFragment, LAUNCH_STANDARD);
    }

    /**
     * Opens toFragment over this one. With {@link ISupportFragment#SINGLETASK}, a fragment of the
     * same class already on this stack is brought back instead (everything above it is popped).
     */
    public void start(ISupportFragment toFragment, int launchMode) {
        new ExtraTransaction(this).start(toFragment, launchMode);
    }

    /** Options for the next start(): animations and a tag. */
    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(this);
    }

    /** Closes this stack's top fragment, showing the one below it. */
    public void pop() {
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            String top = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            String entry = getArguments() == null ? null : getArguments().getString(KEY_ENTRY);
            if (entry != null ? entry.equals(top) : getClass().getName().equals(top)) {
                mPopped = true;
            }
            fm.popBackStack();
        }
    }

    /**
     * Pops this stack until the latest fragment of class cls is on top; with
     * includeTargetFragment that fragment is popped as well.
     */
    public void popTo(Class<?> cls, boolean includeTargetFragment) {
        popTo(getParentFragmentManager(), cls, includeTargetFragment);
    }

    /** As popTo, on the stack of this fragment's children. */
    public void popToChild(Class<?> cls, boolean includeTargetFragment) {
        popTo(getChildFragmentManager(), cls, includeTargetFragment);
    }

    /** Puts the first fragment of this fragment's child stack into containerId. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, null);
    }

    /** As loadRootFragment, with a tag to find the fragment by. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment, String tag) {
        loadRoot(getChildFragmentManager(), containerId, toFragment, tag);
    }

    /** The latest fragment of class cls on this fragment's own stack, or null. */
    public <T extends ISupportFragment> T findFragment(Class<T> cls) {
        return findLast(getParentFragmentManager(), cls);
    }

    /** The latest fragment of class cls among this fragment's children, or null. */
    public <T extends ISupportFragment> T findChildFragment(Class<T> cls) {
        return findLast(getChildFragmentManager(), cls);
    }

    // ------------------------------------------------------------------ shared with the activity

    static String entryName(Fragment fragment) {
        // Unique across process restarts, when the restored back stack keeps its old names.
        String tag = fragment.getClass().getName() + "#" + UUID.randomUUID();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putString(KEY_ENTRY, tag);
        return tag;
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment toFragment, String tag) {
        Fragment to = (Fragment) toFragment;
        String entry = entryName(to);
        fm.beginTransaction()
                .add(containerId, to, tag != null ? tag : to.getClass().getName())
                .addToBackStack(entry)
                .commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    static <T> T findLast(FragmentManager fm, Class<T> cls) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.getClass() == cls) return (T) f;
        }
        return null;
    }

    static void popTo(FragmentManager fm, Class<?> cls, boolean includeTarget) {
        Fragment target = (Fragment) findLast(fm, cls);
        if (target == null) return;
        String entry = target.getArguments() == null ? null : target.getArguments().getString(KEY_ENTRY);
        if (entry == null) {
            // Added by a plain transaction: its entry, if any, is named after its class.
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (cls.getName().equals(fm.getBackStackEntryAt(i).getName())) {
                    entry = fm.getBackStackEntryAt(i).getName();
                    break;
                }
            }
        }
        if (entry != null) {
            fm.popBackStack(entry, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } else if (!includeTarget && fm.getBackStackEntryCount() > 0) {
            // The target sits under the whole back stack.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The options of one start(): custom animations and a tag; then start().
     */
    public static class ExtraTransaction {
        private final Fragment from;
        private String tag;
        private int enter, exit, popEnter, popExit;

        ExtraTransaction(Fragment from) {
            this.from = from;
        }

        public ExtraTransaction setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ExtraTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
            this.enter = enter;
            this.exit = exit;
            this.popEnter = popEnter;
            this.popExit = popExit;
            return this;
        }

        public void start(ISupportFragment toFragment) {
            start(toFragment, LAUNCH_STANDARD);
        }

        public void start(ISupportFragment toFragment, int launchMode) {
            if (toFragment == null) return;
            Fragment to = (Fragment) toFragment;
            FragmentManager fm = from.getParentFragmentManager();
            if (launchMode == ISupportFragment.SINGLETASK) {
                Fragment existing = (Fragment) findLast(fm, to.getClass());
                if (existing != null) {
                    popTo(fm, to.getClass(), false);
                    return;
                }
            }
            String entry = entryName(to);
            FragmentTransaction ft = fm.beginTransaction();
            if (enter != 0 || exit != 0 || popEnter != 0 || popExit != 0) {
                ft.setCustomAnimations(enter, exit, popEnter, popExit);
            }
            ft.add(from.getId(), to, tag != null ? tag : to.getClass().getName());
            if (!(from instanceof BackStackSupportFragment) || !((BackStackSupportFragment) from).mPopped) {
                ft.hide(from);
            }
            ft.addToBackStack(entry);
            ft.commitAllowingStateLoss();
        }
    }
}
