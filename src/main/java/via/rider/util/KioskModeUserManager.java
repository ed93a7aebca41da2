/*
 * Runs kiosk-mode session timeouts through one shared instance that tracks the current activity.
 * Lifecycle callbacks set that activity and a paused flag. User activity feeds a subject; its
 * debounced output starts a countdown dialog, and the end of the countdown logs the user out. A
 * second path, started by startWaitAfterBooking, waits after a booking and then runs its own
 * countdown dialog. Four disposables hold these timers, and stopUserInactivityMonitoring clears
 * them together. A logout requested while the tracked activity is paused is deferred to the next
 * resume.
 */
package via.rider.util;

import android.app.Activity;

import com.mparticle.MParticle;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsLog;
import via.rider.dialog.KioskModeCountdownDialog;
import via.rider.eventbus.event.KioskUserPresenceConfirmedEvent;
import via.rider.tracking.MParticleTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.managers.PlatformConfigManager;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideRepository;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

/**
 * Handles kiosk mode app session.
 * Logs out logged in users on inactivity.
 */
public class KioskModeUserManager {

    /************************************************** VARIABLES **************************************************/

    private static final ViaLogger LOGGER = ViaLogger.getLogger(KioskModeUserManager.class);

    // Singleton instance
    private static KioskModeUserManager instance;

    // Time-out disposables
    private Disposable userInactivityDisposable;     // Idle monitoring subscription.
    private Disposable inactivityCountdownDisposable;    // Countdown started after the idle timeout.
    private Disposable waitAfterBookingDisposable;   // Delay after booking before the after-booking countdown starts.
    private Disposable afterBookingCountdownDisposable;  // Countdown started after the after-booking delay.

    // Dialogs and activity
    private KioskModeCountdownDialog inactivityDialog;
    /**
     * Both dialogs are kept so that logout can dismiss them and isInactivityDialogShowing can
     * query the inactivity one.
     */
    private KioskModeCountdownDialog afterBookingDialog;
    /**
     * This is the tracked activity; null means no session is being monitored. isLoggedIn depends
     * on it, and the dialog paths show a dialog only while it is set and not finishing.
     */
    private ViaRiderActivity activity;

