// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.a_2: Completable.
package io.reactivex;

import io.reactivex.functions.Action;

public class a_2 extends Completable {
    private final Completable source;

    protected a_2(Completable source) {
        this.source = source;
    }

    static a_2 wrap(Completable completable) {
        if (completable instanceof a_2) {
            return (a_2) completable;
        }
        return new a_2(completable);
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }

    /** Completable.complete */
    public static a_2 e() {
        return wrap(Completable.complete());
    }

    /** Completable.create; the emitter is handed over as a b. */
    public static a_2 f(OnSubscribe onSubscribe) {
        return wrap(Completable.create(emitter -> onSubscribe.subscribe(new ShrunkBridge.CompletableEmitterAdapter(emitter))));
    }

    /** Completable.fromAction */
    public static a_2 k(Action action) {
        return wrap(Completable.fromAction(action));
    }

    /** Completable.timer */
    public static a_2 w(long delay, java.util.concurrent.TimeUnit unit) {
        return wrap(Completable.timer(delay, unit));
    }

    /** observeOn */
    public final a_2 o(Scheduler scheduler) {
        return wrap(source.observeOn(scheduler));
    }

    /** subscribe(onComplete) */
    public final io.reactivex.disposables.b s(Action onComplete) {
        return io.reactivex.disposables.b.wrap(source.subscribe(onComplete));
    }

    /** subscribeOn */
    public final a_2 v(Scheduler scheduler) {
        return wrap(source.subscribeOn(scheduler));
    }

    /** andThen a Single */
    public final <T> io.reactivex.v<T> d(io.reactivex.v<T> next) {
        return io.reactivex.v.wrap(source.andThen(next));
    }

    /** andThen a SingleSource written as a lambda */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final io.reactivex.v d(z next) {
        return io.reactivex.v.wrap(source.andThen(ShrunkBridge.single(next)));
    }

    /** onErrorComplete */
    public final a_2 p() {
        return wrap(source.onErrorComplete());
    }

    /** subscribe() */
    public final io.reactivex.disposables.b r() {
        return io.reactivex.disposables.b.wrap(source.subscribe());
    }

    /** CompletableOnSubscribe: the body of f(...). */
    public interface OnSubscribe {
        void subscribe(b emitter) throws Exception;
    }
}
