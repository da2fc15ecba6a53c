package me.obvalor.di2

import k.a.c.g.Level
import k.a.c.l.Scope
import k.a.c.m.measureDurationForResult
import k.a.e.a.createInstance
import k.a.e.a.getArguments
import k.a.f.getFullName
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardRepository

/**
 * Builds the instance through its first public constructor, timing each step when logging at DEBUG.
 */
internal object ScanGiftCardRepositoryFactory : (Scope, k.a.c.i.a) -> ScanGiftCardRepository {
    override fun invoke(scope: Scope, parametersHolder: k.a.c.i.a): ScanGiftCardRepository {
        ScanGiftCardRepository::class.let { instanceClass ->
            if (scope.l().d().level == Level.DEBUG) {
                // The level check keeps the name concatenation off non-DEBUG paths.
                scope.l().d().debug("!- creating class:" + instanceClass.getFullName())
            }
            // Only public constructors are listed, and their order is not fixed, so keep exactly
            // one. With none, error throws IllegalStateException naming the class.
            return instanceClass.java.constructors.firstOrNull()?.let {
                val args = if (scope.l().d().level == Level.DEBUG) {
                    // r holds the resolved arguments; m holds the elapsed milliseconds.
                    val (r, m) = measureDurationForResult {
                        getArguments(it, scope)
                    }
                    scope.l().d().debug("!- got arguments in $m ms")
                    r
                } else {
                    getArguments(it, scope)
                }
                if (scope.l().d().level == Level.DEBUG) {
                    val (r, m) = measureDurationForResult {
                        createInstance<ScanGiftCardRepository>(args, it)
                    }
                    scope.l().d().debug("!- created instance in $m ms")
                    r
                } else {
                    createInstance<ScanGiftCardRepository>(args, it)
                }
            }
                ?: error("No constructor found for class '${instanceClass.getFullName()}'")
        }
    }
}
