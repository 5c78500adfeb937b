// Stand-in for me.yokeyword.fragmentation.ISupportFragment (Fragmentation library, not served).
// Only the members the project uses: the type itself and the SINGLETASK launch mode.
package me.yokeyword.fragmentation;

/**
 * Marks a fragment that the back-stack helpers (the project's BackStackSupportFragment /
 * BackStackSupportActivity) can start, pop and find.
 */
public interface ISupportFragment {
    /** Launch mode: if an instance of the class is already in the stack, pop to it instead of adding another. */
    int SINGLETASK = 2;
}
