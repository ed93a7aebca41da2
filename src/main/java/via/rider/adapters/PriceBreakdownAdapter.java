/*
 * Collects labelled price lines, each with an optional end icon and bold styling, and shows them
 * in the order added. Every public add method goes through addItemInternal. It drops lines whose
 * price counts as zero unless ignoreZero is set, drops lines with an empty label or price, and
 * notifies the adapter. Binding sets the text, the end icon, the colours, the text sizes and a
 * typeface from assets, all chosen by the item's bold flag. clearItems empties the list without
 * notifying, so the next add's notification redraws it.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

public class PriceBreakdownAdapter extends RecyclerView.Adapter<PriceBreakdownAdapter.PriceBreakdownViewHolder> {
    private final static ViaLogger LOGGER = ViaLogger.getLogger(PriceBreakdownAdapter.class);
    private Context context;
    private List<PriceBreakdownItem> items = new ArrayList<>();

    public PriceBreakdownAdapter(Context context) {
        this.context = context;
    }

    /**
     * Skips the first character and compares the rest with exactly 0.00. "X0.00" counts as zero,
     * while "X0.0", "X0" and "0.00" (tail ".00") do not. Null or empty input is not zero, and a
     * one-character string leaves an empty tail, which is not zero either.
     */
    private boolean isZeroPrice(String basePrice) {
        return !TextUtils.isEmpty(basePrice) && basePrice.substring(1).equals("0.00");
    }

    /**
     * @param message   The text on the left of the item
     * @param basePrice Base price
     */
    public void addItem(String message, String basePrice, boolean ignoreZero) {
        // A regular-weight line without an icon.
        addItemInternal(message, basePrice, ignoreZero, null, false);
    }

    /**
     * @param message   The text on the left of the item
     * @param basePrice Base price
     * @param ignoreZero true to show the item even when the price is zero
     * @param icon    The drawable for the icon
     */
    public void addItemWithIcon(String message, String basePrice,
                                boolean ignoreZero, Drawable icon) {
        addItemInternal(message, basePrice, ignoreZero, icon, false);
    }


    /**
     * @param message   The text on the left of the item
     * @param basePrice Base price
     * @param bold        Bold the Priced item
     */
    public void addItemInternal(String message, String basePrice,
                                boolean ignoreZero, Drawable icon, boolean bold) {
        // Example: basePrice "X0.00" with ignoreZero false hides the line; with ignoreZero true
        // the line is kept.
        final boolean hideZeroPrice = (isZeroPrice(basePrice) && !ignoreZero);
        LOGGER.debug("Message = " + message + "; basePrice = " + basePrice + "; showView = " + !hideZeroPrice);

        if (!hideZeroPrice) {
            // A line that passes the zero check is still dropped silently when its label or price
            // is empty, yet the adapter is notified either way.
            if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(basePrice)) {
                items.add(new PriceBreakdownItem(message, basePrice, icon, bold));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The only add that lets the caller choose bold; it adds no icon.
     */
    public void addBoldItem(String message, String basePrice, boolean ignoreZero, boolean bold) {
        addItemInternal(message, basePrice, ignoreZero, null, bold);
    }

    /**
     * Every add notifies, so clearing and then adding lines redraws the list.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PriceBreakdownViewHolder holder, int position) {
        PriceBreakdownItem item = items.get(position);

        if (item != null) {
            holder.titleView.setText(item.title);
            holder.valueView.setText(item.value);

            // start, top, end, bottom properties
            holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, item.icon, null);

            // Bold lines get black title and value in small_text_size; regular lines use the
            // breakdown colours in smaller_text_size.
            holder.titleView.setTextColor(ContextCompat.getColor(context,
                    item.bold ? R.color.black : R.color.breakdown_description_color));
            holder.valueView.setTextColor(ContextCompat.getColor(context,
                    !item.bold ? R.color.breakdown_text_color : R.color.black));

            // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps setTextSize
            // from scaling the value again as sp.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(
                            item.bold ? R.dimen.small_text_size : R.dimen.smaller_text_size));
            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(
                            !item.bold ? R.dimen.smaller_text_size : R.dimen.small_text_size));
            // The asset file name comes from localized resources, using the bold or regular entry,
            // and the typeface is loaded from assets on each bind.
            Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    ViaRiderApplication.getInstance().getLocalizedResources().getString(item.bold ? R.string.typeface_bold : R.string.typeface_regular));

            holder.titleView.setTypeface(tf);
            holder.valueView.setTypeface(tf);
        }
    }

    @Override
    public PriceBreakdownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View priceBreakdownView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.price_break_down_view, parent, false);
        return new PriceBreakdownViewHolder(priceBreakdownView);
    }

    /**
     * One line's data exactly as given to addItemInternal.
     */
    private static class PriceBreakdownItem {
        String title;
        String value;
        Drawable icon;
        boolean bold;

        public PriceBreakdownItem(String title, String value, Drawable icon, boolean bold) {
            this.title = title;
            this.value = value;
            this.icon = icon;
            this.bold = bold;
        }
    }

    public static class PriceBreakdownViewHolder extends RecyclerView.ViewHolder {
        CustomTextView titleView;
        CustomTextView valueView;

        PriceBreakdownViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvPriceBreakdownTitle);
            valueView = itemView.findViewById(R.id.tvPriceBreakdownValue);
        }
    }
}
