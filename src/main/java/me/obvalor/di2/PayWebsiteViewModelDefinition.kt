/*
 * Builds the pay-website view model for Koin by reflection rather than by a direct constructor
 * call. It checks the scope logger's level before each step, so debug builds log the class name
 * and the milliseconds spent resolving arguments and creating the instance.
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
import me.obvalor.card.ui.payWebsite.PayWebsiteViewModel

object PayWebsiteViewModelDefinition :
    Function2<Scope, DefinitionParameters, ViewModel> {
    /**
     * The parameters in p2 are never used, so values passed at injection time cannot reach this
     * view model. Every constructor argument has to come from the scope.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): ViewModel {
        // Builds the view model reflectively from its first public constructor,
        // resolving the arguments from the scope and timing each step in debug mode.
        val kClass = PayWebsiteViewModel::class
        if (p1.logger.level == Level.DEBUG) {
            p1.logger.debug("!- creating class:" + kClass.getFullName())
        }
        // Class.getConstructors returns only public constructors. If the class has none, creation
        // fails here with IllegalStateException naming the class.
        val constructor = kClass.java.constructors.firstOrNull()
            ?: throw IllegalStateException("No constructor found for class '" + kClass.getFullName() + "'")
        val arguments = if (p1.logger.level == Level.DEBUG) {
            // measureDurationForResult returns the block's result paired with its duration in
            // milliseconds, which is destructured here.
            val (result, duration) = measureDurationForResult { getArguments(constructor, p1) }
            p1.logger.debug("!- got arguments in $duration ms")
            result
        } else {
            // getArguments resolves each constructor parameter type from scope p1. A type without
            // a binding makes resolution fail before any instance exists.
            getArguments(constructor, p1)
        }
        val instance = if (p1.logger.level == Level.DEBUG) {
            val (result, duration) = measureDurationForResult { createInstance(arguments, constructor) }
            p1.logger.debug("!- created instance in $duration ms")
            result
        } else {
            createInstance(arguments, constructor)
        }
        // The cast cannot fail because the constructor came from this class. The value is still
        // returned as ViewModel.
        return instance as PayWebsiteViewModel
    }
}
