/*
 * Builds ResetPasswordViewModel from Koin and serves as the initializer that SetPasswordFragment's
 * lazy delegate calls once.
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

internal class ViewModelResolver(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
    private val ownerFragment: SetPasswordFragment
) : () -> BaseViewModel {
    // Uses the parent fragment's store when there is one, else the fragment's own
    @OptIn(KoinInternal::class)
    override fun invoke(): BaseViewModel = fragment.getKoin().scopeRegistry.rootScope?.let {
        // The chosen view model store decides sharing: fragments that have the same parent and
        // request this class get the same instance. The result is cast to BaseViewModel, and the
        // trailing !! throws NullPointerException if Koin has no root scope.
        it.getViewModel(
            ViewModelParameter(
                ResetPasswordViewModel::class,
                qualifier,
                parameters,
                null,
                ownerFragment.parentFragment?.viewModelStore ?: fragment.viewModelStore,
                null
            )
        ) as BaseViewModel
    }!!
}
