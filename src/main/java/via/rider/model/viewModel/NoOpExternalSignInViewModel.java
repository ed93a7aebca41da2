/*
 * Keeps the base sign-in steps but makes clearSignInSession do nothing; its callback is never
 * invoked.
 */
package via.rider.model.viewModel;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;

public class NoOpExternalSignInViewModel extends AbstractBaseExternalSignInViewModel {
    @Override
    public void clearSignInSession(Activity activity, String webClientId, @Nullable OnCompleteListener<Void> callback) {}
}
