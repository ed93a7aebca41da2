/*
 * One generic payment field: an input box configured from a GenericPaymentField and a title label
 * above it. The field's type, maximum length, placeholder and title configure the box. The title
 * is shown while the box has focus or holds text, and hidden otherwise. The parent form reads the
 * key, the typed text and the optional status from it.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.GenericPaymentField;

public class GenericFieldView extends FrameLayout {

    private final GenericPaymentField fieldInfo;
    private CustomTextView titleView;
    private CustomEditText input;

    public GenericFieldView(@NonNull Context context, GenericPaymentField fieldInfo) {
        super(context);
        this.fieldInfo = fieldInfo;
        initView();
    }

    /**
     * The type must be non-null, because toLowerCase on null throws NullPointerException.
     * Lowercasing uses the device's default locale; "numeric" gives number and everything else
     * gives text.
     */
    private int toInputType(String fieldType) {
        switch (fieldType.toLowerCase()) {
            case "numeric":
                return InputType.TYPE_CLASS_NUMBER;
            case "string":
                return InputType.TYPE_CLASS_TEXT;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    private void initView() {
        // With null field info nothing is inflated, and input and titleView stay null.
        if (fieldInfo != null) {
            inflate(getContext(), R.layout.view_generic_field, this);
            this.input = findViewById(R.id.etGenericInput);
            this.titleView = findViewById(R.id.tvGenericFieldTitle);
            // Title visibility is only updated on focus changes, so until the first one it keeps
            // whatever the layout sets.
            input.setOnFocusChangeListener((v, hasFocus) -> updateTitleVisibility(v, hasFocus));
            input.setInputType(toInputType(fieldInfo.getGenericFieldType()));
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(fieldInfo.getMaxLength()) });
            input.setHint(fieldInfo.getGenericFieldPlaceholder());
            titleView.setText(fieldInfo.getGenericFieldTitle());
        }
    }

    private void updateTitleVisibility(View v, boolean hasFocus) {
        // Example: an unfocused box holding "42" keeps its title visible. INVISIBLE rather than
        // GONE keeps the title's space so the box does not shift.
        if (hasFocus || !TextUtils.isEmpty(input.getText())) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Optional means a minimum length of exactly zero.
     */
    public boolean isOptional() {
        return fieldInfo.getMinLength() == 0;
    }

    public String getFieldInput() {
        return input.getText().toString();
    }

    public String getFieldKey() {
        return fieldInfo.getKey();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }
}
