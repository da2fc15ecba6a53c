/*
 * Shows the last step of the ask dialog flow for an AskSureModel. AskSureFragment opens it by
 * replacing itself through screens.askSuccess when the model sets no onConfirmSuccess. The button
 * and back press only call back into the model, which decides what happens next.
 */
package me.obvalor.common.ui.dialog.ask

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import me.obvalor.common.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.BaseViewModel
import me.obvalor.core.domain.AskSureModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Tells the user that the confirmed action succeeded: the success text, or the server's message
 * when the model carries one, and one button that runs successOnClick.
 */
class AskSuccessFragment(private val model: AskSureModel) : BaseFragment(R.layout.ask_success_fragment) {

    override val viewModel: BaseViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = view.findViewById<TextView>(R.id.success_text)
        message.text = model.successText
        // Observing starts after successText is set, so each value this LiveData emits overwrites
        // that default text.
        model.successLiveMessage?.observe { message.text = it }

        view.findViewById<Button>(R.id.success_button).apply {
            text = model.successButton
            setOnClickListener { model.successOnClick() }
        }
        // The callback is bound to the view's lifecycle and only calls model.onBackPressed; unlike
        // AskSureFragment, it does not exit the router itself.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            model.onBackPressed()
        }
    }

    /**
     * The router opens this screen through getFragment; the model goes in through the fragment's
     * constructor, not through fragment arguments.
     */
    data class AskSuccessScreen(private val model: AskSureModel) : SupportAppScreen() {
        override fun getFragment(): Fragment = AskSuccessFragment(model)
    }
}
