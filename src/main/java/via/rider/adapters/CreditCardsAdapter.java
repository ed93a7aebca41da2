/*
 * Binds a RecyclerView list of payment methods, followed by an optional add-card row and an
 * optional redeem-voucher row. The constructor records whether a redeemable voucher exists.
 * getItemCount and getItemViewType combine that flag with the feature-toggle card limit to decide
 * the row count and each row's layout. onBindViewHolder fills card rows from PaymentMethodDetails.
 * It marks the checked row by selectedId when profilesFlow is set, or by each method's default
 * flag when it is not. Every row action goes through the adapter's own PaymentMethodListener
 * methods, which forward to the supplied listener only when it is non-null.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.List;

import via.rider.components.CheckableImageView;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.PaymentMethodListener;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.ProfileUtils;
import via.rider.util.ImageLoader;
import via.rider.util.BitmapUtils;

/**
 * Implements PaymentMethodListener itself, so the private click handlers can call the same
 * callbacks that are then relayed to the outer listener.
 */
public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.PaymentViewHolder>
        implements PaymentMethodListener {

    // Dependencies
    protected Context context;
    /**
     * A null flow means no profile (see hasNoProfile); that switches checked state to the default
     * flag and lets the delete button appear.
     */
    protected ProfileUtils.ProfilesFlow profilesFlow;
    private List<PaymentMethodDetails> paymentMethods;
    private FeatureToggleRepository featureToggleRepository;
    private PaymentMethodListener listener;
    /**
     * True when the list has at least one voucher that supports redeem; it adds exactly one
     * trailing row in getItemCount.
     */
    private boolean hasVoucher;

    // Data
    protected boolean checkboxesVisible = true;
    /**
     * Id of the method shown as checked when profilesFlow is set; onBindViewHolder compares it
     * with each method's getId().
     */
    protected long selectedId;

    /**
     * ccList must be non-null because the loop below dereferences it; it is stored as given, so
     * later changes show up only after a notify call.
     */
    public CreditCardsAdapter(Context context, ProfileUtils.ProfilesFlow flow, List<PaymentMethodDetails> ccList,
            long selectedId, PaymentMethodListener listener) {
        this.context = context;
        this.profilesFlow = flow;
        this.paymentMethods = ccList;
        this.listener = listener;
        this.selectedId = selectedId;
        // Supplies getMaxNumOfCC, which both getItemCount and getItemViewType use to decide
        // whether the add-card row exists.
        featureToggleRepository = new FeatureToggleRepository(context);

        // Stops at the first redeemable voucher; vouchers without redeem support do not add the
        // voucher row.
        for (PaymentMethodDetails paymentMethodDetails : ccList) {
            if (PaymentMethodType.VOUCHER.equals(paymentMethodDetails.getPaymentMethod())
                    && paymentMethodDetails.isSupportsRedeem()) {
                hasVoucher = true;
                break;
            }
        }
    }

    /**
     * Methods in this set never get the right edit arrow; CREDIT_CARD is not in the set, so plain
     * cards can show it.
     */
    private boolean isSupportedMethod(PaymentMethodDetails paymentMethodDetails) {
        PaymentMethodType paymentMethod = paymentMethodDetails.getPaymentMethod();
        return PaymentMethodType.PAYPAL.equals(paymentMethod) ||
                PaymentMethodType.OPAL_PAY.equals(paymentMethod) ||
                PaymentMethodType.VOUCHER.equals(paymentMethod) ||
                PaymentMethodType.CASH.equals(paymentMethod) ||
                PaymentMethodType.APPLE_PAY.equals(paymentMethod) ||
                PaymentMethodType.NRCC.equals(paymentMethod) ||
                PaymentMethodType.WALLET.equals(paymentMethod) ||
                PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethod);
    }

    private void onAddCardClicked(View addCard) {
        onAddPaymentMethodClicked();
    }

    private void onRedeemVoucherClicked(View voucherView) {
        onLinkCardClicked();
    }

    private void onDeleteClicked(PaymentMethodDetails paymentMethodDetails, View view) {
        onPaymentMethodRemoved(paymentMethodDetails);
    }

    private void onEditClicked(PaymentMethodDetails paymentMethodDetails, View ignored) {
        onPaymentMethodSelected(paymentMethodDetails);
    }

    /**
     * Taps while checkboxes are hidden do nothing; otherwise an unchecked row is reported through
     * onPaymentMethodAdded.
     */
    private void onCheckboxClicked(CardViewHolder holder, PaymentMethodDetails paymentMethodDetails, View ignored) {
        //Do not allow to check itself in a case when the checkbox is selected.
        if (checkboxesVisible && !holder.checkbox.isChecked()) {
            onPaymentMethodAdded(paymentMethodDetails);
        }
    }

    /**
     * Passes the small icon URL, or null as produced by ObjectUtils.resolveOrNull, plus a local
     * icon resource used as the placeholder.
     */
    private void loadCardLogo(ImageView creditCardLogo, PaymentMethodDetails details) {
        ImageLoader.loadWithPlaceholder(
                ObjectUtils.resolveOrNull(() -> details.getSmallIconUrl()),
                ProfileUtils.getPaymentIconResId(details, true, false),
                creditCardLogo
        );
    }

    @Override
    public void onPaymentMethodAdded(PaymentMethodDetails details) {
        if (null != listener) {
            listener.onPaymentMethodAdded(details);
        }
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethodDetails details) {
        if (null != listener) {
            listener.onPaymentMethodSelected(details);
        }
    }

    @Override
    public void onAddPaymentMethodClicked() {
        if (null != listener) {
            listener.onAddPaymentMethodClicked();
        }
    }

    @Override
    public void onLinkCardClicked() {
        if (null != listener) {
            listener.onLinkCardClicked();
        }
    }

    /**
     * If any credit card is flagged commuter benefit, the CB logo is hidden and the text suggests
     * a business card; otherwise the logo shows and the text suggests a CB card. The view must
     * contain both ids, as the add-card layout does.
     */
    protected void updateCommuterBenefitHelp(View view) {
        boolean isCB = false;
        for (PaymentMethodDetails temp : getPaymentMethods()) {
            if (PaymentMethodType.CREDIT_CARD.equals(temp.getPaymentMethod()) &&
                    temp.getViewableCardDetails() != null && temp.getViewableCardDetails().isCommuterBenefit()) {
                isCB = true;
                break;
            }
        }

        view.findViewById(R.id.commuter_benefit_logo).setVisibility(isCB ? View.GONE : View.VISIBLE);
        ((CustomTextView) view.findViewById(R.id.tvAddCardHelpInfo)).setText(isCB ?
                R.string.edit_cards_you_can_add_business_card :
                R.string.edit_cards_you_can_add_cb_card);
    }

    protected List<PaymentMethodDetails> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * A null list counts as zero methods, so only the add and voucher rows can remain.
     */
    protected int getPaymentMethodCount() {
        return paymentMethods == null ? 0 : paymentMethods.size();
    }

    public PaymentMethodDetails getPaymentMethod(int position) {
        // Position must lie inside the list; List.get throws for an index outside it.
        return paymentMethods == null ? null : paymentMethods.get(position);
    }

    protected boolean hasNoProfile() {
        return profilesFlow == null;
    }

    /**
     * Example with max 3: two methods give min(3,3)=3 rows (two cards plus add), plus 1 with a
     * voucher, so 4. Three methods give min(4,3)=3, so there is no add row. Five methods exceed
     * the max and give 5 plus the voucher row.
     */
    @Override
    public int getItemCount() {
        if (featureToggleRepository.getMaxNumOfCC() >= getPaymentMethodCount()) {
            return Math.min(getPaymentMethodCount() + 1, featureToggleRepository.getMaxNumOfCC()) + (hasVoucher ? 1 : 0);
        }

        return getPaymentMethodCount() + (hasVoucher ? 1 : 0);
    }

    /**
     * View type ints are these ordinals; onCreateViewHolder, onBindViewHolder and getItemViewType
     * all compare by ordinal.
     */
    public enum ViewTypes {
        CC_DETAILS_VIEW, CC_ADD_VIEW, ADD_VOUCHER_VIEW
    }

    @Override
    public void onPaymentMethodRemoved(PaymentMethodDetails details) {
        if (null != listener) {
            listener.onPaymentMethodRemoved(details);
        }
    }

    /**
     * The add-card and voucher rows disable and unhook the item itself, so only their inner button
     * reacts to taps.
     */
    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, final int position) {
        if (getItemViewType(position) == ViewTypes.CC_ADD_VIEW.ordinal()) {
            updateCommuterBenefitHelp(holder.itemView);
            holder.itemView.findViewById(R.id.add_card_button).setOnClickListener(this::onAddCardClicked);
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);

            return;
        }

        if (getItemViewType(position) == ViewTypes.ADD_VOUCHER_VIEW.ordinal()) {
            VoucherViewHolder voucherViewHolder = (VoucherViewHolder) holder;

            voucherViewHolder.voucherButton.setText(context.getString(R.string.edit_cards_redeem_voucher,
                    ProfileUtils.getPaymentMethodTypeName(PaymentMethodType.VOUCHER)));
            voucherViewHolder.voucherButton.setOnClickListener(this::onRedeemVoucherClicked);
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);

            return;
        }

        // Rows before getPaymentMethodCount are cards, so position indexes the list directly.
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        PaymentMethodDetails paymentMethodDetails = getPaymentMethod(position);
        cardViewHolder.deleteButton.setOnClickListener(view -> onDeleteClicked(paymentMethodDetails, view));
        String paymentMethodName = ProfileUtils.getPaymentMethodDisplayName(paymentMethodDetails);
        cardViewHolder.deleteButton
            .setContentDescription(String.format(context.getString(R.string.talkback_delete_payment_method),
                paymentMethodName));

        // Card details are read only for these three types; the others keep null and are treated
        // as not corporate-only below.
        ViewableCardDetails viewableCardDetails = null;
        if (PaymentMethodType.CREDIT_CARD.equals(paymentMethodDetails.getPaymentMethod()) ||
            PaymentMethodType.WALLET.equals(paymentMethodDetails.getPaymentMethod()) ||
            PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethodDetails.getPaymentMethod())) {
            viewableCardDetails = paymentMethodDetails.getViewableCardDetails();
        }

        // Corporate-only cards hide the last-four text and dots and show the stored card name
        // instead.
        cardViewHolder.creditCardInfo.setVisibility(viewableCardDetails == null || !viewableCardDetails.isCorporateOnly() ? View.VISIBLE : View.GONE);
        cardViewHolder.dotsView.setVisibility(viewableCardDetails == null || !viewableCardDetails.isCorporateOnly() ? View.VISIBLE : View.GONE);
        cardViewHolder.ccName.setVisibility(viewableCardDetails != null && viewableCardDetails.isCorporateOnly() ? View.VISIBLE : View.GONE);

        // A CREDIT_CARD with a known card type shows the brand name and hides the dots; with an
        // unknown type the dots layout shows. The last four digits and the name are written only
        // when non-empty.
        switch (paymentMethodDetails.getPaymentMethod()) {
            case CREDIT_CARD:
                if (viewableCardDetails != null) {
                    if (viewableCardDetails.getCreditCardType() != null) {
                        cardViewHolder.profileCcName.setText(context.getString(viewableCardDetails.getCreditCardType().getCardNameId()));
                        cardViewHolder.dotsLayout.setVisibility(View.GONE);
                        cardViewHolder.profileCcName.setVisibility(View.VISIBLE);
                    } else {
                        cardViewHolder.dotsLayout.setVisibility(View.VISIBLE);
                        cardViewHolder.profileCcName.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(viewableCardDetails.getLastFourDigits())) {
                        cardViewHolder.creditCardInfo.setText(viewableCardDetails.getLastFourDigits());
                    }

                    if (!TextUtils.isEmpty(viewableCardDetails.getCCName())) {
                        cardViewHolder.ccName.setText(viewableCardDetails.getCCName());
                    }
                }
                break;
            // Other types show the display name; PayPal replaces it with the email when present;
            // wallet and generic methods show the name, a space, then the last four digits.
            default:
                cardViewHolder.profileCcName.setText(paymentMethodName);
                cardViewHolder.profileCcName.setVisibility(View.VISIBLE);
                cardViewHolder.dotsLayout.setVisibility(View.GONE);

                if (paymentMethodDetails.getPaymentMethod() == PaymentMethodType.PAYPAL) {
                    String email = paymentMethodDetails.getEmail();
                    if (!TextUtils.isEmpty(email)) {
                        cardViewHolder.profileCcName.setText(email);
                    }
                }

                if ((paymentMethodDetails.getPaymentMethod() == PaymentMethodType.WALLET ||
                    paymentMethodDetails.getPaymentMethod() == PaymentMethodType.GENERIC_PAYMENT_METHOD) &&
                    viewableCardDetails != null && !TextUtils.isEmpty(viewableCardDetails.getLastFourDigits())) {
                    cardViewHolder.profileCcName.setText(paymentMethodName + " " + viewableCardDetails.getLastFourDigits());
                }
                break;
        }

        loadCardLogo(cardViewHolder.creditCardLogo, paymentMethodDetails);

        cardViewHolder.rightArrow.setOnClickListener(view -> onEditClicked(paymentMethodDetails, view));
        cardViewHolder.rightArrow
            .setContentDescription(String.format(context.getString(R.string.talkback_edit_payment_method), paymentMethodName));

        // A selectable background is used when checkboxes are hidden or there are two or more
        // methods; a single method with checkboxes gets a transparent background.
        if (!checkboxesVisible || getPaymentMethodCount() > 1) {
            cardViewHolder.cardInfoWrapper.setBackgroundResource(BitmapUtils.getSelectableBackground(cardViewHolder.itemView.getContext()));
        } else {
            cardViewHolder.cardInfoWrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }

        // With a profile flow, the checkbox and the logo's selected state both follow selectedId.
        if (!hasNoProfile()) {
            if (paymentMethodDetails.getId().equals(selectedId)) {
                cardViewHolder.checkbox.setChecked(true);
                cardViewHolder.creditCardLogo.setSelected(true);
            } else {
                cardViewHolder.checkbox.setChecked(false);
                cardViewHolder.creditCardLogo.setSelected(false);
            }
        } else {
            // Without a profile flow, the default method is checked; when checkboxes are hidden,
            // every logo is drawn selected.
            cardViewHolder.creditCardLogo.setSelected(paymentMethodDetails.isDefault() || !checkboxesVisible);
            cardViewHolder.checkbox.setChecked(paymentMethodDetails.isDefault());
        }

        // Must run after the checked state is set, because the spoken text reads
        // checkbox.isChecked().
        cardViewHolder.setupAccessibility(paymentMethodName, context);

        boolean isCorporateOnly = viewableCardDetails != null && viewableCardDetails.isCorporateOnly();
        // True whenever persona adding is allowed and checkboxes are visible, whatever the method
        // is.
        boolean isCorporateCard = ProfileUtils.canAddPersona() && checkboxesVisible;
        // The arrow shows only for methods outside isSupportedMethod that are neither
        // corporate-only nor on a corporate-card screen.
        boolean arrowRightVisible = !isCorporateCard && !isCorporateOnly && !isSupportedMethod(paymentMethodDetails);

        cardViewHolder.checkboxContainer.setVisibility(checkboxesVisible ? View.VISIBLE : View.GONE);

        //To set click on a whole card.
        View.OnClickListener onCardClicked =
                view -> onCheckboxClicked(cardViewHolder, paymentMethodDetails, view);
        // The container and the card body share one handler, so tapping either selects the row.
        cardViewHolder.checkboxContainer.setOnClickListener(onCardClicked);
        cardViewHolder.cardClickable.setOnClickListener(onCardClicked);
        cardViewHolder.checkboxContainer.setClickable(checkboxesVisible ? true : false);
        cardViewHolder.cardClickable.setClickable(checkboxesVisible ? true : false);

        // Delete and its divider appear only with no profile flow and when the method allows
        // removal.
        int visibility = View.GONE;
        if (hasNoProfile() && paymentMethodDetails.canRemovePaymentMethod())
            visibility = View.VISIBLE;

        cardViewHolder.deleteButton.setVisibility(visibility);
        cardViewHolder.deleteDivider.setVisibility(visibility);

        int visibleArrow = arrowRightVisible ? View.VISIBLE : View.GONE;
        cardViewHolder.rightArrow.setVisibility(visibleArrow);

        // Overrides the earlier clickable flag: without the arrow, the card body ignores taps and
        // only the checkbox container stays clickable.
        if (!arrowRightVisible) {
            cardViewHolder.cardClickable.setClickable(false);
        }
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ViewTypes.CC_ADD_VIEW.ordinal()) {
            View view = inflater.inflate(R.layout.add_card_list_item, parent, false);
            return new AddCardViewHolder(view);
        }

        if (viewType == ViewTypes.ADD_VOUCHER_VIEW.ordinal()) {
            View view = inflater.inflate(R.layout.redeem_voucher_item, parent, false);
            return new VoucherViewHolder(view);
        }

        View cardView = inflater.inflate(R.layout.edit_card_list_element, parent, false);
        return new CardViewHolder(cardView);
    }

    /**
     * The add row sits at index count only while count is below the max. The voucher row sits at
     * count when there is no add row, or at count+1 after it. Example: max 3 and two methods put
     * add at 2 and voucher at 3; three methods put voucher at 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (getPaymentMethodCount() < featureToggleRepository.getMaxNumOfCC()
                && position == getPaymentMethodCount()) {
            return ViewTypes.CC_ADD_VIEW.ordinal();
        }

        if(position == getPaymentMethodCount() || position == getPaymentMethodCount() + 1) {
            return ViewTypes.ADD_VOUCHER_VIEW.ordinal();
        }

        return ViewTypes.CC_DETAILS_VIEW.ordinal();
    }

    /**
     * No notify call here; the new value shows on the next bind.
     */
    public void setCheckboxesVisible(boolean currentState) {
        checkboxesVisible = currentState;
    }

    /**
     * notifyDataSetChanged rebinds every row so checkbox and logo states follow the new id.
     */
    public void setSelectedId(long selectedCardId) {
        this.selectedId = selectedCardId;
        notifyDataSetChanged();
    }

    /**
     * Ids equal row positions, so an id names a slot rather than a payment method.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        public PaymentViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class VoucherViewHolder extends PaymentViewHolder {
        private CustomButton voucherButton;

        public VoucherViewHolder(View view) {
            super(view);

            voucherButton = view.findViewById(R.id.redeem_voucher);
            // Kept out of the recycle pool, so each voucher row gets its own holder.
            setIsRecyclable(false);
        }
    }


    public static class AddCardViewHolder extends PaymentViewHolder {
        public AddCardViewHolder(View itemView) {
            super(itemView);
            // Kept out of the recycle pool like the other holders.
            setIsRecyclable(false);
        }
    }

    /**
     * Holds the views of edit_card_list_element; the holder is not recyclable, so each bind sets
     * up a fresh row.
     */
    public static class CardViewHolder extends PaymentViewHolder {

        final ImageView creditCardLogo;
        final CheckableImageView checkbox;
        final ImageView rightArrow;
        final CustomTextView creditCardInfo;
        final View deleteButton;
        final View deleteDivider;
        final View cardInfoWrapper;
        final RelativeLayout cardClickable;
        final LinearLayout checkboxContainer;
        final View dotsView;
        final CustomTextView ccName;
        final View dotsLayout;
        final CustomTextView profileCcName;

        public CardViewHolder(View view) {
            super(view);
            setIsRecyclable(false);

            creditCardInfo = view.findViewById(R.id.credit_card_info);
            creditCardLogo = view.findViewById(R.id.credit_card_logo);
            checkboxContainer = view.findViewById(R.id.first_checkbox_click_container);
            checkbox = view.findViewById(R.id.first_card_checkbox);
            deleteButton = view.findViewById(R.id.btn_delete);
            deleteDivider = view.findViewById(R.id.div_delete);
            cardClickable = view.findViewById(R.id.card_one_clickable);
            rightArrow = view.findViewById(R.id.credit_card_right_arrow);
            cardInfoWrapper = view.findViewById(R.id.card_info_wrapper);
            dotsView = view.findViewById(R.id.card_dots_view);
            ccName = view.findViewById(R.id.tvCCName);
            dotsLayout = view.findViewById(R.id.llDots);
            profileCcName = view.findViewById(R.id.tvProfileCCName);
        }

        /**
         * Wraps the select-method text in a checked or unchecked phrase, then relabels the
         * TalkBack click action as a toggle.
         */
        private void setupAccessibility(String paymentMethodName, Context context) {
            // create card info and set it as a container content description
            String cardInfo =
                    context.getString(R.string.talkback_select_payment_method, paymentMethodName);
            int checkedResource = checkbox.isChecked() ?
                    R.string.talkback_checked_radio_button :
                    R.string.talkback_not_checked_radio_button;
            String completeText = context.getString(checkedResource, cardInfo);

            checkboxContainer.setContentDescription(completeText);
            AccessibilityUtils.changeTalkBackActionClick(context.getString(R.string.talkback_toggle),
                    checkboxContainer);
        }
    }
}
