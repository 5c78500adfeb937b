/*
 * Single callback asking for a switch to the fragment with the given integer id.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

public interface SwitchFragmentInterface {

    void switchToFragment(int id);

}
