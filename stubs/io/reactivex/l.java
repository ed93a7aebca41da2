// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.l: Maybe (what v.r and p_2.T give).
package io.reactivex;

import io.reactivex.functions.Function;

public class l<T> extends Maybe<T> {
    private final Maybe<T> source;

    protected l(Maybe<T> source) {
        this.source = source;
    }

    static <T> l<T> wrap(Maybe<T> maybe) {
        if (maybe instanceof l) {
            return (l<T>) maybe;
        }
        return new l<>(maybe);
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(observer);
    }

    /** map */
    public final <R> l<R> i(Function<? super T, ? extends R> mapper) {
        return wrap(source.map(mapper));
    }

    /** toObservable */
    public final p_2<T> o() {
        return p_2.wrap(source.toObservable());
    }

    /** blockingGet(defaultValue) */
    public final T b(T defaultValue) {
        return source.blockingGet(defaultValue);
    }
}
