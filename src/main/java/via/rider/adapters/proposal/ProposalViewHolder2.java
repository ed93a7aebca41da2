/*
 * Binds one proposal row: the ETA text and a price that may show a struck-through original price
 * in front of the current one. buildCostText supplies the current price to bindOriginalPrice,
 * which either styles both prices in one spannable string or shows the plain bold price. A
 * self-removing layout listener swaps back to the plain price if the first line gets ellipsized.
 * The holder is marked non-recyclable in its constructor.
 */
package via.rider.adapters.proposal;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.mparticle.MParticle;

import hall.georgia.R;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.components.MultipleFamilyTypeface;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TimeDisplayType;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.ABTestingRepository;
import via.rider.util.TextDisplayUtil;
import via.rider.util.DateUtils2;
import via.rider.util.FontLoader;

public class ProposalViewHolder2 extends ProposalViewHolder {
    final RelativeLayout clickableArea;
    final CustomTextView proposalType, etaTime, price, toll, priceDescription, doEta;
    final ImageView arrow;
    final RelativeLayout doEtaAndToll;
    final RelativeLayout content;
    final AppCompatImageView qrMarker;

    public ProposalViewHolder2(View itemView) {
        super(itemView);
        // RecyclerView will not reuse this holder for other positions, so its views, spans and the
        // layout listener added in bindOriginalPrice stay tied to the one proposal they were bound
        // for.
        setIsRecyclable(false);
        clickableArea = itemView.findViewById(R.id.llClickableArea);
        proposalType = itemView.findViewById(R.id.tvProposalType);
        etaTime = itemView.findViewById(R.id.tvEtaTime);
        price = itemView.findViewById(R.id.tvPrice);
        toll = itemView.findViewById(R.id.tvToll);
        priceDescription = itemView.findViewById(R.id.tvPriceDescription);
        arrow = itemView.findViewById(R.id.ivArrow);
        doEta = itemView.findViewById(R.id.tvDoEta);
        content = itemView.findViewById(R.id.rlContent);
        qrMarker = itemView.findViewById(R.id.ivQrProposalMarker);
        doEtaAndToll = itemView.findViewById(R.id.rlDoEtaAndToll);
    }

    /**
     * Uses the server's cost string when present. Otherwise, except for SHARED_TAXI, a positive
     * ride cost in hundredths is formatted: 1999 becomes 19.99, is placed by
     * proposal_cost_formatter and is then joined to the proposal currency. A shared taxi, or a
     * blank string with no positive cost, returns the blank value unchanged. The proposal and its
     * ride info must be non-null.
     */
    private String buildCostText(RideProposalContainer proposal, Context context) {
        String priceText = proposal.getProposal().getRideInfo().getRideCostAsString();
        if (TextUtils.isEmpty(priceText)
                && proposal.getRideSupplier() != RideSupplier.SHARED_TAXI) {
            // rideCost is an Integer and may be null, so it is checked before unboxing.
            Integer rideCost = proposal.getProposal().getRideInfo().getRideCost();

            if (rideCost != null && rideCost > 0){
                double rideCostValue = BigDecimal.valueOf(rideCost / 100.0).doubleValue();

                priceText = String.format(context.getString(R.string.proposal_cost),
                        proposal.getCurrency(),
                        String.format(context.getResources().
                                        getString(R.string.proposal_cost_formatter),
                                rideCostValue));
            }
        }

        return priceText;
    }

    /**
     * Seconds are converted to milliseconds; unlike the timed-proposal holder, no time-slot offset
     * is added.
     */
    public String formatTimestamp(long timestamp) {
        return DateUtils2.formatDateTime(ViaRiderApplication.getInstance(),
                TimeUnit.SECONDS.toMillis(timestamp));
    }

    /**
     * PICKUP_ETA prefers pickupStartTs over the pickup ETA; PICKUP_WINDOW shows start–end when
     * both timestamps exist, else the start, else the ETA. Other display types bind null.
     */
    void bindEtaTime(RideInfo rideInfo) {
        String formattedDate = null;
        // Adding the pickup ETA
        Double etaTime = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getEtaTime());
        TimeDisplayType timeDisplayType = rideInfo.getTimeDisplayType();

        if(TimeDisplayType.PICKUP_ETA.equals(timeDisplayType)){
            if(rideInfo.getPickupStartTs() != null){
                formattedDate = formatTimestamp(rideInfo.getPickupStartTs());
            }else if(etaTime != null) {
                formattedDate = formatTimestamp(etaTime.longValue());
            }
        }else if(TimeDisplayType.PICKUP_WINDOW.equals(timeDisplayType)){
            if(rideInfo.getPickupStartTs() != null){
                if(rideInfo.getPickupEndTs() != null){
                    formattedDate = DateUtils2.formatTimeRange(rideInfo.getPickupStartTs(),
                            rideInfo.getPickupEndTs());
                }else{
                    formattedDate = DateUtils2.formatTimeOnly(rideInfo.getPickupStartTs());
                }
            }else if(etaTime != null) {
                formattedDate = DateUtils2.formatTimeOnly(etaTime.longValue());
            }
        }

