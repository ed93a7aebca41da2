/*
 * Shows a list of countries in which entries whose name is exactly one character act as letter
 * header rows and all other entries show a flag, name and phone code. getView reuses inflated rows
 * through a holder kept in the view's tag. isEnabled marks header rows as not selectable. getItem,
 * getCount and indexOfCountry all read the list passed to the constructor, not the ArrayAdapter's
 * own storage.
 */
package via.rider.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import hall.georgia.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.configurations.Country;
import via.rider.infra.utils.AccessibilityUtils;

public class CountryAdapter extends ArrayAdapter<Country> {

    private Activity activity;
    private List<Country> countries;

    private static class CountryViewHolder {
        CustomTextView nameView;
        CustomTextView phoneCodeView;
        ImageView flagView;
        LinearLayout infoContainer;
        CustomTextView delimiterLetterView;
        LinearLayout delimiterContainer;
    }

    public CountryAdapter(Activity activity, List<Country> data) {
        // Only the layout is passed to the superclass, so the base adapter holds no items and the
        // count comes from the overridden getCount.
        super(activity, R.layout.country_element);
        this.activity = activity;
        this.countries = data;
    }

    public List<Country> getCountries() {
        return countries;
    }

    @Override
    @Nullable
    public Country getItem(int position) {
        // Returns null when no list was given; otherwise a position out of range throws from
        // List.get.
        return countries == null ? null : countries.get(position);
    }

    /**
     * Matches by ISO code ignoring case, so "us" finds "US"; when nothing matches it returns 0,
     * the first position, instead of a not-found marker.
     */
    public int indexOfCountry(Country country) {
        for (int index = 0; index < countries.size(); index++) {
            if (countries.get(index).getIso().equalsIgnoreCase(country.getIso())) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CountryViewHolder vh;
        // A new row is inflated and its child views are looked up once; recycled rows take them
        // back from the tag, which avoids repeated findViewById calls.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.country_element, null);
            vh = new CountryViewHolder();
            vh.infoContainer = (LinearLayout) view.findViewById(R.id.country_info_container);
            vh.nameView = (CustomTextView) view.findViewById(R.id.countries_name);
            vh.phoneCodeView = (CustomTextView) view.findViewById(R.id.countries_phone_code);
            vh.flagView = (ImageView) view.findViewById(R.id.countries_flag);
            vh.delimiterContainer = (LinearLayout) view.findViewById(R.id.country_delimiter_container);
            vh.delimiterLetterView = (CustomTextView) view.findViewById(R.id.countries_delimiter_letter);
            view.setTag(vh);
        } else {
            vh = (CountryViewHolder) view.getTag();
        }

        // Guards against a position beyond the current list size, in which case the row is
        // returned unchanged.
        if (position < countries.size()) {
            Country country = countries.get(position);
            // A one-character name such as "A" marks a section header, so only the delimiter
            // letter is shown and the info block is hidden.
            if (country != null && country.getName().length() == 1) {
                vh.delimiterContainer.setVisibility(View.VISIBLE);
                vh.infoContainer.setVisibility(View.GONE);
                vh.delimiterLetterView.setText(country.getName());
            } else {
                vh.delimiterContainer.setVisibility(View.GONE);
                vh.infoContainer.setVisibility(View.VISIBLE);
                vh.nameView.setText(country.getName());
                vh.phoneCodeView.setText(country.getPhoneCode());
                vh.flagView.setImageResource(country.getFlagResId());
            }
        }

        // Makes TalkBack announce each row as a button.
        AccessibilityUtils.changeTalkBackViewClassNameToButton(view);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        Country item = getItem(position);
        // Header rows, with names of length one, and empty names are disabled, so only real
        // country rows respond to selection.
        return (item != null) &&
        !TextUtils.isEmpty(item.getName()) &&
        item.getName().length() > 1;
    }
}
