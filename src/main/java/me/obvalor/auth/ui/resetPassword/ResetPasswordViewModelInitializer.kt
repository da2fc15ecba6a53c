/*
 * Builds ResetPasswordViewModel from Koin, scoped to the given ViewModelStoreOwner, with an
 * optional qualifier and parameters. Because it is a Function0, it serves as the lazy delegate's
 * initializer, so the view model is resolved only on first access.
 */
package me.obvalor.auth.ui.resetPassword

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ResetPasswordViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null,
) : Function0<ResetPasswordViewModel> {
    override operator fun invoke() = owner.getViewModel(qualifier = qualifier, clazz = ResetPasswordViewModel::class, parameters = parameters)
}
