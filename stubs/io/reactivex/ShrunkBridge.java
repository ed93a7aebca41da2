// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// Adapters between the shrunken emitter/observer/source types and the real RxJava ones.
package io.reactivex;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;

final class ShrunkBridge {
    private ShrunkBridge() {
    }

    static <T> Single<T> single(z<T> source) {
        if (source instanceof Single) {
            @SuppressWarnings("unchecked")
            Single<T> single = (Single<T>) source;
            return single;
        }
        return new Single<T>() {
            @Override
            protected void subscribeActual(SingleObserver<? super T> observer) {
                source.a(new Observer<T>(observer));
            }
        };
    }

    static final class Observer<T> implements x<T> {
        private final SingleObserver<? super T> actual;

        Observer(SingleObserver<? super T> actual) {
            this.actual = actual;
        }

        @Override
        public void onSubscribe(Disposable d) {
            actual.onSubscribe(d);
        }

        @Override
        public void onSuccess(T t) {
            actual.onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            actual.onError(e);
        }
    }

    static final class SingleEmitterAdapter<T> implements w<T> {
        private final SingleEmitter<T> actual;

        SingleEmitterAdapter(SingleEmitter<T> actual) {
            this.actual = actual;
        }

        @Override
        public void onSuccess(T t) {
            actual.onSuccess(t);
        }

        @Override
        public void onError(Throwable t) {
            actual.onError(t);
        }

        @Override
        public void setDisposable(Disposable d) {
            actual.setDisposable(d);
        }

        @Override
        public void setCancellable(Cancellable c) {
            actual.setCancellable(c);
        }

        @Override
        public boolean isDisposed() {
            return actual.isDisposed();
        }

        @Override
        public boolean tryOnError(Throwable t) {
            return actual.tryOnError(t);
        }
    }

    static final class ObservableEmitterAdapter<T> implements q_2<T> {
        private final ObservableEmitter<T> actual;

        ObservableEmitterAdapter(ObservableEmitter<T> actual) {
            this.actual = actual;
        }

        @Override
        public void onNext(T value) {
            actual.onNext(value);
        }

        @Override
        public void onError(Throwable error) {
            actual.onError(error);
        }

        @Override
        public void onComplete() {
            actual.onComplete();
        }

        @Override
        public void setDisposable(Disposable d) {
            actual.setDisposable(d);
        }

        @Override
        public void setCancellable(Cancellable c) {
            actual.setCancellable(c);
        }

        @Override
        public boolean isDisposed() {
            return actual.isDisposed();
        }

        @Override
        public ObservableEmitter<T> serialize() {
            return actual.serialize();
        }

        @Override
        public boolean tryOnError(Throwable t) {
            return actual.tryOnError(t);
        }
    }

    static final class CompletableEmitterAdapter implements b, k_2 {
        private final CompletableEmitter actual;

        CompletableEmitterAdapter(CompletableEmitter actual) {
            this.actual = actual;
        }

        @Override
        public void onComplete() {
            actual.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            actual.onError(t);
        }

        @Override
        public void setDisposable(Disposable d) {
            actual.setDisposable(d);
        }

        @Override
        public void setCancellable(Cancellable c) {
            actual.setCancellable(c);
        }

        @Override
        public boolean isDisposed() {
            return actual.isDisposed();
        }

        @Override
        public boolean tryOnError(Throwable t) {
            return actual.tryOnError(t);
        }
    }
}
