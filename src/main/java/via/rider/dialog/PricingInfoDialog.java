/*
 * Shows a fare breakdown built from a pricing info response plus values the caller sets: passenger
 * count, passenger cost and distance. bindPricing fills the total and passengers lines and shows
 * the passengers row only for more than one rider. It then makes one of three adjustment rows
 * visible: promo for a scheme price decrease, peak or night for an increase whose pricing type is
 * PEAK or NIGHT, and base price for everything else. Setters must be called before the dialog is
 * first created, because onCreate reads these fields only once, through bindPricing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.pricing.PricingType;
import via.rider.frontend.response.PricingInfoResponse;

public class PricingInfoDialog extends ConditionalDialog implements View.OnClickListener {
    private CustomTextView totalText;
    private CustomTextView typeText;
    private CustomTextView typeCostText;
    private CustomTextView promoCostText;
    private CustomTextView baseCostText;
    private CustomTextView distanceText;
    private CustomTextView distanceCostText;
    private CustomTextView passengersText;
    private CustomTextView passengerCostText;
    private LinearLayout passengersRow;
    private LinearLayout peakNightRow;
    private LinearLayout promoRow;
    private LinearLayout basePriceRow;
    private LinearLayout distanceRow;
    private ImageView passengersIcon;
    private ImageView closeButton;
    /**
     * Must be non-null for the dialog to show, which isAvailable checks; bindPricing then reads
     * its currency and scheme without further checks.
     */
    private PricingInfoResponse pricingInfo;
    private Activity activity;

    /**
     * Only passenger count, cost and distance have setters; baseCost comes from the pricing
     * scheme's base price, while totalCost and distanceCost keep their zero defaults here, so the
     * distance row stays hidden and the total shows 0.
     */
    private float passengerCost = 0;
    private float totalCost = 0;
    private int passengerCount = 0;
    private float distanceCost = 0;
    private float baseCost = 0;
    private double distance;

    public PricingInfoDialog(Activity mActivity, PricingInfoResponse pricingInfo) {
        super(mActivity, R.style.CustomDialogTheme);
        this.activity = mActivity;
        this.pricingInfo = pricingInfo;
    }

    private void bindPricing() {
        closeButton.setOnClickListener(this);

        if (distanceCost > 0) {
            distanceText.setText(ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(R.string.pricing_view_miles, distance));
            distanceCostText.setText(ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(R.string.pricing_view_cost, distanceCost, pricingInfo.getCurrency()));
            distanceRow.setVisibility(View.VISIBLE);
        }

        totalText.setText(ViaRiderApplication.getInstance().getLocalizedResources()
                .getString(R.string.pricing_view_total, totalCost, pricingInfo.getCurrency()));
        passengerCostText.setText(ViaRiderApplication.getInstance().getLocalizedResources()
                .getString(R.string.pricing_view_cost, passengerCost, pricingInfo.getCurrency()));
        passengersText.setText(ViaRiderApplication.getInstance().getLocalizedResources()
                .getString(R.string.pricing_view_riders, passengerCount));

        // Counts 2, 3 and 4 select icons 1, 2 and 3, one less than the count. Any other count
        // keeps the layout's icon, and counts of 1 or less also hide the row below.
        switch (passengerCount) {
            case 2:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_1);
                break;
            case 3:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_2);
                break;
            case 4:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_3);
                break;
            case 1:
            default:
        }

        passengersRow.setVisibility(passengerCount > 1 ? View.VISIBLE : View.GONE);

        // cents to dollar
        float costDollar = (pricingInfo.getScheme().getPriceChangeCents() / 100f);

        // updates fare based on promo, peak/night or base price
        PricingType pricingType = PricingType.NA.getPricingType(pricingInfo.getPricingType());
        // The change type is compared ignoring case. For example, 250 change cents gives
        // costDollar 2.5, shown in the promo row for "DECREASE", or in the peak/night row for
        // "increase" with a PEAK or NIGHT type. An increase under any other type, or any other
        // change type, falls through to the base price row.
        if (pricingInfo.getScheme().getPriceChangeType().equalsIgnoreCase("decrease")) {
            //show promo
            promoCostText.setText(String.format(getContext().getString(R.string.promo_cost), ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(R.string.pricing_view_cost, costDollar, pricingInfo.getCurrency())));
            promoRow.setVisibility(View.VISIBLE);
        } else if (pricingInfo.getScheme().getPriceChangeType().equalsIgnoreCase("increase") &&
                (pricingType == PricingType.PEAK || pricingType == PricingType.NIGHT)) {
            // show peak or night
            typeCostText.setText(ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(R.string.pricing_view_cost, costDollar, pricingInfo.getCurrency()));
            typeText.setText(pricingType.getText());
            peakNightRow.setVisibility(View.VISIBLE);
        } else {
            // show base price; a scheme without one keeps 0
            if (pricingInfo.getScheme().getBasePriceCents() != null) {
                // Converts cents to currency units and keeps the result in baseCost, e.g. 1200
                // becomes 12.0.
                baseCost = pricingInfo.getScheme().getBasePriceCents() / 100f;
            }
            basePriceRow.setVisibility(View.VISIBLE);
            baseCostText.setText(ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(R.string.pricing_view_cost, baseCost, pricingInfo.getCurrency()));
        }
    }

    @Override
    public boolean isAvailable() {
        return pricingInfo != null;
    }

    public void dismissIfActive() {
        if ((activity != null) && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setPassengerCount(int passengerCount) {
        this.passengerCount = passengerCount;
    }

    public void setPassengerCost(float passengerCost) {
        this.passengerCost = passengerCost;
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is handled; it dismisses through dismissIfActive, and other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.ivCloseDialog:
                dismissIfActive();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pricing_info_dialog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        }

        passengersRow = findViewById(R.id.passengers_ll);
        peakNightRow = findViewById(R.id.ll_peak_night_info);
        promoRow = findViewById(R.id.ll_promote_info);
        basePriceRow = findViewById(R.id.ll_base_price_info);
        distanceRow = findViewById(R.id.ll_distance_info);
        passengersIcon = findViewById(R.id.iv_additional_passengers);
        closeButton = findViewById(R.id.ivCloseDialog);
        totalText = findViewById(R.id.tv_pricing_info_total);
        typeText = findViewById(R.id.tv_pricing_info_type);
        typeCostText = findViewById(R.id.tv_pricing_info_type_cost);
        distanceText = findViewById(R.id.tv_pricingi_info_distance);
        distanceCostText = findViewById(R.id.tv_pricingi_info_distance_cost);
        passengersText = findViewById(R.id.tv_prcing_info_passengers);
        passengerCostText = findViewById(R.id.tv_prcing_info_passengers_cost);
        promoCostText = findViewById(R.id.tv_prcing_info_promo_cost);
        baseCostText = findViewById(R.id.tv_base_price_info_cost);
        // bindPricing writes to every view looked up above, so it must come after all of these
        // lookups.
        bindPricing();
    }
}
