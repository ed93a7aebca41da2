/*
 * Shows credit purchase options as cards in a RecyclerView and passes card taps to an
 * OnOptionSelectedListener. Each card shows a formatted amount, a currency, an explanation and a
 * body. One enabled flag controls whether cards respond to taps and whether they use the primary
 * colours or the disabled colours. The flag is set in the constructor and later by setEnabled,
 * which rebinds every card. The priceWidth argument gives every card the same minimum width for
 * its amount. In right-to-left layouts the currency sign is moved to the left of the amount.
 */
package via.rider.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.util.BidiUtils;
import via.rider.util.TextDisplayUtil;

public class CreditPurchaseAdapter extends RecyclerView.Adapter<CreditPurchaseAdapter.CreditPurchaseViewHolder> {

	protected Activity activity;
	private List<CreditPurchaseOption> options;
	private int priceWidth;
	/**
	 * Pixel size read once from application resources. It is the smallest side the square
	 * background image may have.
	 */
	private final int backgroundImageHeight = ViaRiderApplication.getInstance2().getResources().getDimensionPixelSize(R.dimen.ride_credit_bg_image_height);
	private OnOptionSelectedListener listener;
	/**
	 * Read on every bind, so a change made through setEnabled only shows after the rebind that
	 * setEnabled triggers.
	 */
	private boolean enabled;

	public CreditPurchaseAdapter(Activity activity, List<CreditPurchaseOption> options, OnOptionSelectedListener listener, int priceWidth, boolean enabled) {
		this.activity = activity;
		this.options = options;
		this.priceWidth = priceWidth;
		this.listener = listener;
		this.enabled = enabled;
	}

	private String formatAmount(CreditPurchaseOption option) {
		return TextDisplayUtil.formatCents2(option.getAmountGrantedInCents());
	}

	/**
	 * A null listener means taps do nothing; v is passed in but not read here.
	 */
	private void onOptionClicked(CreditPurchaseOption option, int position, View v) {
		if (listener != null) {
			listener.onOptionSelected(option, position);
		}
	}

	public CreditPurchaseOption getOption(int position) {
		// Returns null when no list was given; a position outside the list still throws from
		// List.get.
		return options == null ? null : options.get(position);
	}

