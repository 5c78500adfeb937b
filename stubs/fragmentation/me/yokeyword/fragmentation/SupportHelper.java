// Stand-in for me.yokeyword.fragmentation.SupportHelper (Fragmentation library, not served).
// Only findFragment(FragmentManager, String), over androidx FragmentManager.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportHelper {

    private SupportHelper() {
    }

    /**
     * Finds the fragment added under the given tag, or null when the manager is null or holds no
     * ISupportFragment with that tag.
     */
    public static ISupportFragment findFragment(FragmentManager fragmentManager, String fragTag) {
        if (fragmentManager == null || fragTag == null) {
            return null;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
        if (fragment instanceof ISupportFragment) {
            return (ISupportFragment) fragment;
        }
        return null;
    }
}
