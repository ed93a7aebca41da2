// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.b: CompletableEmitter, as handed to a_2.f(...).
package io.reactivex;

public interface b extends CompletableEmitter {
}
