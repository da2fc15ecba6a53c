package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import me.obvalor.card.ui.core.ObvaLorViewModel
import me.obvalor.core.DEEP_LINK_HOST
import me.obvalor.core.DEEP_LINK_HOST_WWW
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.repository.ObvaLorRepository

/**
 * Builds the top-level view model for Koin entirely from scope lookups. The definition parameters
 * are never read.
 */
object ObvaLorViewModelDefinition :
    Function2<Scope, DefinitionParameters, ObvaLorViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): ObvaLorViewModel {
        // Both deep-link hosts are plain Strings, and only the named qualifiers tell the two
        // bindings apart. Without them, both lookups would ask for the same unqualified String
        // binding, and each must be declared under its own name in the module.
        return ObvaLorViewModel(
            repo = p1.get(ObvaLorRepository::class, null, null),
            sharedPrefsManager = p1.get(SharedPrefsManager::class, null, null),
            accountManager = p1.get(AccountManager::class, null, null),
            deepLinkHost = p1.get(String::class, named(DEEP_LINK_HOST), null),
            deepLinkHostWWW = p1.get(String::class, named(DEEP_LINK_HOST_WWW), null)
        )
    }
}
