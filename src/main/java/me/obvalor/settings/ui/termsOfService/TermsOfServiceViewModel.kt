/*
 * Supplies terms-of-service text from the stored config, publishing once, at creation, the content
 * of the page whose page_id is 2.
 */
package me.obvalor.settings.ui.termsOfService

import androidx.lifecycle.MutableLiveData
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SharedPrefsManager

class TermsOfServiceViewModel(
    private val sharedPrefsManager: SharedPrefsManager,
) : BaseViewModel() {

    val contentEvent = MutableLiveData<String>()

    init {
        loadContent()
    }

    private fun loadContent() {
        // With no config or an empty page list, the event is never set and observers receive
        // nothing.
        if (!sharedPrefsManager.config?.pageList.isNullOrEmpty()) {
            // If no page matches, null is posted, and the fragment's orEmpty turns it into empty
            // text.
            contentEvent.value = sharedPrefsManager.config?.pageList?.find { it.page_id == 2 }?.content
        }
    }
}
