// Stand-in for the mParticle Android SDK (com.mparticle), which no reachable registry serves. Nothing is sent anywhere: events and users are kept in memory only.
package com.mparticle;

import android.location.Location;

import com.mparticle.identity.IdentityApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MParticle {
    private static volatile MParticle instance;

    private final MParticleOptions options;
    private final IdentityApi identityApi = new IdentityApi();
    private final List<MPEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private Location location;
    /**
     * One session is made with the instance and kept for its whole life, and the sessionTimeout
     * option is never read, while the SDK starts a new session after that much inactivity.
     */
    private final InternalSession currentSession = new InternalSession();

    private MParticle(MParticleOptions options) {
        this.options = options;
    }

    /** Null until start(...) has run, as with the SDK. */
    public static MParticle getInstance() {
        return instance;
    }

    public static void start(MParticleOptions options) {
        synchronized (MParticle.class) {
            if (instance == null) {
                instance = new MParticle(options);
                instance.identityApi.identify(options.getIdentifyRequest(), options.getIdentifyTask());
            }
        }
    }

    public IdentityApi Identity() {
        return identityApi;
    }

    public InternalSession getCurrentSession() {
        return currentSession;
    }

    public void logEvent(MPEvent event) {
        loggedEvents.add(event);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public enum EventType {
        Navigation, Location, Search, Transaction, UserContent, UserPreference, Social, Other, Media
    }

    public enum LogLevel {
        NONE, ERROR, WARNING, DEBUG, VERBOSE, INFO
    }

    public enum IdentityType {
        Other, CustomerId, Facebook, Twitter, Google, Microsoft, Yahoo, Email, Alias, FacebookCustomAudienceId,
        Other2, Other3, Other4, Other5, Other6, Other7, Other8, Other9, Other10, MobileNumber, PhoneNumber2, PhoneNumber3
    }
}
