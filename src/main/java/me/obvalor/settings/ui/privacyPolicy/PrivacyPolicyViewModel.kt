/*
 * Loads the privacy policy text once, when the view model is created, from the cached config's
 * page list.
 */
package me.obvalor.settings.ui.privacyPolicy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import me.obvalor.core.BaseViewModel
import me.obvalor.core.SharedPrefsManager

class PrivacyPolicyViewModel(private val sharedPrefs: SharedPrefsManager) : BaseViewModel() {

    private val content = MutableLiveData<String>()
    val contentData: LiveData<String> = content

    init {
        loadContent()
    }

    // The content page with id 1 holds the privacy policy text.
    private fun loadContent() {
        // With no config or an empty page list the value is never set, so observers get nothing; a
        // list without page 1 sets null.
        if (!sharedPrefs.config?.pageList.isNullOrEmpty())
            content.value =
                sharedPrefs.config?.pageList?.find { it.page_id == 1 }?.content
    }

}
