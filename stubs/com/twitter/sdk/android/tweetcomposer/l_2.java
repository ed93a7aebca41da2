// Stand-in for Twitter Kit's TweetComposer under its shrunken name l_2; a_2 is its Builder:
// e(text) sets the text, d() shows the composer, here as the web "tweet" intent.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class l_2 {
    private l_2() {
    }

    public static class a_2 {
        private final Context context;
        private String text = "";

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 e(String text) {
            this.text = text;
            return this;
        }

        /**
         * Web intent only; Twitter Kit uses the Twitter app when installed.
         */
        public void d() {
            Uri uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon().appendQueryParameter("text", text).build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
