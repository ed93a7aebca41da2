// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.q_2: ObservableEmitter.
package io.reactivex;

public interface q_2<T> extends ObservableEmitter<T> {
}
