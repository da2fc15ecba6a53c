package me.obvalor.core

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

inline fun <reified T : BaseViewModel> Fragment.sharedViewModel(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null,
    noinline from: () -> ViewModelStoreOwner? = { null }
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Resolves in the owner's view-model store (the activity's when no owner is given), so every
    // fragment of that owner gets the same instance.
    (from() ?: requireActivity()).getViewModel<T>(qualifier, parameters = parameters)
}
