/*
 * Function object that resolves ObvalorVerifiedViewModel through Koin's getViewModel, scoped to
 * the given owner's ViewModelStore; qualifier and parameters are passed straight through and may
 * be null.
 */
package me.obvalor.settings.ui.obvaLorVerified

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ViewModelResolver(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> ObvalorVerifiedViewModel {
    override fun invoke(): ObvalorVerifiedViewModel {
        return owner.getViewModel(clazz = ObvalorVerifiedViewModel::class, qualifier = qualifier, parameters = parameters)
    }
}
