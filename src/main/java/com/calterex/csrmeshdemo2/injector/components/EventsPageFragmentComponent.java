/*
 * Dagger graph for EventsPageFragment that pairs EventsPageFragmentModule with the AppComponent
 * dependency.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.EventsPageFragmentModule;
import com.calterex.csrmeshdemo2.ui.fragments.EventsPageFragment;

import dagger.Component;

/**
 * EventsPageFragment component
 */
@Component(dependencies = AppComponent.class,modules = EventsPageFragmentModule.class)
public interface EventsPageFragmentComponent {
    /**
     * Fills the fragment's injectable members and returns that fragment.
     */
    EventsPageFragment inject(EventsPageFragment eventsPageFragment);
}
