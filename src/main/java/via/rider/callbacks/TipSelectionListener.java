/*
 * Reports a tip choice as three nullable values and lets the caller enable or disable tipping.
 */
package via.rider.callbacks;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.TipOption;

public interface TipSelectionListener {

    void onTipSelected(@Nullable Integer aPercentWeb, @Nullable Integer aUiId, @Nullable TipOption aTipOption);

    void setTipEnabled(boolean enabled);
}
