/*
 * Builds ContactTypeFragment's view model on first use. It asks Koin's root scope for a
 * ResetPasswordViewModel held in the ViewModelStore of the owner's grandparent fragment. When the
 * parent or grandparent is absent, it falls back to the fragment's own store. Fragments that
 * resolve against the same store receive the same instance. The !! throws if Koin yields null.
 */
package me.obvalor.auth.ui.resetPassword.email

import androidx.fragment.app.Fragment
import me.obvalor.auth.ui.resetPassword.ResetPasswordViewModel
import me.obvalor.core.BaseViewModel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternal

/**
 * Initializer for lazy ViewModel injection
 */
class TabsViewModelInitializer(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
    private val owner: ContactTypeFragment
) : Function0<BaseViewModel> {
    /**
     * The store chosen here sets the view model's lifetime: it lives as long as that grandparent's
     * store rather than only this fragment's.
     */
    @OptIn(KoinInternal::class)
    override fun invoke(): BaseViewModel =
        fragment.getKoin().scopeRegistry.rootScope.getViewModel(
            ViewModelParameter(
                ResetPasswordViewModel::class,
                qualifier,
                parameters,
                null,
                owner.parentFragment?.parentFragment?.viewModelStore ?: fragment.viewModelStore,
                null
            )
        )!!
}
