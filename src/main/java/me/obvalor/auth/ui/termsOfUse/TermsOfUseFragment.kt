/*
 * Shows the terms-of-service page: the toolbar title comes from a label key, and the view model's
 * content string is rendered as HTML into the content text view whenever it arrives.
 */
package me.obvalor.auth.ui.termsOfUse

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import me.obvalor.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.toHtml
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class TermsOfUseFragment : BaseFragment(R.layout.fragment_terms_of_use) {

    override val viewModel: TermsOfUseViewModel by viewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("fields.terms-of-service".getLabel)

        viewModel.contentLive.observe(this, Observer {
            val tv = requireView().findViewById<TextView>(R.id.content)
            // A null value (no page with id 2) skips toHtml through the safe call and leaves the
            // text view empty.
            tv.text = it?.toHtml()
        })
    }

    object TermsOfUseFragmentFactory : SupportAppScreen() {

        /**
         * Builds a new fragment each time the navigator opens this screen.
         */
        override fun getFragment(): TermsOfUseFragment {
            return TermsOfUseFragment()
        }
    }
}
