/*
 * Lets the rider pick a country from the list that CountryLoader returns. The list scrolls to the
 * country the caller passed in "original.country.extra". A tap returns that country in
 * "result.selected.country.extra" with RESULT_OK and closes the screen.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import hall.georgia.R;

import via.rider.adapters.CountryAdapter;
import via.rider.configurations.Country;
import via.rider.util.CountryLoader;

/**
 * Country list for a phone number's country code. The list opens at the country the caller
 * passed; the one tapped goes back as the result.
 */
public class CountrySearchActivity extends ToolbarActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_country_search;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is kept in a local variable because the selection step and the click
        // listener both read it.
        CountryAdapter adapter = new CountryAdapter(this, CountryLoader.loadCountries(this));
        ListView listView = findViewById(R.id.country_search_list);
        listView.setAdapter(adapter);
        Country original = (Country) getIntent().getSerializableExtra("original.country.extra");
        // With no original country, the list starts at its top.
        if (original != null) {
            listView.setSelection(adapter.indexOfCountry(original));
        }
        // Leaving with back sets no result, so the caller gets the Activity default,
        // RESULT_CANCELED.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra("result.selected.country.extra", adapter.getItem(position));
            setResult(Activity.RESULT_OK, result);
            finish();
        });
    }
}
