/*
 * Payment-method screen of the request-payment flow. It reads the request reference from its
 * arguments, has RequestingMainViewModel load the pay options, and lists them, showing a loading
 * dialog while they load. Picking an option starts navigation in the view model, passes the option
 * to the parent RequestingPaymentFragment and records it in the shared RequestingFlowViewModel.
 * onResume clears that choice again. RequestingMainFragmentFactory builds the fragment with the
 * reference as its only argument.
 */
package me.obvalor.card.ui.isRequestingPayment.main

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import me.obvalor.app.R
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingFlowViewModel
import me.obvalor.card.ui.isRequestingPayment.flow.RequestingPaymentFragment
import me.obvalor.core.BaseFragment
import me.obvalor.core.NOTIFICATION
import me.obvalor.core.State
import me.obvalor.core.extensions.update
import me.obvalor.core.labelManager.getLabel
import me.obvalor.core.view.RecyclerViewItemDecoration
import me.obvalor.model.DepositOptions
import org.koin.android.ext.android.getKoin
import org.koin.core.annotation.KoinInternal
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RequestingMainFragment : BaseFragment(R.layout.fragment_requesting_main) {

    /**
     * The NOTIFICATION argument becomes the view model's refId. RequestingMainFragmentFactory sets
     * this argument.
     */
    override val viewModel: RequestingMainViewModel by viewModel {
        parametersOf(arguments?.getString(NOTIFICATION))
    }

    // Flow view model kept in the parent fragment's store, falling back to this fragment's store
    @OptIn(KoinInternal::class)
    private val flowViewModel: RequestingFlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The view model is looked up from Koin's root scope against the chosen store, so screens
        // under the same parent fragment get one shared instance. The !! throws if the lookup
        // yields null.
        getKoin().scopeRegistry.rootScope.let { scope ->
            val store = parentFragment?.viewModelStore ?: viewModelStore
            scope.getViewModel(ViewModelParameter(RequestingFlowViewModel::class, null, null, null, store, null))
        }!!
    }

    private val adapter by lazy {
        // Created once per fragment instance and attached again to the new RecyclerView whenever
        // the view is rebuilt.
        DepositOptionsAdapter(onClickListener = { handleOptionSelected(it) })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initToolbar("request-payment.pay-with".getLabel)

        // Only LOADING opens the dialog. DATA and ERROR close it, and any other state leaves the
        // dialog as it is.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                State.LOADING -> loadingDialog.show()
                State.DATA, State.ERROR -> loadingDialog.dismiss()
                else -> {
                }
            }
        })

        // This runs each time the view is created. The view model drops the call while an earlier
        // load is still running.
        viewModel.loadPayOptions()

        val rc = requireView().findViewById<RecyclerView>(R.id.rc)
        rc.adapter = adapter
        rc.addItemDecoration(RecyclerViewItemDecoration(requireContext(), 20))

        viewModel.payOptionsLiveData.observe(viewLifecycleOwner, Observer {
            // Setting items replaces the whole list and redraws every row.
            adapter.items = it
        })
    }

    override fun onResume() {
        super.onResume()

        // Coming back to this screen clears the earlier choice, so the flow holds no option until
        // the user picks one again.
        flowViewModel.depositOptions.update { null }
    }

    private fun handleOptionSelected(data: DepositOptions) {
        // An option other than "coin", "card" or "balance" starts no navigation, but it is still
        // applied to the parent fragment and to the flow view model below.
        when (data.option) {
            "coin" -> viewModel.navigateToCoinPayment(data)
            "card" -> viewModel.navigateToGiftCards()
            "balance" -> viewModel.navigateToSelectedBalance(data)
        }

        (parentFragment as? RequestingPaymentFragment)?.applyDepositOptions(data)
        flowViewModel.depositOptions.update { data }
    }

    /**
     * Screen key for the router. Each getFragment call creates a new fragment that carries refId
     * under NOTIFICATION.
     */
    class RequestingMainFragmentFactory(private val refId: String) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            val fragment = RequestingMainFragment()
            fragment.arguments = bundleOf(NOTIFICATION to refId)
            return fragment
        }
    }
}
