package com.galnorex.mesh.utils.rxfamily;

import io.reactivex.FlowableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Scheduler transformers for compose(...).
 */
public class RxGenericHelper {

    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> IoMainTransformer<T> subIoObMain() {
        return new IoMainTransformer<>();
    }

    /**
     * Usable with the compose(...) of Observable, Single, Flowable and Maybe alike.
     */
    public static class IoMainTransformer<T> implements ObservableTransformer<T, T>, SingleTransformer<T, T>,
            FlowableTransformer<T, T>, MaybeTransformer<T, T> {
        @Override
        public io.reactivex.ObservableSource<T> apply(io.reactivex.Observable<T> upstream) {
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public io.reactivex.SingleSource<T> apply(io.reactivex.Single<T> upstream) {
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public org.reactivestreams.Publisher<T> apply(io.reactivex.Flowable<T> upstream) {
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public io.reactivex.MaybeSource<T> apply(io.reactivex.Maybe<T> upstream) {
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }
}
