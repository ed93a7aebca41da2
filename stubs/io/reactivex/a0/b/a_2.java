// Stand-in for RxJava 2 under its shrunken (R8) names as the code imports them; all work is handed to the real RxJava 2.2 / RxAndroid classes on the classpath.
// io.reactivex.a0.b.a_2: RxAndroid's AndroidSchedulers; a() is the main-thread scheduler.
package io.reactivex.a0.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a_2 {
    private a_2() {
    }

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
