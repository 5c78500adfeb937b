/*
 * Callbacks to open an event by id, enable or disable it, and toggle an empty view.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

public interface EventsInterface {
    void goToEventActivity(int eventId);

    void showEmptyView(boolean shouldShow);

    void enableEvent(int eventId, boolean enabled);
}
