/*
 * Binds the base rider view model to SearchingForDriverState and adds no members.
 */
package via.rider.viewmodel

import android.app.Application
import via.rider.statemachine.states.searchingfordriver.SearchingForDriverState

class SearchingForDriverViewModel(application: Application) :
    BaseRiderViewModel<SearchingForDriverState>(application)
