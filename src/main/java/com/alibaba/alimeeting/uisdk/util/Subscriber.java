/*
 * Catch-all observer for Completable, Maybe, Observable and Single streams: every callback is a
 * no-op except onError, which logs the error. Instances come only from create or same-package
 * code, since the constructor is package-private.
 */
package com.alibaba.alimeeting.uisdk.util;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class Subscriber<T> implements CompletableObserver, MaybeObserver<T>, Observer<T>, SingleObserver<T> {

    public static <T> Subscriber<? super T> create() {
        return new Subscriber<T>();
    }

    Subscriber() {
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(T value) {

    }

    @Override
    public void onError(Throwable e) {
        AMUISDKLogger.logError(this, "Subscriber", e, e);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T value) {

    }

}
