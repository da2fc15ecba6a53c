/*
 * Shows the privacy policy text held by PrivacyPolicyViewModel, rendered from HTML into a TextView
 * under a labelled toolbar.
 */
package me.obvalor.settings.ui.privacyPolicy

import android.os.Bundle
import android.widget.TextView
import ru.terrakok.cicerone.android.support.SupportAppScreen
import me.obvalor.core.BaseFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.toHtml
import me.obvalor.settings.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class PrivacyPolicyFragment : BaseFragment(R.layout.fragment_privacy_policy) {

    override val viewModel by viewModel<PrivacyPolicyViewModel>()

    /**
     * Router screen for this page; each getFragment call builds a new fragment.
     */
    object Factory : SupportAppScreen() {
        override fun getFragment() = PrivacyPolicyFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("fields.privacy-policy".getLabel)

        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed and
        // re-added when it is recreated.
        viewModel.contentData.observe(viewLifecycleOwner, { content ->
            val webView =
                requireView().findViewById<TextView>(R.id.content)
            webView.text = content.toHtml()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
