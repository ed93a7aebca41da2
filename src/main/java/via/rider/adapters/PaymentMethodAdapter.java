/*
 * Binds profile rows, each pairing a persona with its payment method, for a RecyclerView and
 * reports taps on enabled rows to a ProfileItemClickListener. For every row it first decides
 * whether payment selection is possible at all. When it is not, the row greys its text, swaps the
 * persona icon, hides the arrow and drops its click handler. It then shows or hides the persona
 * name, extra-info and payment-info areas according to whether payment details and a persona id
 * exist. It loads the payment icon and fills in the card name, last four digits, display name or
 * email according to the payment method type, while rows without payment details show a "none"
 * icon and text.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.ProfileItem;
import via.rider.util.ImageLoader;
import via.rider.util.ProfileUtils;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder> {

    protected Context context;
    private List<ProfileItem> items;
    private ProfileItemClickListener listener;
    /**
     * When true, rows also show the persona's email if it is non-empty.
     */
    private boolean showEmail;


    public PaymentMethodAdapter(Context context, List<ProfileItem> items, boolean showEmail, ProfileItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showEmail = showEmail;
    }

    private void onItemClicked(ProfileItem item, View view) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    /**
     * Empties the list that was passed in, so the caller's list is cleared too; a null list just
     * triggers the redraw.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public ProfileItem getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(PaymentMethodViewHolder holder, final int position) {
        ProfileItem item = getItemAt(position);
        if (item != null) {
            // A row is enabled if any of three checks holds. It is disabled only when the user has
            // at most one payment method, cannot switch profiles and payment selection is
            // restricted. The result does not depend on the item, so every row shares it.
            final boolean isEnabled = ProfileUtils.getPaymentMethodCount() > 1
                    || ProfileUtils.canSwitchProfiles()
                    || !PlatformConfigManager.ProfileHelper.isPaymentSelectionRestricted();
            // True for a non-personal persona with no payment details; such rows hide the payment
            // area. A personal persona without details keeps it and gets the "none" placeholder
            // set further down.
            boolean isPMDisabled = item.getPaymentMethodDetails() == null
                    && !PersonaType.PERSONAL.equals(item.getPersonaInfo().getPersonaType());
            holder.itemView.setEnabled(isEnabled);
            holder.arrowView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
            holder.headerView.setTextColor(ContextCompat.getColor(context, isEnabled
                    ? R.color.profile_main_color : R.color.color_grey80));
            holder.subheaderView.setTextColor(ContextCompat.getColor(context, isEnabled
                    ? R.color.billing_description_color : R.color.color_grey80));

            holder.nameView.setText(context.getString(item.getPersonaInfo().getPersonaType().getTextId()));
            ProfileUtils.tagProfileNameView(holder.nameView);
            holder.logoView.setImageResource(isEnabled ?
                    item.getPersonaInfo().getPersonaType().getPrimaryStatesIconId() :
                    item.getPersonaInfo().getPersonaType().getDisabledIconId());
            // Extra info shows only when the row has neither payment details nor a persona id.
            holder.additionalInfoView.setVisibility(
                    item.getPaymentMethodDetails() == null
                            && item.getPersonaInfo().getPersonaId() == null
                            ? View.VISIBLE : View.GONE);
            holder.paymentInfoView.setVisibility(
                    isPMDisabled ? View.GONE : View.VISIBLE);
            // The persona name label is shown only when the persona has an id.
            holder.nameView.setVisibility(item.getPersonaInfo().getPersonaId() != null
                    ? View.VISIBLE
                    : View.GONE);

            if (item.getPaymentMethodDetails() != null) {
                PaymentMethodType paymentMethod = item.getPaymentMethodDetails().getPaymentMethod();
                ViewableCardDetails ccDetails = null;

                // Card details are read only for these three types. For PayPal and other types
                // ccDetails stays null, which counts as not corporate-only just below.
                if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod)
                        || PaymentMethodType.WALLET.equals(paymentMethod)
                        || PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethod)) {
                    ccDetails = item.getPaymentMethodDetails().getViewableCardDetails();
                }

                // The icon URL is read through resolveOrNull, with a local icon resource as
                // placeholder; the PayPal branch later sets its own image on the same view.
                ImageLoader.loadWithPlaceholder(
                        ObjectUtils.resolveOrNull(()-> item.getPaymentMethodDetails().getSmallIconUrl()),
                        ProfileUtils.getPaymentIconResId(item.getPaymentMethodDetails(), true, false),
                        holder.ccLogoView);

                // Corporate-only cards hide the digits and dots and show the card name instead.
                holder.ccInfoView.setVisibility((ccDetails != null && ccDetails.isCorporateOnly()) ? View.GONE : View.VISIBLE);
                holder.dotsView.setVisibility((ccDetails != null && ccDetails.isCorporateOnly()) ? View.GONE : View.VISIBLE);
                holder.ccNameView.setVisibility((ccDetails != null && ccDetails.isCorporateOnly()) ? View.VISIBLE : View.GONE);

                switch (paymentMethod) {
                    case CREDIT_CARD:
                        // A known card type replaces the dots with the card's name, and without
                        // one the dots show. Digits and card name are written only when non-empty.
                        if (ccDetails != null) {
                            if (ccDetails.getCreditCardType() != null) {
                                holder.dotsLayout.setVisibility(View.GONE);
                                holder.profileCcNameView.setVisibility(View.VISIBLE);
                                holder.profileCcNameView.setText(context.getString(ccDetails.getCreditCardType().getCardNameId()));
                            } else {
                                holder.dotsLayout.setVisibility(View.VISIBLE);
                                holder.profileCcNameView.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(ccDetails.getLastFourDigits())) {
                                holder.ccInfoView.setText(ccDetails.getLastFourDigits());
                            }
                            if (!TextUtils.isEmpty(ccDetails.getCCName())) {
                                holder.ccNameView.setText(ccDetails.getCCName());
                            }
                        }
                        break;
                    case PAYPAL:
                        // The last flag true picks a different PayPal icon over the one loaded
                        // above. The display name shown here is replaced by the account email when
                        // that is non-empty.
                        holder.ccLogoView.setImageResource(ProfileUtils.getPaymentIconResId(item.getPaymentMethodDetails(), true, true));
                        holder.profileCcNameView.setText(ProfileUtils.getPaymentMethodDisplayName(item.getPaymentMethodDetails()));
                        holder.profileCcNameView.setVisibility(View.VISIBLE);
                        holder.dotsLayout.setVisibility(View.GONE);
                        String email = item.getPaymentMethodDetails().getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            holder.profileCcNameView.setText(email);
                        }
                        break;
                    case WALLET:
                    case GENERIC_PAYMENT_METHOD:
                        // Wallets and generic methods show their display name instead of dots,
                        // plus the last four digits when the card details carry them.
                        String paymentMethodDisplayName = ProfileUtils.getPaymentMethodDisplayName(item.getPaymentMethodDetails());
                        holder.profileCcNameView.setText(paymentMethodDisplayName);
                        holder.profileCcNameView.setVisibility(View.VISIBLE);
                        holder.dotsLayout.setVisibility(View.GONE);
                        if (ccDetails != null && !TextUtils.isEmpty(ccDetails.getLastFourDigits())) {
                            holder.ccInfoView.setText(ccDetails.getLastFourDigits());
                        }
                        break;
                    default:
                        // Any other type shows only its display name.
                        holder.profileCcNameView.setText(ProfileUtils.getPaymentMethodDisplayName(item.getPaymentMethodDetails()));
                        holder.profileCcNameView.setVisibility(View.VISIBLE);
                        holder.dotsLayout.setVisibility(View.GONE);
                        break;
                }

            } else {
                // No payment details: shows the "none" card icon and text.
                holder.ccLogoView.setImageResource(R.drawable.ic_card_none);
                holder.ccNameView.setText(R.string.none);
            }
            // Disabled rows get a null listener, which removes any click handler so taps do
            // nothing.
            holder.itemView.setOnClickListener(isEnabled ? v -> onItemClicked(item, v) : null);

            if (showEmail && !TextUtils.isEmpty(item.getPersonaInfo().getEmail())) {
                holder.emailView.setText(item.getPersonaInfo().getEmail());
                holder.emailView.setVisibility(View.VISIBLE);
            } else {
                holder.emailView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.profile_payment_item, parent, false);
        // Makes TalkBack announce each row as a button.
        AccessibilityUtils.changeTalkBackViewClassNameToButton(view);
        return new PaymentMethodViewHolder(view);
    }

    /**
     * Keeps the given list by reference, replacing the old one, and redraws every row.
     */
    public void setItems(List<ProfileItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves.
        return position;
    }

    public interface ProfileItemClickListener {
        void onItemSelected(ProfileItem item);
    }

    public static class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        public View additionalInfoView;
        public View paymentInfoView;
        public ImageView logoView;
        public CustomTextView nameView;
        public ImageView ccLogoView;
        public CustomTextView ccInfoView;
        public CustomTextView emailView;
        public View dotsView;
        public CustomTextView ccNameView;
        public CustomTextView profileCcNameView;
        public View dotsLayout;
        public View arrowView;
        public CustomTextView headerView;
        public CustomTextView subheaderView;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);
            // Keeps RecyclerView from returning this holder to its recycled pool for use by
            // another row.
            setIsRecyclable(false);
            additionalInfoView = itemView.findViewById(R.id.llProfileAditionalInfo);
            paymentInfoView = itemView.findViewById(R.id.rlProfilePaymentInfo);
            logoView = itemView.findViewById(R.id.ivProfileLogo);
            nameView = itemView.findViewById(R.id.tvProfileName);
            ccLogoView = itemView.findViewById(R.id.ivProfileCC);
            ccInfoView = itemView.findViewById(R.id.tvProfileCCInfo);
            emailView = itemView.findViewById(R.id.tvEmail);
            dotsView = itemView.findViewById(R.id.card_dots_view);
            ccNameView = itemView.findViewById(R.id.tvCCName);
            profileCcNameView = itemView.findViewById(R.id.tvProfileCCName);
            dotsLayout = itemView.findViewById(R.id.llDots);
            itemView.findViewById(R.id.content);
            arrowView = itemView.findViewById(R.id.ivProfileArrow);
            headerView = itemView.findViewById(R.id.tvHeader);
            subheaderView = itemView.findViewById(R.id.tvSubheader);
        }
    }
}
