/*
 * Models the rider's "follow us" links for Facebook, Instagram and Twitter. Each subclass supplies
 * the view id, icon, display name and spoken label for its button, and opens the page described by
 * the FollowUsOption it wraps. SocialFollowFactory picks the subclass from the option's type, and
 * the UI then calls openPage with the current activity. All three openPage methods follow one
 * pattern: without a page id they view the option's URL, and with one they deep-link into the
 * installed app, falling back to the URL when that app cannot be launched.
 */
package via.rider.util.social;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.social.FollowUsOption;
import via.rider.util.AppLaunchUtils;

public abstract class SocialFollow {
    /**
     * Option from the server, never reassigned after construction; it is package-private so
     * subclasses read its page id and URL directly.
     */
    final FollowUsOption option;

    public abstract int getViewId();

    @DrawableRes
    public abstract int getIconRes();

    public abstract String getName();

    public abstract String getLabel();

    /**
     * No subclass here catches exceptions from startActivity, so if no handler exists for the
     * chosen Intent the exception reaches the caller.
     */
    public abstract void openPage(ViaRiderActivity activity);

    SocialFollow(FollowUsOption option) {
        this.option = option;
    }

    public static class FacebookFollow extends SocialFollow {

        public FacebookFollow(FollowUsOption option) {
            super(option);
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowFacebook;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_facebook;
        }

        @Override
        public String getName() {
            return "Facebook";
        }

        @Override
        public String getLabel() {
            // Resolved through the application singleton, so the label needs no Context argument.
            return ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_follow_us_on_facebook);
        }

        @Override
        public void openPage(ViaRiderActivity activity) {
            // TextUtils.isEmpty treats both null and "" as no page id, so either case skips the
            // app check and views the plain URL.
            if (TextUtils.isEmpty(option.getPageId())) {
                Uri webpage = Uri.parse(option.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                activity.startActivity(intent);
            } else {
                if (AppLaunchUtils.isAppLaunchable(activity,"com.facebook.katana")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + option.getPageId()));
                    intent.setPackage("com.facebook.katana");
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(option.getUrl()));
                    activity.startActivity(intent);
                }
            }
        }
    }

    public static class InstagramFollow extends SocialFollow {

        public InstagramFollow(FollowUsOption option) {
            super(option);
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowInstagram;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_instagram;
        }

        @Override
        public String getName() {
            return "Instagram";
        }

        @Override
        public String getLabel() {
            return ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_follow_us_on_instagram);
        }

        @Override
        public void openPage(ViaRiderActivity activity) {
            if (TextUtils.isEmpty(option.getPageId())) {
                Uri webpage = Uri.parse(option.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                activity.startActivity(intent);
            } else {
                if (AppLaunchUtils.isAppLaunchable(activity,"com.instagram.android")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + option.getPageId()));
                    intent.setPackage("com.instagram.android");
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(option.getUrl()));
                    activity.startActivity(intent);
                }
            }
        }
    }

    public static class TwitterFollow extends SocialFollow {

        public TwitterFollow(FollowUsOption option) {
            super(option);
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowTwitter;
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_twitter;
        }

        @Override
        public String getName() {
            return "Twitter";
        }

        @Override
        public String getLabel() {
            return ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_follow_us_on_twitter);
        }

        @Override
        public void openPage(ViaRiderActivity activity) {
            if (TextUtils.isEmpty(option.getPageId())) {
                Uri uri = Uri.parse(option.getUrl());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                if (AppLaunchUtils.isAppLaunchable(activity,"com.twitter.android")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + option.getPageId()));
                    intent.setPackage("com.twitter.android");
                    activity.startActivity(intent);
                } else {
                    // Reached when a page id exists but the Twitter app is not launchable; the id
                    // is then ignored and only the URL is used.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(option.getUrl()));
                    activity.startActivity(intent);
                }
            }
        }
    }
}
