/*
 * Loads the account's postal address into observable fields for a screen and sends edited
 * addresses back through the settings repository. The constructor starts the load. Both the load
 * and a save run as a coroutine held in activeJob, and neither starts while that job is active, so
 * a save made during the initial load is dropped. Each job sets the shared state to LOADING and
 * then to DATA or ERROR, depending on whether the result is Success or Failure. A successful save
 * also flags the account as having an address and posts the server's message as a success message.
 */
package me.obvalor.settings.ui.address

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.State
import me.obvalor.core.account.AccountManager
import me.obvalor.core.domain.Failure
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.MessageType
import me.obvalor.core.domain.Success
import me.obvalor.settings.repository.SettingsRepository
import me.obvalor.model.Address

class AddressViewModel(val repository: SettingsRepository, resources: Resources,
                       private val prefs: SharedPrefsManager, val accountManager: AccountManager)
    : BaseViewModel(){

    /**
     * Holds the running load or save, so a second request is not started while one is still
     * active.
     */
    private var activeJob: Job? = null
    private val mutableAddress = MutableLiveData<String?>()
    val address: LiveData<String?> = mutableAddress
    private val mutableAddress2 = MutableLiveData<String?>()
    val address2: LiveData<String?> = mutableAddress2
    private val mutableZip = MutableLiveData<String?>()
    val zip: LiveData<String?> = mutableZip
    private val mutableCountry = MutableLiveData<String?>()
    val country: LiveData<String?> = mutableCountry
    private val mutableState = MutableLiveData<String?>()
    val addressState: LiveData<String?> = mutableState
    private val mutableCity = MutableLiveData<String?>()
    val city: LiveData<String?> = mutableCity
    /**
     * Built from the latest saveAddress arguments, even when that call then returns without
     * sending them.
     */
    private var addressToSave: Address? = null

    init {
        fetchAccountInfo()
    }

    private fun fetchAccountInfo(){
        if (activeJob?.isActive == true) return
        activeJob = launch {
            _state.setValue(State.LOADING)
            val result = repository.getAccountInfo()
            // The load passes every result to handle, success or failure, while saveAddress passes
            // only failures.
            handle(result)
            when (result) {
                is Success -> {
                    _state.setValue(State.DATA)
                    val account = result.data
                    mutableAddress.value = account.address
                    mutableAddress2.value = account.address2
                    mutableZip.value = account.zip
                    mutableState.value = account.state
                    mutableCountry.value = account.country
                    mutableCity.value = account.city
                }
                is Failure -> {
                    _state.setValue(State.ERROR)
                }
            }
        }
    }

    // The English locale maps to the US country code
    fun getCountryCode() : String? {
        // A locale of "fr" gives "FR" and "en" gives "US", while a missing config or locale gives
        // null.
        return prefs.config?.currentLocale?.uppercase().let { if (it == "EN") "US" else it }
    }

    fun saveAddress(address: String, address2: String, country: String, zip: String, state: String, city: String){
        addressToSave = Address(address, address2, zip, country, state, city)
        // While a load or save is running, this call does nothing more, and the observable fields
        // are not updated.
        if ( activeJob?.isActive == true || addressToSave == null) return
        activeJob = launch {
            _state.setValue(State.LOADING)
            // The fields show the new values before the request returns, and they keep them if the
            // request fails.
            mutableAddress.value = address
            mutableAddress2.value = address2
            mutableCity.value = city
            mutableZip.value = zip
            mutableCountry.value = country
            mutableState.value = state
            val result = repository.setAddress(addressToSave!!)
            when ( result) {
                is Success -> {
                    // Only a successful save marks the account as having an address.
                    accountManager.setUserAddress(true)
                    message.data = MessageResponse(result.data.message, type = MessageType.SUCCESS)
                    _state.setValue(State.DATA)
                }
                is Failure -> {
                    handle(result)
                    _state.setValue(State.ERROR)
                }
            }

        }
    }

}
