/*
 * One shared subject carries every event: send pushes into it and toObservable filters by class.
 * Subscribers receive only events sent after they subscribe, and null events are dropped.
 */
package com.galnorex.mesh.utils.rxfamily;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: send(event) reaches every current subscriber of toObservable(event's class
 * or a supertype).
 */
public class RxBus {

    private static volatile RxBus instance;

    /**
     * toSerialized lets send be called from several threads at once.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                // The second check inside the lock stops two threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void send(Object event) {
        if (event != null) {
            bus.onNext(event);
        }
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