	@Override
	public void onBindViewHolder(final CreditPurchaseViewHolder holder, final int position) {
		final CreditPurchaseOption option = getOption(position);
		if (option != null) {
			// The amount text is set only when the option has a cents value; otherwise the card
			// keeps the text it already has.
			if (option != null && option.getAmountGrantedInCents() != null) {
				String amountGranted = String.valueOf(formatAmount(option));
				holder.amountText.setText(amountGranted);
			}
			// The newer explanation wins whenever it is non-empty; otherwise the older field is
			// shown as it is, even when it is null or empty.
			String optionExplanation = option.getOptionExplanation();
			String optionExplanationNew = option.getOptionExplanationNew();
			if (!TextUtils.isEmpty(optionExplanationNew)) {
				optionExplanation = optionExplanationNew;
			}
			holder.explanationText.setText(optionExplanation);

			// Same rule as the explanation: a non-empty newer body replaces the older one.
			String optionBody = option.getOptionBody();
			String optionBodyNew = option.getOptionBodyNew();
			if (!TextUtils.isEmpty(optionBodyNew)) {
				optionBody = optionBodyNew;
			}

			holder.bodyText.setText(optionBody);
			holder.card.setOnClickListener(v -> onOptionClicked(option, position, v));
			// measure(0, 0) uses UNSPECIFIED specs, so the views report their natural size.
			// Example: priceWidth 120 and measured amount 90 sets the width to 120, while a
			// measured amount of 140 keeps its own width. A priceWidth of 0 turns this off.
			holder.priceLayout.measure(0, 0);
			if (priceWidth != 0 && priceWidth > holder.amountText.getMeasuredWidth()) {
				holder.amountText.getLayoutParams().width = priceWidth;
			}
			holder.bodyText.measure(0, 0);
			// The whole card is measured without limits and the background becomes a square with
			// side max(item height, dimension). Example: an item 180px tall with a 150px dimension
			// gives a 180×180 image.
			holder.itemView.measure(0, 0);
			int itemHeight = holder.itemView.getMeasuredHeight();
			holder.backgroundImage.getLayoutParams().height = Math.max(itemHeight, backgroundImageHeight);
			holder.backgroundImage.getLayoutParams().width = Math.max(itemHeight, backgroundImageHeight);
			holder.currencyText.setText(option.getCurrency());
			// Profile info never shows on credit cards, but its colour is still set below.
			holder.profilesInfoText.setVisibility(View.GONE);

			// Every text colour, tint and stripe switches to the disabled colour when enabled is
			// false.
			holder.amountText.setTextColor(enabled ? ContextCompat.getColor(activity, R.color.colorPrimary) : ContextCompat.getColor(activity, R.color.purchase_text_color_disabled));
			holder.currencyText.setTextColor(enabled ? ContextCompat.getColor(activity, R.color.colorPrimary) : ContextCompat.getColor(activity, R.color.purchase_text_color_disabled));
			holder.explanationText.setTextColor(enabled ? ContextCompat.getColor(activity, R.color.viapass_header_color) : ContextCompat.getColor(activity, R.color.purchase_text_color_disabled));
			holder.bodyText.setTextColor(enabled ? ContextCompat.getColor(activity, R.color.viapass_subheader_color) : ContextCompat.getColor(activity, R.color.purchase_text_color_disabled));
			holder.backgroundImage.setColorFilter(ContextCompat.getColor(activity, enabled ? R.color.colorPrimary : R.color.purchase_card_color_disabled));
			holder.profilesInfoText.setTextColor(ContextCompat.getColor(activity, R.color.profileInfoColorDimmed));
			holder.leftLine.setBackgroundColor(ContextCompat.getColor(activity, !enabled ? R.color.purchase_card_color_disabled : R.color.colorPrimary));

			// A disabled card ignores taps and focus, so the click listener set above only fires
			// while the adapter is enabled.
			holder.card.setEnabled(enabled);
			holder.card.setClickable(enabled);
			holder.card.setFocusable(enabled);

			// RTL layout adjustments for the price and currency sign
			if (BidiUtils.isRtlEnabled(activity)) {
				// Assumes the card's parent is a RelativeLayout. The END_OF rule from the layout
				// is removed from the amount, then the currency sign is anchored LEFT_OF the
				// amount with a bottom margin used only in RTL.
				RelativeLayout.LayoutParams tvPriceLayoutParam = (RelativeLayout.LayoutParams) holder.amountText.getLayoutParams();
				tvPriceLayoutParam.removeRule(RelativeLayout.END_OF);
				holder.amountText.setLayoutParams(tvPriceLayoutParam);

				RelativeLayout.LayoutParams tvDollarLayoutParam = (RelativeLayout.LayoutParams) holder.currencyText.getLayoutParams();
				tvDollarLayoutParam.addRule(RelativeLayout.LEFT_OF, holder.amountText.getId());
				tvDollarLayoutParam.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.price_sign_margin_rtl);

				holder.currencyText.setLayoutParams(tvDollarLayoutParam);
			}
			// Makes TalkBack announce the card as a button.
			AccessibilityUtils.changeTalkBackViewClassNameToButton(holder.card);
		}
	}

	@Override
	public int getItemCount() {
		return options == null ? 0 : options.size();
	}

	@Override
	public CreditPurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The parent supplies the layout params but the view is not attached; RecyclerView
		// attaches it.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_option_card, parent, false);
		return new CreditPurchaseViewHolder(view);
	}

	public static class CreditPurchaseViewHolder extends RecyclerView.ViewHolder {

		private CustomTextView amountText;
		public CustomTextView explanationText;
		public CustomTextView bodyText;
		public CardView card;
		public ImageView backgroundImage;
		public View priceLayout;
		public CustomTextView currencyText;
		public CustomTextView profilesInfoText;
		public View leftLine;

		public CreditPurchaseViewHolder(View v) {
			super(v);
			// Turning off recycling keeps the width, size and layout rule changes made in
			// onBindViewHolder on this holder's own views. Without it, a holder reused for another
			// option would carry those changes with it.
			setIsRecyclable(false);
			amountText = (CustomTextView) v.findViewById(R.id.tvPrice);
			explanationText = (CustomTextView) v.findViewById(R.id.purchase_options_text);
			bodyText = (CustomTextView) v.findViewById(R.id.subheader_text);
			card = (CardView) v.findViewById(R.id.purchase_options_card_view);
			backgroundImage = (ImageView) v.findViewById(R.id.ivRideCreditBackground);
			priceLayout = v.findViewById(R.id.llPrice);
			currencyText = (CustomTextView) v.findViewById(R.id.tvDollar);
			profilesInfoText = (CustomTextView) v.findViewById(R.id.tvProfilesInfo);
			CustomTextView rideCreditBalance = (CustomTextView) v.findViewById(R.id.ride_credit_balance);
			leftLine = v.findViewById(R.id.leftLine);
		}
	}

	/**
	 * Receives the tapped option and the adapter position it had when it was bound.
	 */
	public interface OnOptionSelectedListener {
		void onOptionSelected(CreditPurchaseOption option, int position);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Rebinds all cards so the colours and clickability match the new flag.
		this.notifyDataSetChanged();
	}
}
