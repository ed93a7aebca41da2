/*
 * Maps a ReferralSharingOption's type to its SocialShare subclass by exact, case-sensitive match
 * on SMS, Email, Native, Twitter, Whatsapp or Facebook. Any other type is logged as a warning and
 * yields null, so callers must check the result before drawing a button. A null type makes the
 * switch throw NullPointerException.
 */
package via.rider.util.social;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.social.ReferralSharingOption;
import via.rider.infra.logging.ViaLogger;

public class SocialShareFactory {

    protected final static ViaLogger logger = ViaLogger.getLogger(SocialShareFactory.class);

    @Nullable
    public static SocialShare createShare(ReferralSharingOption option) {
        switch (option.getType()) {
            case "SMS":
                return new SocialShare.SmsShare(option);
            case "Email":
                return new SocialShare.EmailShare(option);
            case "Native":
                return new SocialShare.NativeShare(option);
            case "Twitter":
                return new SocialShare.TwitterShare(option);
            case "Whatsapp":
                return new SocialShare.WhatsappShare(option);
            case "Facebook":
                return new SocialShare.FacebookShare(option);
            default:
                logger.warning("Social Implementation Missing for Type: " + option.getType());
                return null;
        }
    }
}
