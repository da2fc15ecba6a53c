/*
 * Holds the terms text for the fragment, reading it once from the cached config in shared
 * preferences when the view model is created.
 */
package me.obvalor.auth.ui.termsOfUse

import androidx.lifecycle.MutableLiveData
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SharedPrefsManager

class TermsOfUseViewModel(
    private val prefs: SharedPrefsManager
) : BaseViewModel() {

    private val contentEvent = MutableLiveData<String>()
    val contentLive = contentEvent

    init {
        loadTermsContent()
    }

    // Terms of use are the content page with id 2
    private fun loadTermsContent() {
        // With no config or an empty page list the live data gets no value and observers never
        // fire; with pages but none matching, it is set to null.
        if (prefs.config?.pageList?.isNotEmpty() == true) {
            contentLive.value = prefs.config?.pageList
                ?.find { it.page_id == 2 }
                ?.content
        }
    }
}
