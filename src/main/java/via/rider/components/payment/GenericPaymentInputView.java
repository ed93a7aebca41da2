/*
 * Builds a vertical form of GenericFieldView children from a PaymentMethodInfo's dynamic fields.
 * It keeps only fields with a non-null key, the first field for each key, and a type of exactly
 * "numeric" or "string". One shared text watcher on every child reruns areFieldsValid, which
 * reports the form's validity to an optional Boolean listener. getUpdatedPaymentMethodInfo copies
 * the method info and attaches the typed values, one single-entry map per child in display order.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import hall.georgia.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import via.rider.components.CustomEditText;
import via.rider.components.ExtendedTextWatcher;
import via.rider.frontend.entity.payment.GenericPaymentField;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;

public class GenericPaymentInputView extends LinearLayout {
    private static final ViaLogger logger = ViaLogger.getLogger(GenericPaymentInputView.class);
    protected PaymentMethodInfo paymentMethodInfo;
    protected LinearLayout fieldsContainer;
    @Nullable
    protected ActionCallback<Boolean> changeListener;
    /**
     * Shared by every child input, so any keystroke revalidates the whole form.
     */
    protected ExtendedTextWatcher textWatcher = new ExtendedTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            areFieldsValid();
        }
    };

    public GenericPaymentInputView(Context context, PaymentMethodInfo paymentMethodInfo) {
        super(context);
        this.paymentMethodInfo = paymentMethodInfo;
        initView(context);
    }

    /**
     * Walks the children in order. An optional child counts as valid, and a mandatory child must
     * meet its minimum length. The first failing child stops the walk with false, and no children
     * gives true. Example: children [optional A, B with min 4 holding "12"] gives A true, then B
     * false, then break, so the result is false.
     */
    public boolean areFieldsValid () {
        boolean isValid = false;
        if (fieldsContainer.getChildCount() == 0) {
            isValid = true;
        } else {
            int index = 0;
            while (fieldsContainer.getChildCount() - index > 0) {
                // The cast relies on initView adding only GenericFieldView children to the
                // container.
                if (((GenericFieldView) fieldsContainer.getChildAt(index)).isOptional()) {
                    isValid = true;
                    index++;
                } else {
                    // The child's key is used to find its field in the raw getDynamicFields list,
                    // taking the first field with that key, as the key filter in initView does.
                    GenericFieldView child = (GenericFieldView) fieldsContainer.getChildAt(index);
                    isValid = hasMinLength(child.getFieldInput(), findFieldByKey(child.getFieldKey()));
                    if (!isValid) {
                        break;
                    }
                    index++;
                }
            }
        }
        // The listener is notified on every check, including direct calls from outside this class.
        if (changeListener != null) {
            changeListener.call(isValid);
        }
        return isValid;
    }

    protected void initView(Context context) {
        // Inflating the layout must come before the container lookup below.
        inflate(getContext(), R.layout.generic_payment_input_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        fieldsContainer = findViewById(R.id.llGenericInputFieldsContainer);

        // Set.add returns false for a key already seen, which is how the second filter drops
        // duplicates. The null filter runs first, so null keys never enter the set. Example: keys
        // [a, null, a, b] become [a, b].
        Set<String> usedKeys = new HashSet<>();

        // fromIterable with no scheduler runs synchronously, so blockingGet returns at once.
        // RxJava rejects a null source, so the dynamic field list must not be null.
        List<GenericPaymentField> fields = Observable.fromIterable(paymentMethodInfo.getDynamicFields())
                .filter(field -> Objects.nonNull(field.getKey())) // has key
                .filter(field -> usedKeys.add(field.getKey())) // unique key
                .toList()
                .blockingGet();


        if (fields != null && fields.size() > 0) {
            for (GenericPaymentField fieldInfo : fields) {
                // The match is exact and case-sensitive, so "Numeric" is skipped here even though
                // GenericFieldView would lowercase it. A null type makes the string switch throw.
                if (isSupportedType(fieldInfo.getGenericFieldType())) {
                    GenericFieldView genericFieldView = new GenericFieldView(context, fieldInfo);
                    ((CustomEditText) genericFieldView.findViewById(R.id.etGenericInput)).addTextChangedListener(textWatcher);
                    fieldsContainer.addView(genericFieldView);
                }
            }
        }
    }

    /**
     * Returns the first field with an equal key, or null if none matches; Objects.equals also
     * matches a null key.
     */
    private GenericPaymentField findFieldByKey(String key) {
        for (GenericPaymentField field : paymentMethodInfo.getDynamicFields()) {
            if (Objects.equals(field.getKey(), key)) {
                return field;
            }
        }
        return null;
    }

    /**
     * The field must be non-null.
     */
    protected boolean hasMinLength(String s, GenericPaymentField field) {
        return s.length() >= field.getMinLength();
    }

    protected boolean isSupportedType(String genericFieldType) {
        switch (genericFieldType) {
            case "numeric":
            case "string":
                return true;

        }
        return false;
    }

    /**
     * Does nothing when the form has no fields.
     */
    public void focusFirstField() {
        if (fieldsContainer.getChildAt(0) != null) {
            fieldsContainer.getChildAt(0).requestFocus();
        }
    }

    /**
     * Example: children card="1234" and name="" give [{card=1234}, {name=}]. Each map holds one
     * entry, and the list follows child order.
     */
    protected ArrayList<Map<String, String>> getDynamicInputFields() {
        ArrayList<Map<String, String>> dynamicInputFields = new ArrayList<>();
        int i = 0;
        while (fieldsContainer.getChildCount() - i > 0) {
            String key = ((GenericFieldView) fieldsContainer.getChildAt(i)).getFieldKey();
            String value = ((GenericFieldView) fieldsContainer.getChildAt(i)).getFieldInput();
            Map<String,String> field = new HashMap<>();
            field.put(key, value);
            dynamicInputFields.add(field);
            i++;
        }
        return dynamicInputFields;
    }

    /**
     * Builds a new PaymentMethodInfo from the current one's values. It then attaches the typed
     * inputs and replaces the method and provider types with their server-side values.
     */
    public PaymentMethodInfo getUpdatedPaymentMethodInfo() {
        if (paymentMethodInfo != null) {
            PaymentMethodInfo updatedPaymentMethodInfo = new PaymentMethodInfo(
                    paymentMethodInfo.getPaymentMethodType(),
                    paymentMethodInfo.getName(),
                    paymentMethodInfo.getPurchaseLink(),
                    paymentMethodInfo.getPurchaseLinkText(),
                    paymentMethodInfo.isSupportRedeem(),
                    paymentMethodInfo.getPromoCodeFieldPlaceholder(),
                    paymentMethodInfo.isGenericPaymentMethod(),
                    paymentMethodInfo.isGenericNativePaymentMethod(),
                    paymentMethodInfo.getPaymentProviderString(),
                    paymentMethodInfo.isZipRequired(),
                    paymentMethodInfo.getPaymentProviderString(),
                    paymentMethodInfo.getServerPaymentMethodType(),
                    paymentMethodInfo.getDynamicFields(), null, null);
            updatedPaymentMethodInfo.setDynamicInputFields(getDynamicInputFields());
            updatedPaymentMethodInfo.setPaymentMethodType(paymentMethodInfo.getServerPaymentMethodType());
            updatedPaymentMethodInfo.setPaymentProviderType(paymentMethodInfo.getServerPaymentProviderType());
            logger.error("getUpdatedPaymentMethodInfo()::updatedPaymentMethodInfo" + updatedPaymentMethodInfo);
            return updatedPaymentMethodInfo;
        } else {
            logger.error("getUpdatedPaymentMethodInfo()::paymentMethodInfo is null");
        }
        // Reached only when paymentMethodInfo is null, so null is returned.
        return paymentMethodInfo;
    }

    public void setGenericFieldsChangeListener(ActionCallback<Boolean> changeListener) {
        this.changeListener = changeListener;
    }
}
