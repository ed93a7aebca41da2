/*
 * Voucher code entry: a text input plus an optional link for buying vouchers. Every text change is
 * passed to an optional listener as the full current text. bindPaymentMethodInfo stores the method
 * info and shows the link only when both the purchase link and its text are non-empty. A link
 * click gives the caller's listener the stored purchase link, or "" when no info is bound.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ExtendedTextWatcher;
import via.rider.components.SingleClickListener;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.interfaces.ActionCallback;

public class VoucherInputView extends LinearLayout {
    private CustomEditText voucherInput;
    private CustomTextView purchaseLinkView;
    private PaymentMethodInfo paymentMethodInfo;

    @Nullable
    private ActionCallback<String> codeChangeListener;

    /**
     * Each shorter constructor passes null attributes and zero styles on to the four-argument one,
     * which alone calls initView.
     */
    public VoucherInputView(Context context) {
        this(context, null);
    }

    public VoucherInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoucherInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VoucherInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.voucher_input_code_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        // Fills the parent's width and wraps its content height.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        voucherInput = findViewById(R.id.etVoucherInput);
        ImageView voucherScissors = findViewById(R.id.ivVoucherScissors);
        purchaseLinkView = findViewById(R.id.tvGoToVoucherPurchase);


        // onTextChanged fires while each change is applied, including changes made by
        // setVoucherCode, so the listener also hears programmatic updates.
        voucherInput.addTextChangedListener(new ExtendedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeChangeListener != null) {
                    codeChangeListener.call(s.toString());
                }
            }
        });
    }

    public void focusInput() {
        voucherInput.requestFocus();
    }

    /**
     * Passing null clears the stored info and hides the link. Returns this for chaining.
     */
    public VoucherInputView bindPaymentMethodInfo(@Nullable PaymentMethodInfo paymentMethodInfo) {
        this.paymentMethodInfo = paymentMethodInfo;

        if (paymentMethodInfo != null &&
                !TextUtils.isEmpty(paymentMethodInfo.getPurchaseLink()) &&
                !TextUtils.isEmpty(paymentMethodInfo.getPurchaseLinkText())) {
            purchaseLinkView.setText(paymentMethodInfo.getPurchaseLinkText());
            purchaseLinkView.setVisibility(VISIBLE);
        } else {
            purchaseLinkView.setVisibility(GONE);
        }

        if(paymentMethodInfo != null && !TextUtils.isEmpty(paymentMethodInfo.getPromoCodeFieldPlaceholder())){
        }
        return this;
    }

    public PaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    public String getVoucherCode() {
        return voucherInput.getText().toString();
    }

    public void setCodeChangeListener(@Nullable ActionCallback<String> codeChangeListener) {
        this.codeChangeListener = codeChangeListener;
    }

    public void setOnEditorActionListener(@Nullable TextView.OnEditorActionListener l) {
        voucherInput.setOnEditorActionListener(l);
    }

    public void setVoucherCode(String voucherCode) {
        voucherInput.setText(voucherCode);
    }

    /**
     * The listener and paymentMethodInfo are read at click time, so a later bindPaymentMethodInfo
     * changes which link is passed. Calling this again replaces the previous click listener.
     */
    public void setVoucherLinkClickListener(@Nullable ActionCallback<String> listener) {
        purchaseLinkView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.call(paymentMethodInfo != null
                            ? paymentMethodInfo.getPurchaseLink()
                            : "");
                }
            }
        });
    }
}
