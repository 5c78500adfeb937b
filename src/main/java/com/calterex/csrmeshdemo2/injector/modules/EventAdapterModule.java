package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.adapters.EventAdapter;

import dagger.Provides;

/**
 * Holds the adapter passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class EventAdapterModule {
    private EventAdapter mEventAdapter;

    public EventAdapterModule(EventAdapter eventAdapter) {
        this.mEventAdapter = eventAdapter;
    }

    @Provides
    EventAdapter provideEventAdapter() {
        return mEventAdapter;
    }
}
