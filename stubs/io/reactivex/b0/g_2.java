// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.b0.g_2: Function.
package io.reactivex.b0;

import io.reactivex.functions.Function;

public interface g_2<T, R> extends Function<T, R> {
}
