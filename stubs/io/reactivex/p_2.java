// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.p_2: Observable.
package io.reactivex;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class p_2<T> extends Observable<T> implements s<T> {
    private final Observable<T> source;

    protected p_2(Observable<T> source) {
        this.source = source;
    }

    static <T> p_2<T> wrap(Observable<T> observable) {
        if (observable instanceof p_2) {
            return (p_2<T>) observable;
        }
        return new p_2<>(observable);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    /** Observable.create; the emitter is handed over as a q_2. */
    public static <T> p_2<T> l(OnSubscribe<T> onSubscribe) {
        return wrap(Observable.create(emitter -> onSubscribe.subscribe(new ShrunkBridge.ObservableEmitterAdapter<>(emitter))));
    }

    /** Observable.fromIterable */
    public static <T> p_2<T> M(Iterable<? extends T> source) {
        return wrap(Observable.fromIterable(source));
    }

    /** Observable.concat of three sources, in order */
    public static <T> p_2<T> h(Observable<? extends T> first, Observable<? extends T> second, Observable<? extends T> third) {
        return wrap(Observable.concat(first, second, third));
    }

    /** Observable.just */
    public static <T> p_2<T> S(T item) {
        return wrap(Observable.just(item));
    }

    /** Observable.fromCallable */
    public static <T> p_2<T> L(Callable<? extends T> supplier) {
        return wrap(Observable.fromCallable(supplier));
    }

    /** Observable.intervalRange */
    public static p_2<Long> Q(long start, long count, long initialDelay, long period, TimeUnit unit) {
        return wrap(Observable.intervalRange(start, count, initialDelay, period, unit));
    }

    /** Observable.interval on the given scheduler */
    public static p_2<Long> O(long initialDelay, long period, TimeUnit unit, Scheduler scheduler) {
        return wrap(Observable.interval(initialDelay, period, unit, scheduler));
    }

    /** map */
    public final <R> p_2<R> U(Function<? super T, ? extends R> mapper) {
        return wrap(source.map(mapper));
    }

    /** filter */
    public final p_2<T> A(Predicate<? super T> predicate) {
        return wrap(source.filter(predicate));
    }

    /** takeWhile */
    public final p_2<T> h0(Predicate<? super T> predicate) {
        return wrap(source.takeWhile(predicate));
    }

    /** doOnNext */
    public final p_2<T> t(Consumer<? super T> onNext) {
        return wrap(source.doOnNext(onNext));
    }

    /** doOnNext */
    public final p_2<T> x(Consumer<? super T> onNext) {
        return wrap(source.doOnNext(onNext));
    }

    /** concatMap, one inner source after the other */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final p_2 j(Function<? super T, ? extends s> mapper) {
        return wrap(source.concatMap((Function) mapper));
    }

    /** sorted by natural order */
    public final p_2<T> Y() {
        return wrap(source.sorted());
    }

    /** firstElement */
    public final l<T> T() {
        return l.wrap(source.firstElement());
    }

    /** reduce with a seed */
    public final <R> v<R> X(R seed, io.reactivex.functions.BiFunction<R, ? super T, R> reducer) {
        return v.wrap(source.reduce(seed, reducer));
    }

    /** toList */
    public final v<List<T>> k0() {
        return v.wrap(source.toList());
    }

    /** subscribeOn */
    public final p_2<T> f0(Scheduler scheduler) {
        return wrap(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public final p_2<T> V(Scheduler scheduler) {
        return wrap(source.observeOn(scheduler));
    }

    /** subscribe() */
    public final io.reactivex.disposables.b a0() {
        return io.reactivex.disposables.b.wrap(source.subscribe());
    }

    /** subscribe(onNext) */
    public final io.reactivex.disposables.b b0(Consumer<? super T> onNext) {
        return io.reactivex.disposables.b.wrap(source.subscribe(onNext));
    }

    /** subscribe(onNext, onError) */
    public final io.reactivex.disposables.b c0(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return io.reactivex.disposables.b.wrap(source.subscribe(onNext, onError));
    }

    /** ObservableOnSubscribe: the body of l(...). */
    public interface OnSubscribe<T> {
        void subscribe(q_2<T> emitter) throws Exception;
    }
}
