/*
 * Launches the country search screen for a result, passing the current country under the
 * "original.country.extra" key.
 */
package via.rider.model.viewModel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import via.rider.activities.CountrySearchActivity
import via.rider.activities.ViaRiderActivity
import via.rider.configurations.Country

class CountrySearchViewModel(application: Application) : AndroidViewModel(application) {

    fun startCountrySearch(callingActivity: ViaRiderActivity, originalCountryCode: Country) {
        val countrySearchIntent = Intent(callingActivity, CountrySearchActivity::class.java)
        countrySearchIntent.putExtra("original.country.extra", originalCountryCode)
        // The caller's result handling must check request code 2 to recognise the result of this
        // search.
        callingActivity.startActivityForResultSlide(countrySearchIntent, 2)
    }
}
