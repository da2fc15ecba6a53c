/*
 * Builds the success-sent view model for Koin by reflecting over its class and filling the
 * constructor from scope bindings. When the scope logger is at debug level, argument resolution
 * and instance creation are timed and logged.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.logger.Level
import org.koin.ext.getFullName
import org.koin.core.time.measureDurationForResult
import org.koin.experimental.builder.createInstance
import org.koin.experimental.builder.getArguments
import androidx.lifecycle.ViewModel
import me.obvalor.card.ui.sendPayment.sendSuccess.SuccessSentViewModel

object SuccessSentViewModelDefinition :
    Function2<Scope, DefinitionParameters, ViewModel> {
    /**
     * p2 is not read, so any parameters given when requesting this view model have no effect on
     * it.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): ViewModel {
        // Builds the view model reflectively from its first public constructor,
        // resolving the arguments from the scope and timing each step in debug mode.
        val kClass = SuccessSentViewModel::class
        if (p1.logger.level == Level.DEBUG) {
            p1.logger.debug("!- creating class:" + kClass.getFullName())
        }
        // If the class exposes no public constructor, creation stops with IllegalStateException
        // naming the class.
        val constructor = kClass.java.constructors.firstOrNull()
            ?: throw IllegalStateException("No constructor found for class '" + kClass.getFullName() + "'")
        val arguments = if (p1.logger.level == Level.DEBUG) {
            // The duration paired with the result is in milliseconds and is used only for the
            // debug log line.
            val (result, duration) = measureDurationForResult { getArguments(constructor, p1) }
            p1.logger.debug("!- got arguments in $duration ms")
            result
        } else {
            // Every constructor parameter type must have a binding in scope p1, or this lookup
            // fails before construction.
            getArguments(constructor, p1)
        }
        val instance = if (p1.logger.level == Level.DEBUG) {
            val (result, duration) = measureDurationForResult { createInstance(arguments, constructor) }
            p1.logger.debug("!- created instance in $duration ms")
            result
        } else {
            createInstance(arguments, constructor)
        }
        // The cast always holds because the constructor belongs to this class. The result is
        // returned typed as ViewModel.
        return instance as SuccessSentViewModel
    }
}
