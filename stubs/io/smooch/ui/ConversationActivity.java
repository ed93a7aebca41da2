// Stand-in for the Smooch (Sunshine Conversations) Android SDK's chat screen, which no reachable registry serves.
// The screen itself is empty: no chat server is reached.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ConversationActivity extends Activity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int flags;

        public Builder withFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, ConversationActivity.class);
            intent.addFlags(flags);
            context.startActivity(intent);
        }
    }
}
