package com.galnorex.mesh.managers.interfaces;

public interface OnKickedListener {
    /**
     * receive kicked notification
     *
     * @param code kick reason code
     */
    void onKicked(long code);
}
