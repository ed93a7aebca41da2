/*
 * Inflates its own layout, gives itself a rounded outline, and keeps references to the resend
 * title, the resend button and the "email sent" layout. After construction, the caller drives it
 * through updateVisibility, which reads the cached account response from the app settings. The
 * view is shown only when the rider's email verification state is NOT_VERIFIED. Inside it, one
 * flag swaps the resend button for the confirmation layout.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.components.RoundedOutlineProvider;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.GetAccountResponse;

public class EmailVerificationResendView extends RelativeLayout {

    /**
     * Keeps the layout's default text unless the account supplies a non-empty resend title.
     */
    private CustomTextView resendText;
    private View resendButton;
    private View resendLayout;

    public EmailVerificationResendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * init all the objects views
     */
    private void initViews() {
        // The layout is attached to this view, so the findViewById calls below find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.resend_email_component, this, true);

        setOutlineProvider(new RoundedOutlineProvider(0, 100, 90,
                getResources().getDimensionPixelOffset(R.dimen.email_verification_resend_view_shadow_offset_y)));

        resendText = findViewById(R.id.tvResendNotification);
        resendButton = findViewById(R.id.btnResendEmail);
        resendLayout = findViewById(R.id.llEmailResent);
    }

    /**
     * For example, with state NOT_VERIFIED and resendEmailSent true, the confirmation shows and
     * the button is hidden; with false it is the reverse.
     */
    public void updateVisibility(boolean resendEmailSent) {
        GetAccountResponse getAccountResponse = ViaRiderApplication.getInstance().getAppSettings().getAccountResponse();
        if (getAccountResponse != null && getAccountResponse.getRiderAccount().getEmailVerificationState() != null) {
            if (!TextUtils.isEmpty(getAccountResponse.getRiderAccount().getEmailVerificationState().getResendTitle()))
                resendText.setText(getAccountResponse.getRiderAccount().getEmailVerificationState().getResendTitle());
            // Calling equals on the constant means a null state counts as verified, so the view is
            // hidden.
            if (!VerificationState.NOT_VERIFIED.equals(getAccountResponse.getRiderAccount().getEmailVerificationState().getState()))
                setVisibility(GONE);
            else {
                setVisibility(VISIBLE);
                resendLayout.setVisibility(resendEmailSent ? VISIBLE : INVISIBLE); //use visibility invisible so we can keep element measures
                // The button also uses INVISIBLE, so both swapped elements keep their space.
                resendButton.setVisibility(resendEmailSent ? INVISIBLE : VISIBLE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Only the button receives clicks; the rest of the view does not.
     */
    public void setResendButtonClickListener(OnClickListener onClickListener) {
        resendButton.setOnClickListener(onClickListener);
    }
}
