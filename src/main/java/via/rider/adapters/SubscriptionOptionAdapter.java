/*
 * Shows subscription purchase options as cards. Each card has a brand image loaded from a URL, a
 * price, a currency, an explanation, a body, a tax note, and a tint parsed from the option's own
 * colour string. The adapter keeps its own list of options. setOptions refills that list and sends
 * DiffUtil updates, unless the price width changed, in which case every card is rebound.
 * onCreateViewHolder measures itemHeight, and binding uses it to size the square background. The
 * first card may show a note about switching profiles, or a warning about a voucher used as the
 * default payment method.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.callbacks.SubscriptionDiffCallback;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ImageLoader;
import via.rider.util.ProfileUtils;
import via.rider.util.StringUtils2;

public class SubscriptionOptionAdapter extends RecyclerView.Adapter<SubscriptionOptionAdapter.SubscriptionOptionViewHolder> {

	private static final ViaLogger LOG = ViaLogger.getLogger(SubscriptionOptionAdapter.class);

	/**
	 * The constructor and setOptions copy elements into this list, so later changes to the
	 * caller's collection do not reach it.
	 */
	private List<SubscriptionPurchaseOption> options = new ArrayList<>();
	/**
	 * Set by every onCreateViewHolder call, so it holds the natural height of the card created
	 * most recently; it is 0 before the first one.
	 */
	private int itemHeight;
	private ViaRiderActivity activity;
	private int priceWidth;
	private final int backgroundImageHeight = ViaRiderApplication.getInstance2().getResources().getDimensionPixelSize(R.dimen.ride_credit_bg_image_height);
	private OnSubscriptionOptionSelectedListener listener;

	public SubscriptionOptionAdapter(ViaRiderActivity activity, Collection<SubscriptionPurchaseOption> options, OnSubscriptionOptionSelectedListener listener, int priceWidth) {
		itemHeight = 0;
		this.activity = activity;
		this.options.addAll(options);
		this.priceWidth = priceWidth;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void onOptionClicked(SubscriptionPurchaseOption option, int position, View v) {
		if (listener != null) {
			listener.onOptionSelected(option, position);
		}
	}

	private void loadHeaderImage(@Nullable String url, final ImageView imageView) {
		// Skips loading while the activity is finishing. The image is made visible before the load
		// and hidden again if the load fails.
		if (activity != null && !activity.isFinishing()) {
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.load(url, imageView, new ImageLoader.ImageCallback() {
				@Override
				public void onLoadFailed() {
					imageView.setVisibility(View.GONE);
				}

				@Override
				public void onLoaded(Drawable drawable) {
					imageView.setVisibility(View.VISIBLE);
					// getCurrent gives the drawable that the loaded drawable currently shows, for
					// example the current state of a state list.
					imageView.setImageDrawable(drawable.getCurrent());
				}
			});
		}
	}

	public SubscriptionPurchaseOption getOption(int position) {
		return options == null ? null : options.get(position);
	}

	@Override
	public void onBindViewHolder(final SubscriptionOptionViewHolder holder, final int position) {
		final SubscriptionPurchaseOption option = getOption(position);
		if (option != null) {
			boolean hasHeaderImage = !TextUtils.isEmpty(option.getHeaderImageUrl());
			if (hasHeaderImage) {
				loadHeaderImage(option.getHeaderImageUrl(), holder.brandImage);
			} else {
				holder.brandImage.setVisibility(View.GONE);
			}

			// With a brand image the explanation gets one line; without one it gets two.
			holder.explanationText.setMaxLines(hasHeaderImage ? 1 : 2);
			if (option != null && option.getAmountToPayInCents() != null) {
				String amount = StringUtils2.formatCents(option.getAmountToPayInCents());
				holder.amountText.setText(amount);
			}
			String explanation = option.getOptionExplanation();
			// The newer body is used when it is non-empty; otherwise the older one.
			String body = TextUtils.isEmpty(option.getOptionBodyNew()) ? option.getOptionBody() : option.getOptionBodyNew();

			// An empty explanation or body leaves the text the card already has.
			if (!TextUtils.isEmpty(explanation)) {
				holder.explanationText.setText(explanation);
			}
			if (!TextUtils.isEmpty(body)) {
				holder.bodyText.setText(body);
			}

			holder.card.setOnClickListener(v -> onOptionClicked(option, position, v));
			// The tax note shows only when the option does not include tax.
			holder.taxIncludedText.setVisibility(option.getIncludesTax() ? View.GONE : View.VISIBLE);
			holder.priceLayout.measure(0, 0);
			if (priceWidth != 0 && priceWidth > holder.amountText.getMeasuredWidth()) {
				holder.amountText.getLayoutParams().width = priceWidth;
			}
			holder.bodyText.measure(0, 0);
			// The side is max(itemHeight, dimension). Example: an itemHeight of 0 before any
			// holder exists gives the dimension itself.
			holder.backgroundImage.getLayoutParams().height = Math.max(itemHeight, backgroundImageHeight);
			holder.backgroundImage.getLayoutParams().width = Math.max(itemHeight, backgroundImageHeight);
			holder.currencyText.setText(option.getCurrency());
			// Shown only on the first card and only when profiles can be switched; the voucher
			// check below may replace it.
			holder.profilesInfoText.setVisibility(ProfileUtils.canSwitchProfiles() && position == 0 ? View.VISIBLE : View.GONE);

			int color;
			try {
				String colorStr = option.getColor();
				// A colour without a leading hash gets one, so "FF8800" becomes "#FF8800". A null
				// or unparseable value falls to the catch and becomes white.
				if (!colorStr.startsWith("#")) {
					colorStr = "#" + colorStr;
				}
				color = Color.parseColor(colorStr);
			} catch (Exception e) {
				LOG.warning(String.format("Can't parse %1$s as a color", option.getColor()));
				color = Color.WHITE;
			}
			// White, whether parsed or the fallback, is replaced by the primary colour, so
			// "#FFFFFF" is tinted with the primary colour.
			if (color == Color.WHITE) {
				color = ContextCompat.getColor(activity, R.color.colorPrimary);
			}

			holder.amountText.setTextColor(color);
			holder.currencyText.setTextColor(color);
			holder.leftLine.setBackgroundColor(color);
			holder.backgroundImage.setColorFilter(color);
			// The tinted background is drawn at 20% opacity.
			holder.backgroundImage.setAlpha(0.2f);

			holder.profilesInfoText.setTextColor(ContextCompat.getColor(activity, R.color.profileInfoColorDimmed));

			// The configured subscription title is inserted into both the profile note and the
			// voucher warning.
			String vp = ViaRiderApplication.getInstance2().getAppSettings().getBuySubscriptionTitle();
			holder.profilesInfoText.setText(ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.profile_via_pass_info, vp));
			PaymentMethodDetails defaultPaymentMethod = ProfileUtils.getPaymentMethodById(ProfileUtils.getActivePersona().getDefaultPaymentMethodId());
			if (defaultPaymentMethod != null && PaymentMethodType.VOUCHER.equals(defaultPaymentMethod.getPaymentMethod())) {
				// On the first card of a personal persona whose default payment is a voucher, the
				// warning replaces the profile note. It is forced visible even when profiles
				// cannot be switched.
				if (PersonaType.PERSONAL.equals(ProfileUtils.getActivePersona().getPersonaType()) && position == 0) {
					String text = activity.getString(R.string.voucher_warning, vp, ProfileUtils.getPaymentMethodDisplayName(defaultPaymentMethod));
					holder.profilesInfoText.setText(text);
					holder.profilesInfoText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return options == null ? 0 : options.size();
	}

	@Override
	public long getItemId(int position) {
		// Uses the option's id; a position outside the list throws.
		return options.get(position).getId();
	}

	@Override
	public SubscriptionOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_option_card, parent, false);
		// Measured without limits to get the card's natural height before binding.
		view.measure(0, 0);
		itemHeight = view.getMeasuredHeight();
		LOG.debug("itemHeight = " + itemHeight + ", bg_height = " + backgroundImageHeight);
		return new SubscriptionOptionViewHolder(view);
	}


	public void setOptions(List<SubscriptionPurchaseOption> newOptions, int priceWidth) {
		// The diff must be worked out before the list is cleared, because the callback is given
		// this same list object. Computed afterwards, it would compare the new list with itself.
		DiffUtil.DiffResult result = DiffUtil.calculateDiff(new SubscriptionDiffCallback(options, newOptions));
		options.clear();
		options.addAll(newOptions);
		// A new price width changes the amount width on every card, so all cards are rebound
		// instead of only the changed ones.
		if (this.priceWidth != priceWidth) {
			LOG.debug("notifyDataSetChanged");
			this.priceWidth = priceWidth;
			notifyDataSetChanged();
		} else {
			LOG.debug("dispatchUpdatesTo");
			result.dispatchUpdatesTo(this);
		}
	}

	public static class SubscriptionOptionViewHolder extends RecyclerView.ViewHolder {

		private CustomTextView amountText;
		public CustomTextView explanationText;
		public CustomTextView bodyText;
		public CardView card;
		public ImageView backgroundImage;
		public CustomTextView taxIncludedText;
		public View priceLayout;
		public CustomTextView currencyText;
		public CustomTextView profilesInfoText;
		public View leftLine;
		public ImageView brandImage;

		public SubscriptionOptionViewHolder(View v) {
			super(v);
			// Holders are not recycled, so the size and colour changes made in onBindViewHolder
			// stay with this card.
			setIsRecyclable(false);
			amountText = (CustomTextView) v.findViewById(R.id.tvPrice);
			explanationText = (CustomTextView) v.findViewById(R.id.tvSubscriptionOptionExplanation);
			bodyText = (CustomTextView) v.findViewById(R.id.tvSubscriptionOptionBody);
			card = (CardView) v.findViewById(R.id.purchase_options_card_view);
			backgroundImage = (ImageView) v.findViewById(R.id.ivSubscriptionBackground);
			taxIncludedText = (CustomTextView) v.findViewById(R.id.tvTaxIncluded);
			priceLayout = v.findViewById(R.id.llPrice);
			currencyText = (CustomTextView) v.findViewById(R.id.tvDollar);
			profilesInfoText = (CustomTextView) v.findViewById(R.id.tvProfilesInfo);
			leftLine = v.findViewById(R.id.leftLine);
			brandImage = (ImageView) v.findViewById(R.id.ivBrand);
		}
	}

	public interface OnSubscriptionOptionSelectedListener {
		void onOptionSelected(SubscriptionPurchaseOption option, int position);
	}

}
