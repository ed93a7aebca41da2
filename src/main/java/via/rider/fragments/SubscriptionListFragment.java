/*
 * Lists subscription purchase options in a RecyclerView and forwards a tapped option to the host
 * activity, which must implement SubscriptionSelectionListener. setOptions copies the options and
 * the analytics fields. Both are saved with the instance state and read back in onViewCreated,
 * which also drops any old adapter so that a new one binds to the new RecyclerView. Each time the
 * list is bound, it logs an impression event and measures the widest formatted price so the
 * adapter can give every price the same width.
 */
package via.rider.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import via.rider.activities.ViaRiderActivity;
import via.rider.adapters.SubscriptionOptionAdapter;
import via.rider.callbacks.SubscriptionSelectionListener;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.util.FontLoader;
import via.rider.util.StringUtils2;

public class SubscriptionListFragment extends Fragment {

    private SubscriptionSelectionListener subscriptionOptionsListener;

    private RecyclerView recyclerView;

    /**
     * Starts empty so updateList works before setOptions is called; later replaced by copies,
     * never by the caller's own collection.
     */
    private ArrayList<SubscriptionPurchaseOption> subscriptionOptions = new ArrayList<>();

    private SubscriptionOptionAdapter adapter;

    /**
     * Base analytics fields for the impression event. It is null until setOptions runs or state is
     * restored, and logListImpression copies it, so it must be set before the list is bound.
     */
    private HashMap<String, String> eventInfoMap;


    /**
     * Forwards the tapped option and its adapter position to the host.
     */
    private void onOptionClicked(SubscriptionPurchaseOption option, int position) {
        subscriptionOptionsListener.onSubscriptionSelected(option, position, false);
    }

    private void logListImpression(int listSize) {
        // Works on a copy, so num_items_in_list never ends up in eventInfoMap for the next
        // impression.
        Map<String, String> logMap = new HashMap<>(eventInfoMap);
        logMap.put("num_items_in_list", String.valueOf(listSize));
        AnalyticsLogger.logCustomProperty("viapass_list_impression", MParticle.EventType.Other, logMap);
    }

    /**
     * Does nothing until the fragment is attached and its list exists, so setOptions may run before the view exists;
     * onViewCreated calls this again once the view is ready.
     */
    private void updateList() {
        if (!isAdded() || recyclerView == null) {
            return;
        }
        logListImpression(subscriptionOptions.size());
        // Each price is measured at the ride_big_price_size dimension with the light typeface,
        // plus one dp of slack (density in pixels); null options or options without an amount
        // count as 0. Example at density 2.0: a price measuring 120.4 px gives (int)122.4 = 122,
        // and a later 121.5 px is not above 122, so pixelWidth stays 122.
        int pixelWidth = 0;
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
        textPaint.setTypeface(FontLoader.getTypeface(getContext(),getResources().getString(R.string.typeface_light)));

        for (SubscriptionPurchaseOption option : subscriptionOptions) {
            float textSize = 0;
            if (option != null && option.getAmountToPayInCents() != null) {
                textSize = textPaint.measureText(StringUtils2.formatCents(option.getAmountToPayInCents()));
            }
            if (pixelWidth < textSize) {
                pixelWidth = (int)(textSize + getResources().getDisplayMetrics().density);
            }
        }


        // A new adapter takes the list itself; later updates pass a copy together with the new
        // width.
        if (adapter == null) {
            adapter = new SubscriptionOptionAdapter((ViaRiderActivity) getActivity(), subscriptionOptions, (option, position) -> onOptionClicked(option, position), pixelWidth);
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.setOptions(new ArrayList<>(subscriptionOptions), pixelWidth);
        }

        adapter.notifyDataSetChanged();
    }

    public void setOptions(Collection<SubscriptionPurchaseOption> options, Map<String, String> eventInfoMap) {
        this.subscriptionOptions = new ArrayList<>(options);
        this.eventInfoMap = new HashMap<>(eventInfoMap);
        updateList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host that does not implement SubscriptionSelectionListener fails here
        // with a ClassCastException.
        subscriptionOptionsListener = (SubscriptionSelectionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscriptions_list, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("event_info_map", eventInfoMap);
        outState.putSerializable("options", subscriptionOptions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored values replace anything set through setOptions before the view was recreated.
        if (savedInstanceState != null) {
            eventInfoMap = (HashMap<String, String>) savedInstanceState.getSerializable("event_info_map");
            subscriptionOptions = (ArrayList<SubscriptionPurchaseOption>) savedInstanceState.getSerializable("options");

        }
        recyclerView = view.findViewById(R.id.subscription_options_list);
        // With no item animator, full refreshes from notifyDataSetChanged redraw without change
        // animations.
        recyclerView.setItemAnimator(null);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Dropping the adapter makes updateList build one for this RecyclerView instead of
        // updating an adapter bound to a previous view.
        adapter = null;
        updateList();

    }
}
