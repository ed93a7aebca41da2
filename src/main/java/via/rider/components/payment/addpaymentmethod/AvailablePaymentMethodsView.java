/*
 * A vertical white LinearLayout that lists the payment methods a rider can add. setPaymentMethods
 * splits the given list by isExpandable, adds one ExpandablePaymentMethodView per expandable
 * method first, then, if any plain methods exist, a delimiter (only when expandable rows precede
 * it) and one AddPaymentMethodButton per plain method. Each button tap, expand or collapse is
 * reported to the PaymentMethodListener as the method plus a flag: true for a button tap, or the
 * row's expanded state for an expandable row. Save buttons found in the rows are collected in
 * saveButtons so the public setters can change them all together, and the typed getters search the
 * children for a form view. setPaymentMethods only appends children, so a second call adds a
 * second set of rows.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.CustomButton;
import via.rider.components.payment.BankTransferView;
import via.rider.components.payment.GenericPaymentInputView;
import via.rider.components.payment.VoucherInputView;
import via.rider.components.payment.WalletInputView;
import via.rider.components.payment.creditcard.CreditCardEntryView;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.ProfileUtils;

public class AvailablePaymentMethodsView extends LinearLayout {

    /**
     * Set by setPaymentMethods; until then notifyListener skips every event.
     */
    private PaymentMethodListener listener;
    /**
     * Created in initView and filled by addExpandablePaymentMethods with each row's btnSave; the
     * public save-button methods act on every entry.
     */
    private List<CustomButton> saveButtons;

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    private void notifyListener(@NonNull PaymentMethodInfo paymentMethodInfo, boolean isAdd) {
        if (listener != null) {
            listener.onPaymentMethodChanged(paymentMethodInfo, isAdd);
        }
    }

    /**
     * Nothing is added when there are no plain methods, so the delimiter never appears alone at
     * the end.
     */
    private void addPaymentMethodButtons(List<PaymentMethodInfo> expandablePaymentMethod, List<PaymentMethodInfo> buttonPaymentMethods) {
        if (ListUtils.isEmpty(buttonPaymentMethods)) {
            return;
        }

        if (!ListUtils.isEmpty(expandablePaymentMethod)) {
            // Inflated without a parent, so the layout_ attributes on the delimiter's root are not
            // applied and LinearLayout supplies default params.
            addView(LayoutInflater.from(getContext()).inflate(R.layout.add_payment_method_delimiter, null));
        }

        for (PaymentMethodInfo pminfo : buttonPaymentMethods) {
            // Each callback captures its own PaymentMethodInfo and reports it with isAdd true; the
            // type argument from the button is not needed for that.
            addView(new AddPaymentMethodButton(getContext(), pminfo, (aType) -> onAddPaymentMethodSelected(pminfo, aType)));
        }
    }

    private void addExpandablePaymentMethods(List<PaymentMethodInfo> expandablePaymentMethodInfos, List<PaymentMethodInfo> paymentMethodButtonList, String bankName) {
        if (ListUtils.isEmpty(expandablePaymentMethodInfos)) {
            return;
        }

        for (int i = 0; i < expandablePaymentMethodInfos.size(); i++) {
            PaymentMethodInfo pminfo = expandablePaymentMethodInfos.get(i);
            // Null for types without an inline form; such entries are skipped and add no row.
            ExpandablePaymentMethodView<? super View> paymentMethodView = createPaymentMethodView(pminfo, bankName);

            if (paymentMethodView != null) {
                paymentMethodView.setPaymentMethodName(ProfileUtils.getPaymentMethodInfoName(pminfo));
                // Generic methods always get the generic dark card icon; other methods look up a
                // dark icon by method and provider type, and the small icon URL is passed along.
                paymentMethodView.setPaymentMethodLogo(pminfo.isGenericPaymentMethod() ? R.drawable.ic_card_generic_payment_dark :
                        PaymentMethodIcons.getDarkIcon(pminfo.getPaymentMethodType(), pminfo.getPaymentProviderType()),
                        pminfo.getSmallIconUrl());

                addView(paymentMethodView);

                // Only rows whose form contains a btnSave contribute a save button.
                if (paymentMethodView.findViewById(R.id.btnSave) != null) {
                    saveButtons.add((CustomButton) paymentMethodView.findViewById(R.id.btnSave));
                }

                // Three layouts: a lone expandable method with no buttons is expanded with no
                // checkbox; with at most three methods in total the first row starts expanded with
                // a checkbox; otherwise rows start collapsed. Example: 2 expandable plus 1 button
                // gives 3, so row 0 expands and row 1 stays collapsed; 4 in total expands none.
                if (expandablePaymentMethodInfos.size() == 1 && ListUtils.isEmpty(paymentMethodButtonList)) { //single expandable payment method
                    paymentMethodView.setCheckBoxVisibility(GONE);
                    // The lone row gets no click listener, so it cannot be collapsed; the callback
                    // reports its expanded state to the listener.
                    paymentMethodView.expand(true, false, (result) -> onPaymentMethodChecked(pminfo, paymentMethodView, result));
                } else if (ListUtils.safeSize(expandablePaymentMethodInfos) + ListUtils.safeSize(paymentMethodButtonList) <= 3 && i == 0) {
                    paymentMethodView.setCheckBoxVisibility(VISIBLE);
                    // The pre-expanded compact row uses the same accordion behaviour as the other
                    // rows through expandPaymentMethod.
                    paymentMethodView.setOnClickListener((view) -> onCompactPaymentMethodClicked(paymentMethodView, pminfo, view));

                    paymentMethodView.expand(true, false, (oldState) -> onCompactPaymentMethodChecked(pminfo, paymentMethodView, oldState));
                } else {
                    paymentMethodView.setOnClickListener(view -> onPaymentMethodClicked(paymentMethodView, pminfo, view));
                    paymentMethodView.setCheckBoxVisibility(VISIBLE);
                }

                // Built from the initial expanded state; onExpandedStateUpdated rebuilds it after
                // each toggle.
                setPaymentMethodViewContentDescription(paymentMethodView);
            }
        }
    }

    /**
     * Works as an accordion: every other expandable row is collapsed, then this one is toggled, so
     * tapping an open row closes it.
     */
    private void expandPaymentMethod(@NonNull ExpandablePaymentMethodView<?> expandablePaymentMethodView, @NonNull PaymentMethodInfo paymentMethodInfo) {
        // Clickability comes back in onExpandedStateUpdated, which runs from the toggle callback,
        // so a second tap is ignored until the toggle completes.
        expandablePaymentMethodView.setClickable(false); // Prevent duplicate clicks while expanding

        // Collapse the other payment methods first
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ExpandablePaymentMethodView) {
                // The tapped row is skipped here so that toggle alone decides whether it opens or
                // closes.
                if (!view.equals(expandablePaymentMethodView)) {
                    ((ExpandablePaymentMethodView<?>) view).collapse(true, true, null);
                }
            }
        }

        expandablePaymentMethodView.toggle(
                state -> onExpandedStateUpdated(paymentMethodInfo, expandablePaymentMethodView, state));
    }

    /**
     * Creates a payment method view for a specific payment method. Uses {@link PaymentMethodType} to create
     * different payment method types.
     *
     * @param paymentMethodInfo The payment method to create a view for.
     *
     * @return The created expandable view, or null if the payment method has no expandable view.
     */
    private ExpandablePaymentMethodView<? super View> createPaymentMethodView(@NonNull PaymentMethodInfo paymentMethodInfo, String bankName) {
        ExpandablePaymentMethodView<? super View> methodView;
        switch (paymentMethodInfo.getPaymentMethodType()) {
            case CREDIT_CARD: {
                CreditCardEntryView creditCardView = new CreditCardEntryView(getContext());
                creditCardView.withPaymentMethodInfo(paymentMethodInfo);
                methodView = new ExpandablePaymentMethodView<>(
                        creditCardView,
                        GONE, getContext(), paymentMethodInfo.getServerPaymentMethodType());
                break;
            }
            case VOUCHER: {
                VoucherInputView voucherView = new VoucherInputView(getContext());
                voucherView.bindPaymentMethodInfo(paymentMethodInfo);
                methodView = new ExpandablePaymentMethodView<>(
                        voucherView,
                        GONE, getContext(), paymentMethodInfo.getServerPaymentMethodType());
                break;
            }
            case SEPA: {
                BankTransferView bankTransferView = new BankTransferView(getContext());
                bankTransferView.setName(bankName);
                methodView = new ExpandablePaymentMethodView<>(
                        bankTransferView,
                        GONE, getContext(),
                        paymentMethodInfo.getServerPaymentMethodType());
                break;
            }
            case WALLET:
                // Only the generic wallet provider has an inline form; other wallets return null
                // and are left out of the list.
                if (paymentMethodInfo.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                    methodView = new ExpandablePaymentMethodView<>(
                            new WalletInputView(getContext(), paymentMethodInfo),
                            GONE, getContext(),
                            paymentMethodInfo.getServerPaymentMethodType());
                    break;
                } else return null;
            case GENERIC_PAYMENT_METHOD:
                // Only a non-empty dynamic field list gives a form, with false as the fallback;
                // otherwise control falls through to default and null is returned.
                if (ObjectUtils.resolveOrElse(() -> !paymentMethodInfo.getDynamicFields().isEmpty(), false)) {
                    methodView = new ExpandablePaymentMethodView<>(
                            new GenericPaymentInputView(getContext(), paymentMethodInfo),
                            GONE, getContext(),
                            paymentMethodInfo.getServerPaymentMethodType()
                    );
                    break;
                } // Do not break so we move to default if there are no dynamic fields
            default:
                return null;
        }

        return methodView;
    }

    private List<PaymentMethodInfo> filterByExpandable(@NonNull List<PaymentMethodInfo> paymentMethods, boolean expandable) {
        // A synchronous RxJava filter: blockingGet returns the list at once, in the input order.
        return Observable.fromIterable(paymentMethods)
                .filter(paymentMethodInfo -> matchesExpandable(expandable, paymentMethodInfo))
                .toList()
                .blockingGet();
    }

    @Nullable
    private View findView(@NonNull Class<?> klass) {
        return findViewByType(klass, null);
    }

    @Nullable
    private View findViewByType(@NonNull Class<?> klass, PaymentMethodType type) {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (klass.isInstance(view)) {
                    return view;
                } else if (view instanceof ExpandablePaymentMethodView) {
                    ExpandablePaymentMethodView<?> e = (ExpandablePaymentMethodView<?>) view;
                    if (klass.isInstance(e.getExpandableView())) {
                        if (type == null) {
                            return e.getExpandableView();
                        } else if (e.getServerPaymentMethodType() == type) {
                            return e.getExpandableView();
                        }
                    }
                }
            }
        }
        return null;
    }

    private void initView(@NonNull Context context) {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setOrientation(VERTICAL);
        // Must exist before setPaymentMethods adds rows, since addExpandablePaymentMethods appends
        // to it.
        saveButtons = new ArrayList<>();
    }

    private boolean isExpandable(PaymentMethodInfo paymentMethodInfo) {
        // A generic method counts as expandable only with a non-empty dynamic field list; every
        // other case uses the type's own flag, so a generic method without fields becomes a plain
        // button.
        if (paymentMethodInfo.getPaymentMethodType().equals(PaymentMethodType.GENERIC_PAYMENT_METHOD) &&
                null != paymentMethodInfo.getDynamicFields() && !paymentMethodInfo.getDynamicFields().isEmpty()) {
            return true;
        }
        return paymentMethodInfo.getPaymentMethodType().isExpandable();
    }

    //region Click listeners
    private void onAddPaymentMethodSelected(PaymentMethodInfo pminfo, PaymentMethodType atype) {
        notifyListener(pminfo, true);
    }

    private void onPaymentMethodChecked(PaymentMethodInfo pmInfo, ExpandablePaymentMethodView<?> paymentMethodView, Object result) {
        // Reports the row's expanded state after the initial expand, so the listener learns which
        // lone method is open.
        notifyListener(pmInfo, paymentMethodView.isExpanded());
    }

    private void onCompactPaymentMethodClicked(ExpandablePaymentMethodView<?> paymentMethodView, PaymentMethodInfo pminfo, View view) {
        expandPaymentMethod(paymentMethodView, pminfo);
    }

    private void onCompactPaymentMethodChecked(PaymentMethodInfo pmInfo, ExpandablePaymentMethodView<?> paymentMethodView, Object result) {
        notifyListener(pmInfo, paymentMethodView.isExpanded());
    }

    private void setPaymentMethodViewContentDescription(@NonNull ExpandablePaymentMethodView<?> paymentMethodView) {
        Context context = getContext();
        // The action label names what a tap will do next: an expanded row offers collapse and a
        // collapsed row offers expand.
        if (paymentMethodView.isExpanded()) {
            paymentMethodView.setContentDescription(context.getString(R.string.talkback_add_payment_method, paymentMethodView.getPaymentMethodName(), context.getString(R.string.talkback_expanded)));
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(context.getString(R.string.talkback_collapse),paymentMethodView);
        } else {
            paymentMethodView.setContentDescription(context.getString(R.string.talkback_add_payment_method, paymentMethodView.getPaymentMethodName(), context.getString(R.string.talkback_collapsed)));
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(context.getString(R.string.talkback_expand),paymentMethodView);
        }
    }

    private void onPaymentMethodClicked(ExpandablePaymentMethodView<?> expandablePaymentMethodView, PaymentMethodInfo pminfo, View view) {
        expandPaymentMethod(expandablePaymentMethodView, pminfo);
    }

    /**
     * Runs when a toggle finishes: the listener gets the new state, clicks disabled in
     * expandPaymentMethod are restored, and the TalkBack description follows the new state.
     */
    private void onExpandedStateUpdated(PaymentMethodInfo paymentMethodInfo, ExpandablePaymentMethodView<?> expandablePaymentMethodView, Object state) {
        notifyListener(paymentMethodInfo, expandablePaymentMethodView.isExpanded());
        expandablePaymentMethodView.setClickable(true);
        setPaymentMethodViewContentDescription(expandablePaymentMethodView);
    }
    //endregion

    private boolean matchesExpandable(boolean expandable, PaymentMethodInfo pmi) throws Exception {
        return isExpandable(pmi) == expandable;
    }

    //region Public API
    public void setPaymentMethods(@NonNull List<PaymentMethodInfo> paymentMethodInfos, @NonNull PaymentMethodListener listener, String bankName) {
        // Stored before any row is added, since the initial expand callbacks notify it.
        this.listener = listener;
        // filter types that have a button from types to expand
        List<PaymentMethodInfo> expandablePaymentMethodInfos = filterByExpandable(paymentMethodInfos, true);
        List<PaymentMethodInfo> buttonPaymentMethods = filterByExpandable(paymentMethodInfos, false);

        // Expandable rows are added before buttons, which sets their on-screen order.
        addExpandablePaymentMethods(expandablePaymentMethodInfos, buttonPaymentMethods, bankName);
        addPaymentMethodButtons(expandablePaymentMethodInfos, buttonPaymentMethods);
    }


    /**
     * Gets a reference to a {@link GenericPaymentInputView} view if it was added before. Otherwise returns null.
     * Modifying this view will also modify the payment method state maintained by this view.
     *
     * @return The {@link GenericPaymentInputView} view if added. Otherwise null.
     */
    @Nullable
    public GenericPaymentInputView getGenericPaymentMethodView(PaymentMethodType type) {
        // A null type returns the first generic form found.
        View results = findViewByType(GenericPaymentInputView.class, type);
        return results != null ? (GenericPaymentInputView) results : null;
    }

    /**
     * Gets a reference to a {@link BankTransferView} view if it was added before. Otherwise returns null.
     * Modifying this view will also modify the payment method state maintained by this view.
     *
     * @return The {@link BankTransferView} view if added. Otherwise null.
     */
    @Nullable
    public BankTransferView getBankInfoInputView() {
        View results = findView(BankTransferView.class);
        return results != null ? (BankTransferView) results : null;
    }

    /**
     * Gets a reference to a {@link CreditCardEntryView} view if it was added before. Otherwise returns null.
     * Modifying this view will also modify the payment method state maintained by this view.
     *
     * @return The {@link CreditCardEntryView} view if added. Otherwise null.
     */
    @Nullable
    public CreditCardEntryView getCreditCardView() {
        View results = findView(CreditCardEntryView.class);
        return results != null ? (CreditCardEntryView) results : null;
    }

    /**
     * Gets a reference to a {@link VoucherInputView} view if it was added before. Otherwise returns null.
     * Modifying this view will also modify the payment method state maintained by this view.
     *
     * @return The {@link VoucherInputView} view if added. Otherwise null.
     */
    @Nullable
    public VoucherInputView getVoucherView() {
        View results = findView(VoucherInputView.class);
        return results != null ? (VoucherInputView) results : null;
    }

    /**
     * Gets a reference to a {@link WalletInputView} view if it was added before.
     * Otherwise returns null.
     * Modifying this view will also modify the payment method state maintained by this view.
     *
     * @return The {@link WalletInputView} view if added. Otherwise null.
     */
    @Nullable
    public WalletInputView getWalletInputView() {
        View results = findView(WalletInputView.class);
        return results != null ? (WalletInputView) results : null;
    }

    /**
     * False when no save buttons were collected.
     */
    public boolean hasEnabledSaveButton() {
        for (CustomButton button : saveButtons) {
            if (button.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public void setSaveButtonClickable(boolean clickable) {
        for (CustomButton button : saveButtons) {
            button.setClickable(clickable);
        }
    }

    public void setSaveButtonEnabled(boolean enabled) {
        for (CustomButton button : saveButtons) {
            button.setEnabled(enabled);
        }
    }

    public void setSaveButtonContentDescription(String contentDescription) {
        for (CustomButton button : saveButtons) {
            button.setContentDescription(contentDescription);
        }
    }

    public void setSaveButtonContentDescription(int resourceId) {
        for (CustomButton button : saveButtons) {
            // The resource string is looked up for each button.
            button.setContentDescription(getResources().getString(resourceId));
        }
    }
    //endregion
}
