package via.rider.model;

import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A deeplink read from a URI; subclasses take their values from its query in parseUri.
 */
public abstract class CommonDeeplink implements Parcelable {

    protected CommonDeeplink() {
    }

    public CommonDeeplink(@NonNull Uri uri) {
        // This runs before the subclass's field initializers; a subclass field with an initializer
        // would overwrite what parseUri set.
        parseUri(uri);
    }

    protected abstract void parseUri(@NonNull Uri uri);

    @Override
    public int describeContents() {
        // No file descriptors in the parcel, so no content flags.
        return 0;
    }
}
