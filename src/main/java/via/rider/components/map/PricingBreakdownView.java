/*
 * A vertical layout, inflated from its own XML, that shows a proposal alert as a title and a
 * description, plus a back button whose listener the caller supplies. Both bind and
 * setPricingBreakdown store the breakdown and the proposal container, then show the alert the same
 * way through showInfoText.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.frontend.entity.ride.InfoText;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.RideProposalContainer;

/**
 * The price breakdown of the selected proposal, with a button back to the proposals list.
 */
public class PricingBreakdownView extends LinearLayout {

    private TextView tvTitle;
    private TextView tvDescription;
    private View btnBack;

    private PricingBreakdown pricingBreakdown;
    private RideProposalContainer proposalContainer;

    public PricingBreakdownView(Context context) {
        this(context, null);
    }

    public PricingBreakdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PricingBreakdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.pricing_breakdown_view, this);
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        btnBack = findViewById(R.id.btnBack);
    }

    /**
     * The breakdown's content is laid out directly in this view, so the view itself is its content
     * layout.
     */
    public View getPricingBreakdownContentLayout() {
        return this;
    }

    public void setGoToProposalsButtonClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener; the back button is the only control wired here.
        btnBack.setOnClickListener(listener);
    }

    public void bind(PricingBreakdown pricingBreakdown, RideProposalContainer proposalContainer,
                     @Nullable InfoText proposalAlertInfo, boolean animate) {
        // Each call replaces the stored pair, so the view holds only the latest proposal.
        this.pricingBreakdown = pricingBreakdown;
        this.proposalContainer = proposalContainer;
        showInfoText(proposalAlertInfo);
    }

    public void setPricingBreakdown(PricingBreakdown pricingBreakdown, RideProposalContainer proposalContainer,
                                    @Nullable InfoText proposalAlertInfo, boolean showBookingConfirmation,
                                    int passengersCount) {
        this.pricingBreakdown = pricingBreakdown;
        this.proposalContainer = proposalContainer;
        showInfoText(proposalAlertInfo);
    }

    /**
     * Each text view is shown only when its part is present. A null infoText hides both, and one
     * with a header but no body shows the title alone. A missing part's text is set to null as
     * well, so a hidden view keeps no old text.
     */
    private void showInfoText(@Nullable InfoText infoText) {
        tvTitle.setText(infoText != null ? infoText.getHeader() : null);
        tvDescription.setText(infoText != null ? infoText.getBody() : null);
        tvTitle.setVisibility(infoText != null && infoText.getHeader() != null ? VISIBLE : GONE);
        tvDescription.setVisibility(infoText != null && infoText.getBody() != null ? VISIBLE : GONE);
    }
}
