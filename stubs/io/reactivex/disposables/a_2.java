// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.disposables.a_2: CompositeDisposable; b(...) adds a disposable to the group.
package io.reactivex.disposables;

public final class a_2 implements b {
    private final CompositeDisposable composite = new CompositeDisposable();

    public boolean b(Disposable disposable) {
        return composite.add(disposable);
    }

    @Override
    public void dispose() {
        composite.dispose();
    }

    @Override
    public boolean isDisposed() {
        return composite.isDisposed();
    }
}
