package com.galnorex.mesh.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Activity hosting BackStackSupportFragment stacks.
 * <p>
 * Back goes first to the fragment shown on top (the deepest visible one), then to its parents,
 * through onBackPressedSupport(). If none consumes it, the deepest stack holding more than its
 * root is popped; otherwise onBackPressedSupport() of the activity runs.
 */
public abstract class BackStackSupportActivity extends AppCompatActivity {

    /** Puts the first fragment of the activity's stack into containerId. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        BackStackSupportFragment.loadRoot(getSupportFragmentManager(), containerId, toFragment, null);
    }

    @Override
    public void onBackPressed() {
        Fragment active = activeFragment(getSupportFragmentManager());
        // The shown fragment first, then each parent.
        for (Fragment f = active; f != null; f = f.getParentFragment()) {
            if (f instanceof BackStackSupportFragment
                    && ((BackStackSupportFragment) f).onBackPressedSupport()) {
                return;
            }
        }
        // Then the deepest stack that has something above its root.
        for (Fragment f = active; f != null; f = f.getParentFragment()) {
            FragmentManager fm = f.getParentFragmentManager();
            if (fm != getSupportFragmentManager() && fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
                return;
            }
        }
        onBackPressedSupport();
    }

    /**
     * Back that no fragment took: pops the activity's stack while it holds more than its root,
     * then closes the activity.
     */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /** The topmost shown fragment, descending into shown children. */
    private static Fragment activeFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded() && !f.isHidden()) {
                Fragment child = activeFragment(f.getChildFragmentManager());
                return child != null ? child : f;
            }
        }
        return null;
    }
}
