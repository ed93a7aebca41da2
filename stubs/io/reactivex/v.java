// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.v: Single.
package io.reactivex;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class v<T> extends Single<T> implements z<T> {
    private final Single<T> source;

    protected v(Single<T> source) {
        this.source = source;
    }

    static <T> v<T> wrap(Single<T> single) {
        if (single instanceof v) {
            return (v<T>) single;
        }
        return new v<>(single);
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

    @Override
    public void a(x<? super T> observer) {
        subscribe(observer);
    }

    /** Single.create; the emitter is handed over as a w. */
    public static <T> v<T> e(OnSubscribe<T> onSubscribe) {
        return wrap(Single.create(emitter -> onSubscribe.subscribe(new ShrunkBridge.SingleEmitterAdapter<>(emitter))));
    }

    /** Single.just */
    public static <T> v<T> w(T item) {
        return wrap(Single.just(item));
    }

    /** Single.error */
    public static <T> v<T> p(Throwable error) {
        return wrap(Single.error(error));
    }

    /** Single.fromCallable */
    public static <T> v<T> u(Callable<? extends T> callable) {
        return wrap(Single.fromCallable(callable));
    }

    /** Single.zip of two sources */
    public static <T1, T2, R> v<R> L(z<? extends T1> source1, z<? extends T2> source2,
                                      BiFunction<? super T1, ? super T2, ? extends R> zipper) {
        return wrap(Single.zip(ShrunkBridge.single(source1), ShrunkBridge.single(source2), zipper));
    }

    /** doOnEvent */
    public final v<T> m(BiConsumer<? super T, ? super Throwable> onEvent) {
        return wrap(source.doOnEvent(onEvent));
    }

    /** filter, giving a Maybe */
    public final l<T> r(Predicate<? super T> predicate) {
        return l.wrap(source.filter(predicate));
    }

    /** map */
    public final <R> v<R> x(Function<? super T, ? extends R> mapper) {
        return wrap(source.map(mapper));
    }

    /** flatMap */
    public final <R> v<R> s(Function<? super T, ? extends z<? extends R>> mapper) {
        return wrap(source.flatMap(item -> ShrunkBridge.single(mapper.apply(item))));
    }

    /** timeout */
    public final v<T> I(long timeout, TimeUnit unit) {
        return wrap(source.timeout(timeout, unit));
    }

    /** delay */
    public final v<T> g(long time, TimeUnit unit) {
        return wrap(source.delay(time, unit));
    }

    /** observeOn */
    public final v<T> y(Scheduler scheduler) {
        return wrap(source.observeOn(scheduler));
    }

    /** subscribeOn */
    public final v<T> H(Scheduler scheduler) {
        return wrap(source.subscribeOn(scheduler));
    }

    /** onErrorResumeNext with another source */
    public final v<T> z(z<? extends T> resumeSingleInCaseOfError) {
        return wrap(source.onErrorResumeNext(ShrunkBridge.single(resumeSingleInCaseOfError)));
    }

    /** onErrorReturn */
    public final v<T> B(Function<Throwable, ? extends T> resumeFunction) {
        return wrap(source.onErrorReturn(resumeFunction));
    }

    /** doFinally */
    public final v<T> k(Action onFinally) {
        return wrap(source.doFinally(onFinally));
    }

    /** doOnSuccess */
    public final v<T> o(Consumer<? super T> onSuccess) {
        return wrap(source.doOnSuccess(onSuccess));
    }

    /** blockingGet */
    public final T c() {
        return source.blockingGet();
    }

    /** subscribe(onSuccess) */
    public final io.reactivex.disposables.b E(Consumer<? super T> onSuccess) {
        return io.reactivex.disposables.b.wrap(source.subscribe(onSuccess));
    }

    /** subscribe(onSuccess, onError) */
    public final io.reactivex.disposables.b F(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return io.reactivex.disposables.b.wrap(source.subscribe(onSuccess, onError));
    }

    /** SingleOnSubscribe: the body of e(...). */
    public interface OnSubscribe<T> {
        void subscribe(w<T> emitter) throws Exception;
    }
}
