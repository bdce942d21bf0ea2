/*
 * Gives a FlowableTransformer for compose(): subscription, and so the upstream work, runs on
 * RxJava's io scheduler, and items are delivered on the Android main thread. A new transformer is
 * built on each call.
 */
package io.dcloud.uniplugin.http;

import org.reactivestreams.Publisher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxScheduler {
    /**
     * 请求在 io 线程，结果回到主线程
     */
    public static <T> FlowableTransformer<T, T> Flo_io_main() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
