/*
 * Shows one PricingInfoDialog for a fare with no promo or peak price. The expected base price text
 * is built from the amount and the currency code: 250 in the price change must read as 2.5, the
 * amount divided by 100, followed by USD.
 */
package via.rider.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hall.georgia.R;
import via.rider.frontend.entity.pricing.PriceChange;
import via.rider.frontend.response.PricingInfoResponse;

/** The pricing dialog breaks a fare down. */
@RunWith(RobolectricTestRunner.class)
public class PricingInfoDialogTest {

    @Test
    public void aFareWithoutPromoOrPeakShowsTheSchemesBasePrice() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PricingInfoDialog dialog = new PricingInfoDialog(screen, new PricingInfoResponse(null,
                new PriceChange(0L, null, null, null, "none", null, 250L, 1L), null, null, "USD"));
        dialog.show();

        // The text has the form "Pricing view cost: <amount>, <currency>".
        assertEquals("Pricing view cost: 2.5, USD",
                ((TextView) dialog.findViewById(R.id.tv_base_price_info_cost)).getText().toString());
    }
}
