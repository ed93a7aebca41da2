/*
 * Collects a promo code and hands it back to the calling activity as a result; the code is not
 * sent anywhere from here. onCreate binds the field and the toolbar Done button and optionally
 * retitles the toolbar from account settings. It also prefills the field from a "promo_code" extra
 * and attaches a text watcher that keeps Done enabled while the field has text or that extra was
 * supplied. Tapping Done returns the field text with RESULT_OK under
 * "PromoCodeActivity.PROMOCODE.EXTRA" and closes the screen.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ExtendedTextWatcher;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.managers.AccountManager;

public class PromoCodeActivity extends ToolbarActivity implements View.OnClickListener {

    private CustomEditText promoCodeEditText;
    private CustomButton submitButton;
    private CustomTextView toolbarTitleView;

    /**
     * The intent is read on each call. Once launched with a non-empty code, this stays true for
     * the activity's whole life, whatever the user types.
     */
    private boolean hasPromoCodeExtra() {
        return getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("promo_code"));
    }

    /**
     * The text color and the talkback description are set together with the enabled state, so the
     * visual state and the spoken state always match.
     */
    private void updateSubmitButton(boolean enabled) {
        this.submitButton.setEnabled(enabled);
        submitButton.setTextColor(
                ContextCompat.getColor(this, enabled ? R.color.color_grey100 : R.color.color_grey60));
        submitButton.setContentDescription(
                enabled ? getString(R.string.talkback_promo_code_btn_enabled) : getString(R.string.talkback_promo_code_btn_disabled));
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_promo_code;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public void onClick(View view) {
        // The text is returned as typed, even when empty, which is possible when an extra was
        // supplied.
        if (view.getId() == R.id.toolbarDone) {
            Intent intent = new Intent();
            intent.putExtra("PromoCodeActivity.PROMOCODE.EXTRA", this.promoCodeEditText.getText().toString());
            setResult(RESULT_OK, intent);
            KeyboardUtils.hideKeyboard(this);
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.promoCodeEditText = (CustomEditText) findViewById(R.id.promo_code_et);
        this.submitButton = (CustomButton) findViewById(R.id.toolbarDone);
        this.submitButton.setOnClickListener(this);
        // On Jelly Bean and older, the accessibility label is put directly on the edit field.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            this.promoCodeEditText.setContentDescription(getResources().getString(R.string.talkback_promo_code));
        }
        this.promoCodeEditText.addTextChangedListener(new ExtendedTextWatcher() {
            public void afterTextChanged(Editable s) {
                // Example: launched with "promo_code" = "SAVE10", the user clears the field, and
                // Done stays enabled because the extra still counts.
                updateSubmitButton(!TextUtils.isEmpty(s) || PromoCodeActivity.this.hasPromoCodeExtra());
            }
        });
        // The title from account settings replaces the layout's title only when it is non-empty.
        // Otherwise the layout's own title stays.
        if (this.toolbar != null) {
            this.toolbarTitleView = (CustomTextView) this.toolbar.findViewById(R.id.toolbar_title);
            AccountManager accountManager = ViaRiderApplication.getInstance().getAppSettings();
            if (!TextUtils.isEmpty(accountManager.getPromoCodeTitle())) {
                this.toolbarTitleView.setText(accountManager.getPromoCodeTitle());
            }
        }
        if (hasPromoCodeExtra()) {
            String promoCode = getIntent().getStringExtra("promo_code");
            // The cursor is placed after the prefilled code. The button is enabled explicitly as
            // well, so it does not depend on the watcher firing for setText.
            this.promoCodeEditText.setText(promoCode);
            this.promoCodeEditText.setSelection(promoCode.length());
            updateSubmitButton(true);
            return;
        }
        // Without an extra, Done starts disabled until the user types something.
        updateSubmitButton(false);
    }
}
