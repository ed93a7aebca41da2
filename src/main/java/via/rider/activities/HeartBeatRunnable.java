/*
 * Repeating heartbeat task for the map activity: each run reloads the user info, sends a ride
 * heartbeat and reposts itself on the activity's handler after heartBeatDelayMillis.
 */
package via.rider.activities;

import via.rider.infra.logging.ViaLogger;

class HeartBeatRunnable implements Runnable {
    final MapActivity activity;

    HeartBeatRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViaLogger logger = MapActivity.logger;
        logger.debug("mHeartBeat.run()");
        // Returning here without reposting ends the loop once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        activity.reloadUserInfo();
        activity.sendRideHeartBeat();
        logger.debug("regular heartbeat runnable");
        activity.handler.postDelayed(this, activity.heartBeatDelayMillis);
    }
}
