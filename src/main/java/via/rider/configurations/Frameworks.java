/*
 * Names the third-party frameworks a configuration can enable; Jackson matches the JSON strings to
 * these constant names.
 */
package via.rider.configurations;

import java.io.Serializable;

public enum Frameworks implements Serializable {

    REMOVED_SDK1,
    BRANCH,
    RADAR,
    LEANPLUM,
    APPSFLYER,
    MPARTICLE,

    REMOVED_SDK2,
    ALDABEX,
    FIREBASE_MP_KIT,
    LOKALISE,

}
