package com.calterex.csrmeshdemo2.injector.modules;

import com.calterex.csrmeshdemo2.ui.fragments.EventsPageFragment;

import dagger.Provides;

/**
 * Holds the fragment passed to the constructor and hands out that same instance on every
 * call.
 */
@dagger.Module
public class EventsPageFragmentModule {
    private EventsPageFragment mEventsPageFragment;

    public EventsPageFragmentModule(EventsPageFragment eventsPageFragment) {
        this.mEventsPageFragment = eventsPageFragment;
    }

    @Provides
    EventsPageFragment provideEventsPageFragment() {
        return mEventsPageFragment;
    }
}
