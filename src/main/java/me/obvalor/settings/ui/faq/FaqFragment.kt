/*
 * Shows the FAQ list: once the activity is created it builds a FaqAdapter whose contact action
 * goes to the view model, attaches it with a vertical linear layout, then observes the view
 * model's FAQ items.
 */
package me.obvalor.settings.ui.faq

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_faq.recyclerView

import me.obvalor.common.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.labelManager.getLabel

import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Fragment que despliega la lista de preguntas frecuentes.
 */
class FaqFragment : BaseFragment(R.layout.fragment_faq) {

    override val viewModel: FaqViewModel by viewModel()

    private lateinit var adapter: FaqAdapter

    /**
     * Configura la barra de herramientas y la lista de preguntas frecuentes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar("fields.faq".getLabel)
        adapter = FaqAdapter(onContact = viewModel::openContactSupport)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Observing with viewLifecycleOwner ties the subscription to the fragment's view, and each
        // emitted list is appended through addItems rather than replacing the items already shown.
        viewModel.faqItems.observe(viewLifecycleOwner, Observer(adapter::addItems))
    }

    object FaqFragmentFactory : SupportAppScreen() {
        override fun getFragment(): FaqFragment {
            return FaqFragment()
        }
    }
}
