// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.j_2: Completable, as the repositories use it (create, subscribeOn, subscribe).
package io.reactivex;

public class j_2 extends Completable {
    private final Completable source;

    protected j_2(Completable source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }

    /** Completable.create; the emitter is handed over as a k_2. */
    public static j_2 c(OnSubscribe onSubscribe) {
        return new j_2(Completable.create(emitter -> onSubscribe.subscribe(new ShrunkBridge.CompletableEmitterAdapter(emitter))));
    }

    /** subscribeOn */
    public final j_2 m(Scheduler scheduler) {
        return new j_2(source.subscribeOn(scheduler));
    }

    /** subscribe() */
    public final io.reactivex.disposables.b j() {
        return io.reactivex.disposables.b.wrap(source.subscribe());
    }

    /** CompletableOnSubscribe: the body of c(...). */
    public interface OnSubscribe {
        void subscribe(k_2 emitter) throws Exception;
    }
}
