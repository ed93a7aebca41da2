/*
 * Collects an IBAN and an account holder name in two text inputs. After every edit to either input
 * it tells an optional Boolean callback whether both are filled. getPaymentMethodInfo packs the
 * current two texts into a BankTransferInfo.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import hall.georgia.R;

import via.rider.components.CustomEditText;
import via.rider.components.ExtendedTextWatcher;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.model.payments.BankTransferInfo;

public class BankTransferView extends RelativeLayout {
    private CustomEditText ibanInput;
    private CustomEditText nameInput;
    private ActionCallback<Boolean> filledListener;
    /**
     * One watcher is shared by both inputs, so a change in either one rechecks both.
     */
    private ExtendedTextWatcher textWatcher = new ExtendedTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            validateInputs();
        }

    };

    public BankTransferView(Context context) {
        super(context);

        initViews(context, null, 0, 0);
    }

    private void validateInputs() {
        // TextUtils.isEmpty only checks length, so whitespace-only text counts as filled.
        boolean isValid = !TextUtils.isEmpty(ibanInput.getText().toString())
                && !TextUtils.isEmpty(nameInput.getText().toString());

        // Without a listener the result is dropped. A listener set later hears nothing until the
        // next text change.
        if (filledListener != null) {
            filledListener.call(isValid);
        }
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.bank_transfer_custom_view, this);

        ibanInput = findViewById(R.id.iban);
        nameInput = findViewById(R.id.name);

        // The watchers are added after the views are found, so programmatic changes such as
        // setName also trigger validation.
        ibanInput.addTextChangedListener(textWatcher);
        nameInput.addTextChangedListener(textWatcher);

        setBackgroundResource(R.color.white);
        int padding = getResources().getDimensionPixelSize(R.dimen.add_payment_method_default_padding);
        setPadding(0, padding, 0, padding);
    }

    /**
     * Returns this, typed as View, so calls can be chained.
     */
    public View setName(String name) {
        nameInput.setText(name);
        return this;
    }

    public void focusIban() {
        ibanInput.requestFocus();
    }

    public String getIban() {
        return ibanInput.getText().toString();
    }

    public String getName() {
        return nameInput.getText().toString();
    }

    public BankTransferInfo getPaymentMethodInfo() {
        return new BankTransferInfo(getIban(), getName());
    }

    public void setBankInfoFilledListener(ActionCallback<Boolean> filledListener) {
        this.filledListener = filledListener;
    }
}
