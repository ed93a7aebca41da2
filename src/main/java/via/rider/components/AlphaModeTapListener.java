/*
 * Counts taps and, when the count reaches the required number within the three-second window that
 * starts at the first tap, enables alpha mode through the repository and calls the subclass hook.
 * The timer's finish clears the count, and reset() stops the timer early and clears the count at
 * once.
 */
package via.rider.components;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.AlphaModeRepository;

public abstract class AlphaModeTapListener implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(AlphaModeTapListener.class);
    private int clickCount;
    private CountDownTimer resetTimer;
    private final AlphaModeRepository alphaModeRepository;
    private int requiredClicks;

    public AlphaModeTapListener(Context context, int requiredClicks) {
        clickCount = 0;
        alphaModeRepository = new AlphaModeRepository(context);
        this.requiredClicks = requiredClicks;

        // The window is 3000 ms and ticks are ignored; for example, requiredClicks 5 needs five
        // taps within three seconds of the first tap.
        resetTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                clickCount = 0;
            }
        };
    }

    public void reset() {
        resetTimer.cancel();
        clickCount = 0;
    }

    public abstract void onAlphaModeEnabled();

    @Override
    public void onClick(View v) {
        if (clickCount == 0){
            resetTimer.start();
        }
        clickCount++;

        logger.debug("clicks = " + clickCount);

        // The check is equality, not >=, so the hook fires once per window; taps past the target
        // keep counting without firing again until the timer clears the count.
        if (clickCount == requiredClicks){
            alphaModeRepository.enable();
            onAlphaModeEnabled();
        }
    }
}
