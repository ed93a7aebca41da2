/*
 * Maps a FollowUsOption's type to the matching SocialFollow subclass by exact, case-sensitive
 * string match. Unknown types are logged and yield null, so callers must skip them, and a null
 * type makes the switch throw NullPointerException.
 */
package via.rider.util.social;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.social.FollowUsOption;
import via.rider.infra.logging.ViaLogger;

public class SocialFollowFactory {

    protected final static ViaLogger logger = ViaLogger.getLogger(SocialShareFactory.class);

    @Nullable
    public static SocialFollow createFollow(FollowUsOption option) {
        switch (option.getType()) {
            case "Twitter":
                return new SocialFollow.TwitterFollow(option);
            case "Instagram":
                return new SocialFollow.InstagramFollow(option);
            case "Facebook":
                return new SocialFollow.FacebookFollow(option);
            default:
                logger.warning("Social Implementation Missing for Type: " + option.getType());
                return null;
        }
    }
}
