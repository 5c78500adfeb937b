package com.galnorex.mesh.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The 60-second wait before a verification code may be sent again. onTick gets the seconds left
 * (60 down to 1, once a second, on the main thread), then onFinish.
 */
public class CountDownTimer60s {

    public static final long SECONDS = 60;

    private Disposable disposable;

    public interface TimerListener {
        void onTick(long value);

        void onFinish();
    }

    /**
     * Starts the count; a count already running is cancelled first.
     */
    public void startTimerInterval(TimerListener listener) {
        cancelTimerInterval();
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(SECONDS)
                .map(elapsed -> SECONDS - elapsed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(left -> {
                    if (listener != null) {
                        listener.onTick(left);
                    }
                }, Throwable::printStackTrace, () -> {
                    if (listener != null) {
                        listener.onFinish();
                    }
                });
    }

    /**
     * Stops the count without calling onFinish.
     */
    public void cancelTimerInterval() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
