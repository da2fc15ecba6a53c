/*
 * Hosts the authentication flow and shows or hides a loading dialog as the flow view model's state
 * changes. The fragment's view model comes from Koin and is resolved lazily on first access. The
 * same instance serves as both the base-class view model and the flow view model. The nested
 * factory builds the screen for Cicerone navigation.
 */
package me.obvalor.auth.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import me.obvalor.BaseFragment2
import me.obvalor.auth.R
import me.obvalor.core.BaseViewModel
import me.obvalor.core.State
import ru.terrakok.cicerone.android.support.SupportAppScreen
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AuthFragment : BaseFragment2(R.layout.auth) {
    /**
     * Resolved on first access, not at construction; NONE skips locking, so access is expected
     * from one thread.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) { getViewModel(clazz = AuthFlowViewModel::class) }
    override val viewModel: BaseViewModel
    get() = flowViewModel
    override val flowViewModel by viewModelLazy


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // LOADING shows the dialog, DATA and ERROR dismiss it, and any other value, including
        // null, leaves it as it is.
        flowViewModel.state.observe(viewLifecycleOwner, { state: State? ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> loadingDialog.dismiss()
                else -> {
                }
            }
        })
    }

    class AuthFragmentFactory() : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return AuthFragment()
        }
    }
}
