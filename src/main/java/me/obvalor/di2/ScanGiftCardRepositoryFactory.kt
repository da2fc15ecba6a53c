/*
 * Creates ScanGiftCardRepository reflectively whenever the module's factory definition is
 * resolved. Dependencies for its public constructor are fetched from the scope, and then that
 * constructor is invoked. When the logger is at DEBUG, both the argument lookup and the
 * construction are measured and reported in milliseconds.
 */
package me.obvalor.di2

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.logger.Level
import org.koin.core.scope.Scope
import org.koin.core.time.measureDurationForResult
import org.koin.experimental.builder.createInstance
import org.koin.experimental.builder.getArguments
import org.koin.ext.getFullName
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardRepository

/**
 * Builds the instance through its first public constructor, timing each step when logging at DEBUG.
 */
internal object ScanGiftCardRepositoryFactory : (Scope, DefinitionParameters) -> ScanGiftCardRepository {
    /**
     * Koin's factory definition calls this on every request, so the reflection and argument lookup
     * run anew each time, and nothing is cached between calls.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): ScanGiftCardRepository {
        ScanGiftCardRepository::class.let { instanceClass ->
            if (scope.logger.level == Level.DEBUG) {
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
                    // Outside DEBUG no timer runs, and only the plain lookup and constructor call
                    // happen.
                    getArguments(it, scope)
                }
                if (scope.logger.level == Level.DEBUG) {
                    val (r, m) = measureDurationForResult {
                        createInstance(args, it) as ScanGiftCardRepository
                    }
                    scope.logger.debug("!- created instance in $m ms")
                    r
                } else {
                    createInstance(args, it) as ScanGiftCardRepository
                }
            }
                ?: error("No constructor found for class '${instanceClass.getFullName()}'")
        }
    }
}
