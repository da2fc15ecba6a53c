/*
 * Builds FaqItem rows from the stored config's FAQ entries once at construction, publishes them
 * through read-only LiveData, and navigates to contact support on request.
 */
package me.obvalor.settings.ui.faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import me.obvalor.core.BaseViewModel
import me.obvalor.core.SharedPrefsManager

class FaqViewModel(
    private val sharedPrefsManager: SharedPrefsManager,
) :
    BaseViewModel() {

    private val mutableFAQ: MutableLiveData<List<FaqListItem>?> = MutableLiveData()
    val faqItems: LiveData<List<FaqListItem>?> = mutableFAQ

    init {
        // Load the FAQ.
        loadFaqs()
    }

    private fun loadFaqs() {
        // If config or its faqList is null, the published value is null rather than an empty list.
        mutableFAQ.value = sharedPrefsManager.config?.faqList?.map {
            FaqItem(
                question = it.question,
                answer = it.answer
            )
        }
    }

    fun openContactSupport() {
        router.navigateTo(screens.contactSupport())
    }


}