    //Holds instances of repositories
    private CredentialsRepository credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());
    /**
     * Like the credentials repository above, these are built once, with the application instance,
     * when the singleton is constructed.
     */
    private ABTestingRepository abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
    private RideRepository rideRepository = new RideRepository(ViaRiderApplication.getInstance());

    /**
     * notifyUserActivity emits here. Only the debounced stream from createIdleObservable
     * subscribes, and a PublishSubject drops emissions that arrive while nothing is subscribed.
     */
    private final PublishSubject<Long> activitySubject = PublishSubject.create();

    // Flag to paused state on application and handling delayed logout action
    private boolean isPaused;
    /**
     * Set when logout is called while paused. onActivityResumed checks it and performs the logout
     * then.
     */
    private boolean logoutWhenResumed;

    /************************************************** LIFECYCLE CALLBACKS **************************************************/

    public void onActivityResumed(ViaRiderActivity activity) {
        // Each lifecycle callback does nothing unless kiosk mode is enabled.
        if (PlatformConfigManager.KioskModeHelper.isKioskModeEnabled()) {
            LOGGER.debug("onActivityResume " + activity.getClass().getName());

            isPaused = false;
            this.activity = activity;

            if (logoutWhenResumed) {    // If there is asynchronous logout pending, logs out now
                // Runs the deferred logout with the automatic reason. Because isPaused is now
                // false, logout takes the immediate branch and clears the flag.
                logout(true);
            } else {
                // isLoggedIn needs both the activity just stored and saved credentials. Without
                // credentials, the activity is dropped and all four timers are stopped.
                if (isLoggedIn()) {
                    startUserInactivityMonitoring();
                } else {  // not logged in
                    this.activity = null;
                    stopUserInactivityMonitoring();
                }
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        if (PlatformConfigManager.KioskModeHelper.isKioskModeEnabled()) {
            LOGGER.debug("onActivityPause " + activity.getClass().getName());

            // Activities are compared by class name rather than by reference.
            if (this.activity != null && this.activity.getClass().getName().equals(activity.getClass().getName())) {
                // Marks paused only when the pausing activity's class matches the tracked one;
                // pauses of other activities are ignored. Pausing never stops timers; it only
                // defers logout.
                isPaused = true;
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        if (PlatformConfigManager.KioskModeHelper.isKioskModeEnabled()) {
            LOGGER.debug("onActivityDestroy " + activity.getClass().getName());

            // Activities are compared by class name rather than by reference.
            if (this.activity != null && this.activity.getClass().getName().equals(activity.getClass().getName())) {
                isPaused = false;

                // This check must run before the activity is cleared, because isLoggedIn is false
                // once activity is null. Timers are stopped only when credentials are present.
                if (isLoggedIn()) {
                    stopUserInactivityMonitoring();
                }

                this.activity = null;
            }
        }
    }

    /************************************************** SINGLETON **************************************************/

    public static KioskModeUserManager getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new KioskModeUserManager();
        }
        return instance;
    }

    private KioskModeUserManager() {

    }

    /************************************************** PRIVATE **************************************************/

    private Observable<Long> createIdleObservable() {
        // debounce emits only after the timeout passes with no new activity. For example, with a
        // timeout of 60 and activity at 0 s and 45 s, the idle emission comes at 105 s. The
        // timeout is read once, when monitoring subscribes.
        return activitySubject.debounce(getInactivityTimeoutDuration(), SECONDS)
                .doOnNext(aLong -> LOGGER.debug("idle"));
    }

    /**
     * Prepares dialog delay, if keyboard is shown, hides it and delays showing the dialog
     *
     * @return Completable with delay if keyboard is open
     */
    private Completable prepareDialogDelay() {

        // An open soft keyboard is hidden first, and the dialog waits 120 ms to give it time to
        // close. Otherwise the delay completes at once, observed on the main thread.
        if (activity != null && !activity.isFinishing() && KeyboardVisibilityUtils.isKeyboardShown(activity)) {
            KeyboardUtils.hideKeyboard(activity);
            return Completable.timer(120, MILLISECONDS, AndroidSchedulers.mainThread());
        } else {
            return Completable.complete().observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Shows the inactivity countdown dialog
     *
     * @param seconds Countdown duration passed to the dialog
     */
    private void showInactivityCountdownDialog(final int seconds) {
        if (activity != null && !activity.isFinishing()) {
            // The dialog receives the same seconds value as the running timer, and its two buttons
            // route back into this manager.
            inactivityDialog = new KioskModeCountdownDialog(activity, KioskModeCountdownDialog.KioskDialogType.INACTIVITY, seconds, new KioskModeCountdownDialog.CountdownListener() {
                @Override
                public void onConfirm() {
                    // continue session
                    stopInactivityCountdownTimer();
                    notifyUserActivity(); // continue with activity scheduling new timeout interval
                    ViaRiderApplication.getInstance().getEventBus().post(new KioskUserPresenceConfirmedEvent());
                    LOGGER.debug("startInactivityCountdownTimer, Confirm: Is Here");
                }

                @Override
                public void onCancel() { // logout
                    // Declining is tracked with the manual logout reason; timer expiry uses the
                    // automatic one.
                    logout(false);
                    LOGGER.debug("startInactivityCountdownTimer, LOGOUT, click NO");
                }
            });

            LOGGER.debug("showUserInactivityCountdownDialog");
            AnalyticsLogger.logCustomEvent("kiosk_inactivity_logout_impression");

            showDialogAsync(inactivityDialog);
        }
    }

    private void dismissInactivityDialog() {
        if (inactivityDialog != null) {
            inactivityDialog.dismiss();
        }
    }

    private void showAfterBookingCountdownDialog(final int seconds) {
        if (activity != null && !activity.isFinishing()) {
            afterBookingDialog = new KioskModeCountdownDialog(activity, KioskModeCountdownDialog.KioskDialogType.AFTER_BOOKING, seconds, new KioskModeCountdownDialog.CountdownListener() {
                @Override
                public void onConfirm() {
                    // continue session
                    LOGGER.debug("onShowAfterBookingCountdownDialog, wait");
                    stopAfterBookingCountdownTimer(); // restart session
                    // startWaitAfterBooking stopped the idle subscription, so this resubscribes
                    // it. The resubscribe also seeds a fresh timeout through scheduleIdleReport.
                    startUserInactivityMonitoring();
                }

                @Override
                public void onCancel() { // logout
                    logout(false);
                    LOGGER.debug("onShowAfterBookingCountdownDialog, logout");
                }
            });

            LOGGER.debug("showAfterBookingCountdownDialog");

            AnalyticsLogger.logCustomProperty("kiosk_completed_booking_logout_impression",
                    MParticle.EventType.Other, new HashMap<String, String>() {
                        {
                            // The ride id is sent as text, or as the string "null" when no ride id
                            // is present.
                            put("ride_id", rideRepository.getRideId().isPresent() ? String.valueOf((Object) rideRepository.getRideId().orElse(null)) : "null");
                        }
                    });

            showDialogAsync(afterBookingDialog);
        }
    }

    private void dismissAfterBookingDialog() {
        if (afterBookingDialog != null) {
            afterBookingDialog.dismiss();
        }
    }

    /**
     * The dialog is shown whether the delay completes or fails. The subscription is not kept, so
     * the stop methods cannot cancel it.
     */
    private void showDialogAsync(final KioskModeCountdownDialog dialog) {
        prepareDialogDelay()
                .doOnComplete(() -> onShowDialogSuccess(dialog))
                .doOnError(throwable -> onShowDialogError(dialog, throwable))
                .subscribe();
    }

    private boolean isLoggedIn() {
        // Requires both a tracked activity and stored credentials. Clearing activity in logout or
        // on destroy therefore turns notifyUserActivity into a no-op.
        return activity != null && credentialsRepository.getCredentials().isPresent();
    }

    private void startAfterBookingCountdownTimer() {
        LOGGER.debug("startAfterBookingCountdownTimer");

        // Stopping first keeps at most one after-booking countdown alive.
        stopAfterBookingCountdownTimer();
        final int countdownSeconds = getAfterBookingCountdownDuration();
        // doOnSubscribe fires once, when the timer starts, so the dialog is shown at the start
        // with the full count; the timer only signals the end. Completion and error both log out
        // automatically.
        afterBookingCountdownDisposable =
                Completable.timer(countdownSeconds, SECONDS, AndroidSchedulers.mainThread())
                        .doOnComplete(this::onAfterBookingCountdownLogout)
                        .doOnSubscribe(disposable -> onAfterBookingCountdownTick(countdownSeconds, disposable))
                        .doOnError(this::onAfterBookingCountdownError)
                        .subscribe();
    }

    private void startInactivityCountdownTimer() {
        LOGGER.debug("startInactivityCountdownTimer");

        stopInactivityCountdownTimer();
        // The duration is read once and used for both the timer and the dialog, so the two agree.
        final int countdownSeconds = getInactivityCountdownDuration();
        inactivityCountdownDisposable =
                Completable.timer(countdownSeconds, SECONDS, AndroidSchedulers.mainThread())
                        .doOnComplete(this::onInactivityTimeout)
                        .doOnSubscribe(disposable -> onInactivityCountdownTick(countdownSeconds, disposable))
                        .doOnError(this::onInactivityCountdownError)
                        .subscribe();
    }

    private void stopAfterBookingCountdownTimer() {
        LOGGER.debug("stopAfterBookingCountdownTimer");
        // An already disposed reference is left in the field. The start paths check isDisposed, so
        // they treat it as stopped.
        if (afterBookingCountdownDisposable != null && !afterBookingCountdownDisposable.isDisposed()) {
            afterBookingCountdownDisposable.dispose();
            afterBookingCountdownDisposable = null;
        }
    }

    private void stopInactivityCountdownTimer() {
        LOGGER.debug("stopInactivityCountdownTimer");
        if (inactivityCountdownDisposable != null && !inactivityCountdownDisposable.isDisposed()) {
            inactivityCountdownDisposable.dispose();
            inactivityCountdownDisposable = null;
        }
    }

    private void stopUserInactivityTimer() {
        LOGGER.debug("stopUserInactivityTimer");
        if (userInactivityDisposable != null && !userInactivityDisposable.isDisposed()) {
            userInactivityDisposable.dispose();
            userInactivityDisposable = null;
        }
    }

    /************************************************** ON ACTIONS **************************************************/

    private void onInactivityCountdownError(final Throwable throwable) throws Exception {
        // A timer error ends the session with an automatic logout, just as expiry does.
        logout(true);
        LOGGER.debug("startInactivityCountdownTimer, Error");
    }

    /**
     * Runs on the main thread after each debounced idle emission. The idle subscription stays
     * active while the countdown runs, so further activity can produce another idle emission
     * later.
     */
    private void onIdleTick(Long tick) throws Exception {
        startInactivityCountdownTimer();
    }

    private void onInactivityTimeout() throws Exception {
        logout(true);
        LOGGER.debug("startInactivityCountdownTimer, LOGOUT, out of time");
    }

    private void onAfterBookingCountdownTick(final int secondsLeft, Disposable disposable) throws Exception {
        showAfterBookingCountdownDialog(secondsLeft);
    }

    private void onInactivityCountdownTick(final int secondsLeft, Disposable disposable) throws Exception {
        if (activity != null && !activity.isFinishing()) {
            showInactivityCountdownDialog(secondsLeft);
        }
    }

    private void onAfterBookingCountdownError(final Throwable throwable) throws Exception {
        logout(true);
        LOGGER.debug("startAfterBookingCountdownTimer, Error");
    }

    private void onAfterBookingCountdownLogout() throws Exception {
        logout(true);
        LOGGER.debug("startAfterBookingCountdownTimer, LOGOUT, out of time");
    }

    private void onShowDialogSuccess(KioskModeCountdownDialog dialog) throws Exception {
        if (activity != null && !activity.isFinishing() && dialog != null) {
            LOGGER.debug("showDialog success");
            dialog.show();
        }
    }

    private void onShowDialogError(KioskModeCountdownDialog dialog, Throwable throwable) throws Exception {
        LOGGER.debug("showDialog error: " + throwable);

        // If preparing the delay fails, the dialog is still shown, provided the activity is alive.
        if (activity != null && !activity.isFinishing() && dialog != null) {
            dialog.show();
        }
    }

    /************************************************** GETTERS **************************************************/

    public boolean isInactivityDialogShowing() {
        // True only when an inactivity dialog has been created and is currently showing.
        return inactivityDialog != null && inactivityDialog.isShowing();
    }

    /**
     * All four durations are A/B testing integers in seconds, with RiderConsts defaults. Each is
     * read anew every time its timer or stream is created.
     */
    private int getAfterBookingTimeoutDuration() {
        return abTestingRepository.getABIntegerVariable("KioskAfterBookingTimeoutDuration", RiderConsts.smallDelay);   // in seconds
    }

    private int getAfterBookingCountdownDuration() {
        return abTestingRepository.getABIntegerVariable("KioskCountdownDurationAfterBooking", RiderConsts.defaultDelay);   // in seconds
    }

    private int getInactivityCountdownDuration() {
        return abTestingRepository.getABIntegerVariable("KioskCountdownDurationAfterInactivity", RiderConsts.tinyDelay);   // in seconds
    }

    private int getInactivityTimeoutDuration() {
        return abTestingRepository.getABIntegerVariable("KioskInactivityTimeoutDuration", RiderConsts.mediumDelay);   // in seconds
    }

    /************************************************** PUBLIC **************************************************/

    /**
     * Notifies user activity, restarting the idle timeout
     */
    public void notifyUserActivity() {
        // Ignored when there is no logged-in session.
        if (isLoggedIn()) {
            activitySubject.onNext(1L);
        }
    }

    /**
     * Starts idle monitoring unless it is already running
     */
    public void startUserInactivityMonitoring() {
        LOGGER.debug("startUserInactivityMonitoring");

        // Returns early while a live subscription exists, so repeated resumes do not stack idle
        // streams.
        if (userInactivityDisposable != null && !userInactivityDisposable.isDisposed()) {
            return;
        }

        userInactivityDisposable = createIdleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onIdleTick)
                .doOnError(throwable -> LOGGER.debug("error: " + throwable))
                .doOnSubscribe(s -> scheduleIdleReport(s))
                .subscribe();

    }

    // Emits an initial activity shortly after subscribing so the idle timeout starts running
    private void scheduleIdleReport(Disposable s) throws Exception {
        // Completable.timer without a scheduler runs on RxJava's computation scheduler, so this
        // emission happens off the main thread. This subscription is not stored.
        Completable.timer(100, MILLISECONDS).doOnComplete(this::notifyUserActivity).subscribe();
    }

    public void startWaitAfterBooking() {
        LOGGER.debug("startWaitAfterBookingTimer");

        // Only the idle subscription is stopped here; an inactivity countdown that is already
        // running keeps going.
        stopUserInactivityTimer();
        stopWaitAfterBooking();

        // Once the after-booking timeout elapses, the after-booking countdown starts and shows its
        // dialog. Calling stopWaitAfterBooking before then cancels it.
        waitAfterBookingDisposable =
                Completable.timer(getAfterBookingTimeoutDuration(), SECONDS, AndroidSchedulers.mainThread())
                        .doOnComplete(this::startAfterBookingCountdownTimer)
                        .doOnError(throwable -> LOGGER.debug("error: " + throwable))
                        .subscribe();
    }

    public void stopUserInactivityMonitoring() {
        LOGGER.debug("stopUserInactivityMonitoring");

        // Clears all four timers. Dialogs are not dismissed here; logout dismisses them
        // separately.
        stopUserInactivityTimer();
        stopInactivityCountdownTimer();
        stopWaitAfterBooking();
        stopAfterBookingCountdownTimer();
    }

    public void stopWaitAfterBooking() {
        LOGGER.debug("stopWaitAfterBooking");
        if (waitAfterBookingDisposable != null && !waitAfterBookingDisposable.isDisposed()) {
            waitAfterBookingDisposable.dispose();
            waitAfterBookingDisposable = null;
        }
    }

    /**
     * Logs out user from the app
     */
    public void logout(boolean automaticLogout) {

        // if activity is paused, delays logout until activity is resumed
        if (isPaused) {
            // While paused, only the flag is set. Timers and dialogs stay as they are until
            // onActivityResumed calls logout again.
            LOGGER.debug("logout, wait");
            logoutWhenResumed = true;
        } else {
            LOGGER.debug("logout");
            logoutWhenResumed = false;
            // Timers are stopped and dialogs dismissed before the activity is cleared. The restart
            // through SessionUtil runs only if the activity is still alive.
            stopUserInactivityMonitoring();
            dismissInactivityDialog();
            dismissAfterBookingDialog();

            if (activity != null && !activity.isFinishing()) {
                SessionUtil.logoutAndRestart(activity, false);
            }

            // Clearing the activity makes isLoggedIn false, so later notifyUserActivity calls are
            // ignored.
            this.activity = null;
        }

        // The analytics log is sent on every call, whether the logout is deferred or carried out.
        // automaticLogout selects the Auto or Manual reason.
        MParticleTracker.getInstance().trackAnalyticsLog(
                new LogoutSuccessAnalyticsLog(automaticLogout ? LogoutSuccessAnalyticsLog.LogoutReason.Auto : LogoutSuccessAnalyticsLog.LogoutReason.Manual));
    }

}
