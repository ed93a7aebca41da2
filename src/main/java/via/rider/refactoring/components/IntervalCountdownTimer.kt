package via.rider.refactoring.components

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

/**
 * Schedule countdown timers with an initial (with offset possibility) countDown time and an interval
 */
abstract class IntervalCountdownTimer
/**
 * @param millisInFuture The number of millis in the future from the call
 * to [.start] until the countdown is done and [.onFinish]
 * is called.
 * @param countDownInterval The interval along the way to receive
 * [.onTick] callbacks.
 */
(private var millisInFuture: Long, private var countDownInterval: Long) {

    /**
     * boolean representing if the timer is running
     */
    @Volatile
    private var running = false

    /**
     * The time we need to reach
     */
    private var targetTime: Long = 0

    /**
     * Offset subtracted from the countdown on the next start
     */
    private var pausedOffset: Long = 0

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    abstract fun onTick(millisUntilFinished: Long)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish()

    /**
     * Cancel the countdown.
     */
    @Synchronized
    fun cancel() {
        // Clearing the offset means a pause stored before cancelling does not carry into the next
        // start.
        running = false
        pausedOffset = 0

        handler.removeMessages(MSG)
        // onFinish fires on cancel too, so callers cannot tell a cancel from a natural finish.
        onFinish()
    }

    @Synchronized
    fun isRunning(): Boolean {
        return this.running
    }

    /**
     * While running, moves the target time back by pausedTime; otherwise stores it as the offset for the next start
     */
    @Synchronized
    fun adjustTarget(pausedTime: Long) {
        if (running) {
            // Subtracting moves the deadline earlier: for example 5000 ms left with a 2000 ms
            // pause leaves 3000 ms.
            targetTime -= pausedTime
        } else {
            pausedOffset = pausedTime
        }
    }

    /**
     * Start the countdown.
     */
    @Synchronized
    fun start(): IntervalCountdownTimer {
        // A second start while running does nothing, and the original deadline stays.
        if (!running) {
            running = true
            // A zero or negative duration finishes at once but leaves running true, so later
            // starts are ignored until cancel.
            if (millisInFuture <= 0) {
                onFinish()
                return this
            }
            // For example 10000 ms with a 3000 ms stored offset ends 7000 ms from now;
            // elapsedRealtime keeps counting through deep sleep.
            targetTime = SystemClock.elapsedRealtime() + millisInFuture - pausedOffset
            handler.sendMessage(handler.obtainMessage(MSG))

        }
        return this
    }


    // Ticks run on the main looper whichever thread called start.
    private val handler = object : Handler(Looper.getMainLooper()) {

        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {

            // Locks the timer, not the handler, to share the monitor with cancel, start and
            // adjustTarget.
            synchronized(this@IntervalCountdownTimer) {
                if (running) {
                    val millisLeft = targetTime - SystemClock.elapsedRealtime()

                    if (millisLeft <= 0) {
                        // running stays true after finishing, so start is a no-op until cancel.
                        onFinish()
                    } else {
                        val lastTickStart = SystemClock.elapsedRealtime()
                        onTick(millisLeft)

                        // take into account user's onTick taking time to execute
                        val lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart
                        var delay: Long

                        if (millisLeft < countDownInterval) {
                            // just delay until done
                            delay = millisLeft - lastTickDuration

                            // special case: user's onTick took longer than the remaining time,
                            // fire immediately
                            if (delay < 0) delay = 0
                        } else {

                            delay = countDownInterval - lastTickDuration

                            // A tick that overruns whole intervals skips them: interval 1000 and a
                            // 2500 ms tick give a 500 ms delay.
                            while (delay < 0) delay += countDownInterval
                        }
                        sendMessageDelayed(obtainMessage(MSG), delay)
                    }
                }
            }
        }
    }

    companion object {

        private val MSG = 1
    }
}