        TextDisplayUtil.bindTextOrHide(formattedDate, this.etaTime);
    }

    /**
     * A non-empty ETA description is shown for every supplier through setText, which leaves
     * visibility unchanged. Only public-transport proposals fall back to a computed time; other
     * proposals with no description leave etaTime as it was.
     */
    public void bindEtaDescription(RideProposalContainer proposal) {
        // Getting The Eta Description. If we have one we should show it as-is.
        String etaDescription = ObjectUtils.resolveOrNull(
                () -> proposal.getProposal().getRideInfo().getPickup().getEtaDescription());
        RideSupplier rideSupplier = proposal.getRideSupplier();
        RideInfo rideInfo = ObjectUtils.resolveOrNull(() -> proposal.getProposal().getRideInfo());

        // Choosing what text to present.
        if(!TextUtils.isEmpty(etaDescription)) {
            etaTime.setText(etaDescription);
        } else if(RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier) && rideInfo != null) {
            bindEtaTime(rideInfo);
        }
    }

    /**
     * Shows the original price followed by the current price when the proposal has an original
     * price string and the proposalOriginalPrice A/B flag is on (default false); otherwise shows
     * just the current price in the bold typeface.
     */
    void bindOriginalPrice(RideProposalContainer proposal) {
        Context context = itemView.getContext();
        String priceText = buildCostText(proposal, context);
        String originalPrice = ObjectUtils.resolveOrNull(() ->
                proposal.getProposal().getRideInfo().getOriginalPriceAsString());
        // A new repository is built on each bind to read the flag.
        boolean isABTest = new ABTestingRepository(price.getContext()).isABBooleanEnabled(
                "proposalOriginalPrice", false);

        if (!TextUtils.isEmpty(originalPrice) && isABTest) {
            SpannableString stringPrice = new SpannableString(
                    context.getString(R.string.pricing_view_cost, originalPrice, priceText));
            // The span offsets assume pricing_view_cost puts the original price first: it spans 0
            // to its length, and everything after it, separator included, counts as the current
            // price.
            int originalPriceStart = 0;
            int originalPriceEnd = originalPrice.length();
            int priceStart = originalPriceEnd;
            // priceEnd covers the whole formatted string, so any text the template adds after the
            // price is bold too.
            int priceEnd = stringPrice.length();

            //strikethrough original price
            stringPrice.setSpan(
                    new StrikethroughSpan(),
                    originalPriceStart,
                    originalPriceEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            //original price is set with the light typeface
            stringPrice.setSpan(
                    new MultipleFamilyTypeface(
                            context.getString(R.string.typeface_light),
                            FontLoader.getTypefaceById(context,
                                    R.string.typeface_light)),
                    originalPriceStart,
                    priceStart,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            //original price color
            stringPrice.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(
                                    itemView.getContext(),
                                    R.color.proposal_distance_color)),
                    originalPriceStart,
                    originalPriceEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            //original price text size
            stringPrice.setSpan(
                    new AbsoluteSizeSpan(context.getResources()
                            .getDimensionPixelSize(R.dimen.original_price_text_size)),
                    originalPriceStart,
                    originalPriceEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            //actual price is set with the bold typeface
            stringPrice.setSpan(
                    new MultipleFamilyTypeface(
                            context.getString(R.string.typeface_bold),
                            FontLoader.getTypefaceById(context,
                                    R.string.typeface_bold)),
                    priceStart,
                    priceEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            price.setText(stringPrice);
            // After layout, the listener removes itself; if the first line is ellipsized it falls
            // back to the plain bold price, logging that the original price was hidden.
            price.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself only once the TextView has a layout, so
                            // it keeps firing until then and runs its check at least once with a
                            // real layout.
                            if (price.getLayout() != null) {
                                price.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            //hide the original price if it is ellipsized
                            if (price.getLayout() != null && price.getLayout()
                                    .getEllipsisCount(0) > 0) {
                                price.setText(priceText);
                                FontLoader.applyFont(context,
                                        context.getString(R.string.typeface_bold),
                                        price);

                                // Records the fallback under the proposal id; the proposal and its
                                // inner proposal must be non-null here.
                                AnalyticsLogger.logCustomProperty(
                                        "original_price_hidden",
                                        "proposal_id",
                                        String.valueOf(proposal.getProposal().getProposalId()),
                                        MParticle.EventType.Other);
                            }
                        }
                    });
        } else {
            // Same plain styling as the ellipsis fallback.
            FontLoader.applyFont(context,
                    context.getString(R.string.typeface_bold),
                    price);
            price.setText(priceText);
        }
    }

}
