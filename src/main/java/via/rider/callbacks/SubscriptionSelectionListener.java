package via.rider.callbacks;

import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;

/**
 * The UI id and the same-screen flag tell where the selection came from.
 */
public interface SubscriptionSelectionListener {

    /**
     * Handle selection event based on user's selection
     *
     * @param subscriptionOption currently selected option
     */
    void onSubscriptionSelected(SubscriptionPurchaseOption subscriptionOption, Integer aUIId, boolean aSameScreen);
}
