package me.obvalor.core

import androidx.fragment.app.Fragment
import androidx.lifecycle.d0
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

inline fun <reified T : BaseViewModel> Fragment.sharedViewModel(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null,
    noinline from: () -> d0? = { null }
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Resolves from the Koin root scope rather than a fragment scope.
    getKoin()._scopeRegistry.rootScope.get<T>(
        T::class, qualifier,
        parameters
    )
}
