// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.k_2: CompletableEmitter, as handed to j_2.c(...).
package io.reactivex;

public interface k_2 extends CompletableEmitter {
}
