/*
 * Shows the screen after a payment is sent, with the balance, a fixed message and a back control.
 * It first fills the balance from the value SuccessSentViewModel has cached, then calls
 * getAccount. The LiveData updates that follow overwrite the balance and show or hide the loading
 * dialog. Going back calls exitFlow.
 */
package me.obvalor.card.ui.sendPayment.sendSuccess

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import me.obvalor.app.R
import me.obvalor.core.BaseFragment
import me.obvalor.core.State
import me.obvalor.core.balanceWithDollarSymbol
import me.obvalor.core.extensions.onClick
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class SuccessSentFragment : BaseFragment(R.layout.fragment_success_sent) {

    override val viewModel: SuccessSentViewModel by viewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val currentBalance = requireView().findViewById<TextView>(R.id.current_balance)
        // The cached balance is written only while the field is empty, so a balance already in the
        // view is not overwritten.
        if(currentBalance.text.isEmpty()){
            currentBalance.balanceWithDollarSymbol(viewModel.getCachedBalance());
        }

        viewModel.getAccount()
        val sendContent = requireView().findViewById<TextView>(R.id.send_content_tv)
        sendContent.text = getString(R.string.success_sent_content)
        val endlessDummy = sendContent.text

        val goBack = requireView().findViewById<TextView>(R.id.go_back)
        // Leaves two screens through exitFlow rather than one.
        goBack.onClick {
            viewModel.exitFlow()
        }

        val backImage = requireView().findViewById<ImageView>(R.id.back_image)
        backImage.onClick {
            // Clicks are consumed without any action
        }

        viewModel.balance.observe(viewLifecycleOwner, Observer { balance ->
            val view = requireView().findViewById<TextView>(R.id.current_balance)
            view.balanceWithDollarSymbol(balance)
        })

        // LOADING shows the dialog and both DATA and ERROR dismiss it; any other state leaves it
        // as it is.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                State.DATA, State.ERROR -> loadingDialog.dismiss()
                else -> Unit
            }
        })
    }

    /**
     * Cicerone screen that builds a new SuccessSentFragment each time it is navigated to.
     */
    class SuccessSentFragmentFactory : SupportAppScreen()  {
        override fun getFragment(): Fragment {
            return SuccessSentFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
