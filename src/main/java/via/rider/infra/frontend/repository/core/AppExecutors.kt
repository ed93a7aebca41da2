/*
 * Holds three lazily created executors shared by the repository code: a single-thread disk
 * executor, a network pool of three threads, and a main-looper executor that posts each command
 * through a Handler.
 */
package via.rider.infra.frontend.repository.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {

    val diskIO: Executor by lazy {
        Executors.newSingleThreadExecutor()
    }

    val networkIO: Executor by lazy{
        Executors.newFixedThreadPool(3)
    }

    val mainThread: Executor by lazy{
        val handler = Handler(Looper.getMainLooper())
        // Runs commands on the main looper
        object : Executor {
            override fun execute(command: Runnable) {
                handler.post(command)
            }
        }
    }
}
