// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.x: SingleObserver, as handed to a SingleSource (z) written as a lambda.
package io.reactivex;

public interface x<T> extends SingleObserver<T> {
}
