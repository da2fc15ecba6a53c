/*
 * Instantiates RequestPaymentViewModel by reflection for the Koin module. The scope supplies one
 * value per constructor parameter, and then the constructor runs with those values. Under DEBUG
 * logging, the class name and the time taken by each of the two steps are written to the scope's
 * logger.
 */
package me.obvalor.di2

import org.koin.core.parameter.DefinitionParameters
import androidx.lifecycle.ViewModel
import org.koin.core.logger.Level
import org.koin.core.scope.Scope
import org.koin.core.time.measureDurationForResult
import org.koin.experimental.builder.createInstance
import org.koin.experimental.builder.getArguments
import org.koin.ext.getFullName
import me.obvalor.card.ui.requestPayment.RequestPaymentViewModel

/**
 * Builds the view model through its first public constructor, timing each step when logging at DEBUG.
 */
internal object RequestPaymentViewModelFactory : (Scope, DefinitionParameters) -> ViewModel {
    /**
     * Takes the same (Scope, DefinitionParameters) pair as Koin's definition lambda, so the module
     * can call it directly with `this` and `it`.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): ViewModel {
        RequestPaymentViewModel::class.let { instanceClass ->
            if (scope.logger.level == Level.DEBUG) {
                // The class name is logged before any lookup, so a failed build at DEBUG still
                // shows which class was attempted.
                scope.logger.debug("!- creating class:" + instanceClass.getFullName())
            }
            return instanceClass.java.constructors.firstOrNull()?.let {
                val args = if (scope.logger.level == Level.DEBUG) {
                    val (r, m) = measureDurationForResult {
                        getArguments(it, scope)
                    }
                    scope.logger.debug("!- got arguments in $m ms")
                    r
                } else {
                    getArguments(it, scope)
                }
                if (scope.logger.level == Level.DEBUG) {
                    val (r, m) = measureDurationForResult {
                        createInstance(args, it) as RequestPaymentViewModel
                    }
                    scope.logger.debug("!- created instance in $m ms")
                    r
                } else {
                    createInstance(args, it) as RequestPaymentViewModel
                }
            }
                ?: error("No constructor found for class '${instanceClass.getFullName()}'")
        }
    }
}
