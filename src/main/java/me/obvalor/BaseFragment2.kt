/*
 * Hosts nested navigation for a flow screen: a FragmentNavigator over the child fragment manager
 * and R.id.container is set on flowViewModel.navigatorHolder in onResume and removed in onPause,
 * so it is attached only while resumed. Back presses and each child BaseFragment's view model use
 * flowViewModel.ciceroneRouter. The navigator's activityBack calls onExit instead.
 */
package me.obvalor

import android.content.Context
import androidx.activity.addCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import me.obvalor.core.BaseFragment
import me.obvalor.core.R
import ru.terrakok.cicerone.Navigator

abstract class BaseFragment2(@LayoutRes fragmentView: Int) : BaseFragment(fragmentView) {
    abstract val flowViewModel: FlowViewModel

    /**
     * Lazy because requireActivity() throws before attachment; the first read, in onResume, comes
     * after onAttach.
     */
    private val navigatorLazy =
        lazy { FragmentNavigator(requireActivity(), childFragmentManager, R.id.container, ::onExit) }

    fun currentFragment() = this.childFragmentManager.findFragmentById(R.id.container)

    open fun onExit() = flowViewModel.router.exit()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        flowViewModel.initNavigation()

        // Bound to this fragment's lifecycle, so the callback is active only while the fragment is
        // at least started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {
            flowViewModel.ciceroneRouter.exit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        flowViewModel.navigatorHolder.removeNavigator()
    }

    override fun onResume() {
        super.onResume()
        flowViewModel.navigatorHolder.setNavigator(navigator)
    }

    override fun setRouter(childFragment: Fragment) {
        (childFragment as? BaseFragment)?.viewModel?.router = flowViewModel.ciceroneRouter
    }

    protected open val navigator: Navigator
        get() = navigatorLazy.value
}
