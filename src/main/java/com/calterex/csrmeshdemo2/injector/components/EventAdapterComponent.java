/*
 * Dagger graph for EventAdapter, using EventAdapterModule and AppComponent's getters.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.injector.modules.EventAdapterModule;
import com.calterex.csrmeshdemo2.ui.adapters.EventAdapter;

import dagger.Component;

/**
 * Event Adapter Component
 */
@Component(dependencies = AppComponent.class,modules = EventAdapterModule.class)
public interface EventAdapterComponent {
    /**
     * Injects the adapter's members and returns the same adapter.
     */
    EventAdapter inject(EventAdapter eventAdapter);
}
