// Stand-in for androidx.emoji (EmojiCompat), which no reachable registry serves. Text passes through unchanged and the platform font draws emoji.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
