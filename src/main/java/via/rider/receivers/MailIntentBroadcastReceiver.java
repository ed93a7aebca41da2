/*
 * Revokes read and write access to the compressed log file's content URI three seconds after this
 * broadcast arrives. The URI is rebuilt through FileProvider with the app's authority and the path
 * from LogCompressor.
 */
package via.rider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import java.io.File;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.LogCompressor;

public class MailIntentBroadcastReceiver extends BroadcastReceiver {

    private static final ViaLogger logger = ViaLogger.getLogger(MailIntentBroadcastReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Handler() binds to the looper of the calling thread, which for onReceive is the main
        // thread.
        Handler handler = new Handler();
        // Grants on the URI stay valid until this delayed task runs 3000 ms later.
        handler.postDelayed(() -> {
            Uri fileUri = FileProvider.getUriForFile(ViaRiderApplication.getInstance().getApplicationContext(), "hall.georgia.fileprovider", new File(LogCompressor.getCompressedPath()));
            ViaRiderApplication.getInstance().getBaseContext().revokeUriPermission(fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            logger.info(MailIntentBroadcastReceiver.class.getSimpleName() + " , onReceive");
        }, 3000);
    }


}
