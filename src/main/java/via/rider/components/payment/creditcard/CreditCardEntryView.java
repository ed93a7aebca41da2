/*
 * Builds a card entry form with four fields (number, expiry, CVV and postal code) that share one
 * CreditCardForm model. Each edit is passed to the model, and the field is rewritten with the
 * model's formatted text while the cursor is kept in place. Focus then moves to the next field
 * that still needs input. Fields report back through two callbacks: onTextChange for edits and
 * onTextCleared, which steps focus back one field. After each change the length limits and the
 * brand icon are refreshed, invalid fields are shaken and shown in red, and the
 * CardInfoFilledListener is told. The postal field takes part only while its container is visible,
 * which setZipCodeVisible controls together with the model's postal-required flag.
 */
package via.rider.components.payment.creditcard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.braintreepayments.cardform.utils.CardType;

import hall.georgia.R;

import io.card.payment.CreditCard;

import java.util.Arrays;
import java.util.List;

import via.rider.components.CustomButton;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.genericlisteners.RefreshCallback;

public class CreditCardEntryView extends LinearLayout implements CreditEntryDelegate,
    CreditEntryEditText.TextChangeListener {

  /**
   * onCardInfoFilled runs after every handled text change with the shared model, complete or not,
   * and onInvalidInput runs each time shakeInvalidField is called.
   */
  public interface CardInfoFilledListener {

    void onCardInfoFilled(CreditCardForm creditCard);

    void onInvalidInput();
  }

  /**
   * One model lives for the whole life of the view, and getCreditCard hands out this same
   * instance, so callers see later edits through it.
   */
  private CreditCardForm creditCard = new CreditCardForm();
  private CreditEntryEditText cardNumberField;
  private CreditEntryEditText expDateField;
  private CreditEntryEditText zipCodeField;
  private CreditEntryEditText cvvField;
  /**
   * Holds the fixed order number, expiry, CVV, zip; setDelegates, hasFocus and
   * setOnFocusChangeListener all walk this list.
   */
  private List<CreditEntryEditText> editTexts;
  private CardInfoFilledListener cardInfoFilledListener;
  private LinearLayout zipCodeContainer;
  private View cardNumberLabel;
  private View expirationDateLabel;
  private View cvvLabel;
  private View zipCodeLabel;
  private CustomButton scanCardButton;

  public CreditCardEntryView(Context context) {
    super(context);
    initViews(context, null, 0, 0);
  }

  /**
   * Inflates the layout into this view and registers the view as text listener and delegate of
   * every field. editTexts must be built before setDelegates runs, because that loop reads it.
   */
  private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    inflate(context, R.layout.custom_credit_card_entry, this);
    cardNumberField = (CreditEntryEditText) findViewById(R.id.custom_card_number_tv);
    scanCardButton = (CustomButton) findViewById(R.id.btnScanCard);
    expDateField = (CreditEntryEditText) findViewById(R.id.custom_exp_date_tv);
    cvvField = (CreditEntryEditText) findViewById(R.id.custom_security_tv);
    cardNumberLabel = findViewById(R.id.tvLabelCreditCardNumber);
    expirationDateLabel = findViewById(R.id.tvLabelExpirationDate);
    cvvLabel = findViewById(R.id.tvLabelCVV);
    zipCodeLabel = findViewById(R.id.tvLabelZipCode);
    zipCodeField = (CreditEntryEditText) findViewById(R.id.custom_zip_tv);
    zipCodeContainer = (LinearLayout) findViewById(R.id.llCcZipCodeContainer);
    cardNumberField.setAfterTextChangeListener(this);
    expDateField.setAfterTextChangeListener(this);
    cvvField.setAfterTextChangeListener(this);
    zipCodeField.setAfterTextChangeListener(this);

    zipCodeField.setMaxLength(8);
    updateCardNumberHint();
    expDateField.setHint(R.string.credit_card_expire);
    cvvField.setHint(R.string.credit_card_cvv);
    zipCodeField.setHint(R.string.zip_code);

    editTexts = Arrays.asList(cardNumberField, expDateField, cvvField, zipCodeField);

    setDelegates();
    // Only the first three fields get the default action handler here; the zip field's handler
    // comes from setOnEditListenerToZip, and setOnEditListenerToCvv replaces this one on the CVV
    // field.
    cardNumberField.setOnEditorActionListener(editorActionListener);
    expDateField.setOnEditorActionListener(editorActionListener);
    cvvField.setOnEditorActionListener(editorActionListener);
    // These focus listeners keep the floating labels in sync. The overridden
    // setOnFocusChangeListener replaces them on all four fields, after which labels stop updating
    // on focus.
    cardNumberField.setOnFocusChangeListener(
        (view, b) -> onCardNumberFocusChanged(view, b)
    );
    expDateField.setOnFocusChangeListener(
        (view, b) -> onExpDateFocusChanged(view, b)
    );
    cvvField.setOnFocusChangeListener(
        (view, b) -> onSecurityCodeFocusChanged(view, b)
    );
  }

  private void onCardNumberFocusChanged(View view, boolean b) {
    updateLabelVisibility();
  }

  private void onExpDateFocusChanged(View view, boolean b) {
    updateLabelVisibility();
  }

  private void onSecurityCodeFocusChanged(View view, boolean b) {
    updateLabelVisibility();
  }

  /**
   * Reports the action as handled (true) for the Enter key or IME Done and as unhandled (false)
   * for anything else, so actions such as Next keep their normal behaviour.
   */
  TextView.OnEditorActionListener editorActionListener = (textView, actionId, event) -> {
    boolean actionDone = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        || actionId == EditorInfo.IME_ACTION_DONE;
    return actionDone;
  };

  private void clearErrorColor(EditText editText) {
    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.profile_info_text_color));
  }

  private void setDelegates() {
    for (CreditEntryEditText creditEntryEditText : editTexts) {
      creditEntryEditText.setDelegate(this);
    }
  }

  /**
   * A label shows while its field has text or focus. INVISIBLE rather than GONE keeps its space,
   * so the form does not jump as labels appear.
   */
  private void updateLabelVisibility() {
    cardNumberLabel.setVisibility(
        ((cardNumberField.getText().length() > 0) || cardNumberField.hasFocus()) ? VISIBLE
            : INVISIBLE);
    expirationDateLabel.setVisibility(
        ((expDateField.getText().length() > 0) || expDateField.hasFocus()) ? VISIBLE : INVISIBLE);
    cvvLabel.setVisibility(
        ((cvvField.getText().length() > 0) || cvvField.hasFocus()) ? VISIBLE : INVISIBLE);
    zipCodeLabel.setVisibility(((zipCodeField.getText().length() > 0) || zipCodeField.hasFocus())
        ? VISIBLE : INVISIBLE);
  }

  /**
   * Steps focus back one field: expiry goes to number, CVV to expiry, and zip to CVV, the last
   * only while the zip row is visible. Clearing the number field moves nothing.
   */
  @Override
  public void onTextCleared(CreditEntryEditText creditEntryEditText) {
    if (creditEntryEditText.isSameField(expDateField)) {
      focusEditText(cardNumberField);
    } else if (creditEntryEditText.isSameField(cvvField)) {
      focusEditText(expDateField);
    } else if (zipCodeContainer.getVisibility() == View.VISIBLE && creditEntryEditText
        .isSameField(zipCodeField)) {
      focusEditText(cvvField);
    }
  }

  @Override
  public void onTextChange(
      CreditEntryEditText creditEntryEditText, Editable s, boolean isDeleteClicked) {
    // Stays null when no branch matches, which happens for the zip field while its container is
    // hidden.
    CreditInput creditInput = null;
    if (creditEntryEditText.isSameField(cardNumberField)) {
      creditInput = creditCard.updateCardNumber(s.toString());
      // Jumps ahead to the next empty field when the model reports the number input as empty.
      if (creditInput.isEmpty()) {
        focusNextEmptyField();
      }
    } else if (creditEntryEditText.isSameField(expDateField)) {
      creditInput = creditCard.updateExpiration(s.toString(), isDeleteClicked);
      if (creditInput.isValid()) {
        focusSecurityCodeIfNeeded();
      } else if (creditInput.getText().length() < creditInput.toString().length()) {
        shakeInvalidField(creditEntryEditText);
      }
    } else if (creditEntryEditText.isSameField(cvvField)) {
      creditInput = creditCard.updateCvv(s.toString());
      if (creditInput.isValid()) {
        // Passes false, which in focusZipIfVisible means the zip field is focused whenever it is
        // visible.
        focusZipIfVisible(false);
      }
    } else if (zipCodeContainer.getVisibility() == View.VISIBLE && creditEntryEditText
        .isSameField(zipCodeField)) {
      // the zip code is only handled while its field is visible
      creditInput = creditCard.updatePostalCode(s.toString());
      if (creditInput.isValid()) {
        focusFirstIncompleteField();
      }
    }

    // The fun part here, we need to take care of cursor position by ourselves since editing the
    // string resets the cursor to index=0.
    // We need to keep the cursor pointing to the same location as when the user typed a letter.
    if (s.length() > 0) {
      // This may happen when deleting string from start to end by holding delete key
      int indexOfLastChangedChar = creditEntryEditText.getSelectionStart() > 0
          ? creditEntryEditText.getSelectionStart() - 1 : 0;
      // Example: the field holds "4111" and a fifth '1' is typed, so the selection is 5 and the
      // index is 4. If the model returns "4111 1", the search starts at index 4, skips the space
      // and finds '1' at index 5, so the cursor lands at 6, just after the new digit.
      char lastCharTyped = s.charAt(indexOfLastChangedChar);

      String afterText = creditInput.getText();
      s.clear();
      s.append(afterText);

      // When the model's string is shorter than its text and that text ends in "/", the cursor
      // search is skipped and the cursor stays where clearing and appending left it.
      boolean deletedChar = creditInput.toString().length() < afterText.length() && afterText
          .endsWith("/");
      if (!deletedChar) {
        for (int i = 0; i < s.length(); i++) {
          if (s.charAt(i) == lastCharTyped && i >= indexOfLastChangedChar) {
            creditEntryEditText.setSelection(i + 1);
            break;
          }
        }
      }

    }

    // Runs after every change, because the brand, and with it the length limits and the icon, can
    // change as the number is typed.
    updateCardNumberConstraints(creditCard.getCardType());

    // Shakes only when the model reports the input as empty and also not valid.
    if (creditInput != null && creditInput.isEmpty()) {
      if (!creditInput.isValid()) {
        shakeInvalidField(creditEntryEditText);
      }
    }

    // Fires on every change, including partial or invalid input, so the listener has to check
    // completeness itself.
    if (cardInfoFilledListener != null) {
      cardInfoFilledListener.onCardInfoFilled(creditCard);
    }

  }

  @Override
  public void focusEditText(CreditEntryEditText creditEntryEditText) {
    // A field that is not focusable in touch mode refuses requestFocus while touch mode is on. The
    // flag is therefore turned on just for this request and then turned off again, and the field
    // keeps focus until something else takes it.
    creditEntryEditText.setFocusableInTouchMode(true);
    creditEntryEditText.requestFocus();
    creditEntryEditText.setFocusableInTouchMode(false);
    // The CVV limit is reset on focus to the length the current brand's security code uses.
    if (creditEntryEditText.isSameField(cvvField)) {
      cvvField.setMaxLength(creditCard.getCardType().getSecurityCodeLength());
    }
  }

  public void focusCardNumber() {
    if (cardNumberField.isEnabled()) {
      focusEditText(cardNumberField);
    }
  }

  public CreditCardEntryView withPaymentMethodInfo(@Nullable PaymentMethodInfo paymentMethodInfo) {
    setZipCodeVisible(paymentMethodInfo.isZipRequired());
    return this;
  }

  public CardInfoFilledListener getCardInfoFilledListener() {
    return cardInfoFilledListener;
  }

  public CreditCardForm getCreditCard() {
    return creditCard;
  }

  /**
   * Shows the brand icon only when the model does not accept the number, with Maestro sharing the
   * Mastercard icon and any unlisted brand using the default. An accepted number, checked against
   * the prefixes from setCommuterBenefitBins, always gets one fixed icon.
   */
  public int getImage() {
    if (!creditCard.isCardNumberAllowed()) {
      switch (creditCard.getCardType()) {
        case AMEX:
          return R.drawable.ic_card_amex_dark;
        case DISCOVER:
          return R.drawable.ic_card_discover_dark;
        case MASTERCARD:
        case MAESTRO:
          return R.drawable.ic_card_master_dark;
        case VISA:
          return R.drawable.ic_card_visa_dark;
        case JCB:
          return R.drawable.ic_card_jcb_dark;
      }
      return R.drawable.ic_card_default_dark;
    }
    return R.drawable.ic_card_cb_dark;
  }

  /**
   * Counts the form as focused when any of its four fields has focus, whatever the container's own
   * focus state.
   */
  @Override
  public boolean hasFocus() {
    for (CreditEntryEditText editText : editTexts) {
      if (editText.hasFocus()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Picks the expiry field first when it is empty or invalid. Otherwise, with zip visible, a
   * Maestro card goes straight to zip, and other cards go to CVV if it is invalid, then to zip if
   * it is invalid. With zip hidden, CVV is focused only when it is required and empty or invalid.
   * If everything passes, focus does not move.
   */
  public void focusNextEmptyField() {
    if (!TextUtils.isEmpty(expDateField.getText()) && creditCard.getExpiration().isValid()) {
      if (zipCodeContainer.getVisibility() == View.VISIBLE) {
        if (creditCard.getCardType().equals(CardType.MAESTRO)) {
          focusEditText(zipCodeField);
        } else if (!creditCard.getCvv().isValid()) {
          focusEditText(cvvField);
        } else if (!creditCard.getPostalCode().isValid()) {
          focusEditText(zipCodeField);
        }
      } else {
        if (creditCard.isCvvRequired() && (
            TextUtils.isEmpty(cvvField.getText()) || !creditCard.getCvv().isValid())) {
          focusEditText(cvvField);
        }
      }
    } else {
      focusEditText(expDateField);
    }
  }

  public void updateCardNumberConstraints(CardType cardType) {
    // Limits come from the model's current number and brand, not from the cardType argument.
    cardNumberField.setMaxLength(creditCard.getCardNumber().getFormattedLength());
    cvvField.setMaxLength(creditCard.getCardType().getSecurityCodeLength());
    cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getImage(), 0, 0, 0);
  }

  /**
   * Turns the text red and uses a Handler on the calling thread's looper to restore the normal
   * colour after 1000 ms; the shake animation runs meanwhile.
   */
  public void shakeInvalidField(EditText editText) {
    if (cardInfoFilledListener != null) {
      cardInfoFilledListener.onInvalidInput();
    }
    Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.cc_shake);
    editText.startAnimation(shake);
    editText.setTextColor(Color.RED);
    Handler handler = new Handler();
    handler.postDelayed(
        () -> clearErrorColor(editText), 1000
    );
  }

  public void setCardFilledListener(CardInfoFilledListener cardInfoFilledListener) {
    this.cardInfoFilledListener = cardInfoFilledListener;
  }

  public void setCommuterBenefitBins(List<String> commuterBenefitBins) {
    creditCard.setAllowedPrefixes(commuterBenefitBins);
  }

  public void setOnEditListenerToCvv(TextView.OnEditorActionListener listener) {
    cvvField.setOnEditorActionListener(listener);
  }

  public void setOnEditListenerToZip(TextView.OnEditorActionListener listener) {
    zipCodeField.setOnEditorActionListener(listener);
  }

  /**
   * Puts the same listener on all four fields and replaces the label-updating listeners set in
   * initViews.
   */
  @Override
  public void setOnFocusChangeListener(OnFocusChangeListener listener) {
    for (CreditEntryEditText editText : editTexts) {
      editText.setOnFocusChangeListener(listener);
    }
  }

  public void setScanCardClickListener(@NonNull RefreshCallback callback) {
    scanCardButton.setOnClickListener(v -> callback.onRefresh());
  }

  /**
   * Fills only the parts the scan returned, and the postal code only while its row is visible.
   * Subtracting 2000 gives a two-digit year, so month 4 of year 20YY is written "4/YY" with no
   * zero padding on the month.
   */
  public void setScannedCardResults(CreditCard scannedCard) {
    if (scannedCard != null) {
      if (!TextUtils.isEmpty(scannedCard.cardNumber)) {
        cardNumberField.setText(scannedCard.cardNumber);
      }
      if (scannedCard.isExpiryValid()) {
        expDateField.setText(scannedCard.expiryMonth + "/" + (scannedCard.expiryYear - 2000));
      }
      if (!TextUtils.isEmpty(scannedCard.cvv)) {
        cvvField.setText(scannedCard.cvv);
      }
      if (zipCodeContainer.getVisibility() == View.VISIBLE) {
        if (!TextUtils.isEmpty(scannedCard.postalCode)) {
          zipCodeField.setText(scannedCard.postalCode);
        }
      }
    }
  }

  /**
   * Keeps the model's postal-required flag and the row's visibility in step. GONE removes the
   * row's space from the layout.
   */
  public void setZipCodeVisible(boolean visible) {
    creditCard.setPostalRequired(visible);
    zipCodeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void focusSecurityCodeIfNeeded() {
    if (creditCard.isCvvRequired()) {
      focusEditText(cvvField);
    }
  }

  /**
   * Focuses zip only when the argument is false and the row is visible; onTextChange always passes
   * false.
   */
  public void focusZipIfVisible(boolean shouldFocus) {
    if (!shouldFocus && zipCodeContainer.getVisibility() == View.VISIBLE) {
      focusEditText(zipCodeField);
    }

  }

  /**
   * Checks in the order number, expiry, then CVV (only when required) and focuses the first one
   * that is empty or invalid. Zip is never picked here.
   */
  public void focusFirstIncompleteField() {
    if (TextUtils.isEmpty(cardNumberField.getText()) || !creditCard.getCardNumber().isValid()) {
      focusEditText(cardNumberField);
    } else if (TextUtils.isEmpty(expDateField.getText()) || !creditCard.getExpiration().isValid()) {
      focusEditText(expDateField);
    } else if (creditCard.isCvvRequired()) {
      if (TextUtils.isEmpty(cvvField.getText()) || !creditCard.getCvv().isValid()) {
        focusEditText(cvvField);
      }
    }
  }

  /**
   * Uses a different hint string when voice-over accessibility is on, so a screen reader announces
   * a readable label.
   */
  public void updateCardNumberHint() {
    cardNumberField.setHint("");
    if (AccessibilityUtils.isVoiceOverEnabled()) {
      cardNumberField.setHint(R.string.credit_card_number);
    } else {
      cardNumberField.setHint(R.string.card_number_hint);
    }
  }

}
