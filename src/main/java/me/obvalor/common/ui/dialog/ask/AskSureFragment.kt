/*
 * Shows the confirm step of the ask dialog flow. It fills its views from an AskSureModel and
 * starts the action through onConfirm. It then follows model.state to show or hide the shared
 * loading dialog and to pick the next screen, by default AskSuccessFragment through
 * screens.askSuccess. AskSureScreen wraps the fragment so a router can open it with a model.
 */
package me.obvalor.common.ui.dialog.ask

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import me.obvalor.common.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import me.obvalor.core.domain.AskSureModel
import me.obvalor.core.labelManager.getLabel
import me.obvalor.details.ui.KeyValueAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Asks the user to confirm an action: the title, the question, an image and the data of the
 * action. Confirming runs onConfirm; the model's state then tells when the action succeeded or
 * failed.
 */
class AskSureFragment(private val model: AskSureModel) : BaseFragment(R.layout.ask_sure_fragment) {

    override val viewModel: BaseViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.ask_title).text = model.title
        view.findViewById<TextView>(R.id.ask_question).text = model.question
        // The image is set only when the model has confirmImage; otherwise the view keeps what the
        // layout gives it.
        model.confirmImage?.let { view.findViewById<SimpleDraweeView>(R.id.ask_image).setImageURI(it) }
        view.findViewById<RecyclerView>(R.id.ask_data).adapter = KeyValueAdapter(model.data.toList())

        // The state already holds the answer that led here; only the answers after confirming count.
        var confirmed = false
        view.findViewById<Button>(R.id.ask_confirm).apply {
            text = "actions.yes".getLabel
            // The flag is set before onConfirm runs, so a state change that onConfirm makes at
            // once already passes the gate in the observer below.
            setOnClickListener { confirmed = true; model.onConfirm() }
        }
        view.findViewById<Button>(R.id.ask_cancel).apply {
            text = "actions.no".getLabel
            // Cancel only leaves this screen; unlike the back press below, it does not call
            // model.onBackPressed.
            setOnClickListener { viewModel.router.exit() }
        }
        // Back press tells the model first and then leaves the screen. The callback is dropped
        // with the view's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            model.onBackPressed()
            viewModel.router.exit()
        }

        model.state.observe {
            if (!confirmed) return@observe
            when (it) {
                // Any state the observer handles hides the loading dialog, except LOADING.
                State.LOADING -> loadingDialog.show()
                State.DATA -> {
                    loadingDialog.hide()
                    // When onConfirmSuccess is null, this screen is replaced by the success
                    // screen, so going back from there skips the question. Otherwise the callback
                    // alone decides where to go.
                    model.onConfirmSuccess?.invoke(model) ?: viewModel.router.replaceScreen(viewModel.screens.askSuccess(model))
                }
                State.ERROR -> {
                    loadingDialog.hide()
                    // The screen stays open and confirmed stays true, so the user can confirm
                    // again and later states are still handled.
                    model.onConfirmError?.invoke()
                }
                else -> loadingDialog.hide()
            }
        }
    }

    /**
     * Each instance opens a new AskSureFragment for the model it holds.
     */
    data class AskSureScreen(private val model: AskSureModel) : SupportAppScreen() {
        override fun getFragment(): Fragment = AskSureFragment(model)
    }
}
