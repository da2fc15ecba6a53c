/*
 * Shows the terms-of-service page: a screen with a titled toolbar whose body text comes from the
 * view model's content event, rendered as HTML. Screen lets the navigator create the fragment.
 */
package me.obvalor.settings.ui.termsOfService

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import me.obvalor.core.BaseFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.toHtml
import me.obvalor.settings.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class TermsOfServiceFragment : BaseFragment(R.layout.fragment_terms_of_service) {
    /**
     * Obtained through Koin's viewModel delegate, so the instance survives configuration changes
     * and its content loads once, when it is created.
     */
    override val viewModel by viewModel<TermsOfServiceViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("fields.terms-of-service".getLabel)

        // Tied to the view lifecycle; each event's string is parsed as HTML and replaces the
        // content text.
        viewModel.contentEvent.observe(viewLifecycleOwner, Observer { content ->
            requireView().findViewById<TextView>(R.id.content).text = content.orEmpty().toHtml()
        })
    }

    /**
     * Navigation key; each getFragment call builds a fresh fragment.
     */
    object Screen : SupportAppScreen() {

        override fun getFragment() = TermsOfServiceFragment()
    }
}
