/*
 * Dagger graph for ConnectionChangeReceiver that declares no module and lists AppComponent as its
 * one dependency.
 */
package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.events.ConnectionChangeReceiver;

import dagger.Component;

/**
 * Modules specific for Change connection Receiver
 */
@Component(dependencies = AppComponent.class)
public interface ConnectionChangeReceiverComponent {
    /**
     * Injects the receiver and returns it.
     */
    ConnectionChangeReceiver inject(ConnectionChangeReceiver connectionChangeReceiver);
}
