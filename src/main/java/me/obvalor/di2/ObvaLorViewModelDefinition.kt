package me.obvalor.di2

import me.obvalor.card.ui.core.ObvaLorViewModel
import me.obvalor.core.DEEP_LINK_HOST
import me.obvalor.core.DEEP_LINK_HOST_WWW
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.repository.ObvaLorRepository

object ObvaLorViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, ObvaLorViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): ObvaLorViewModel {
        // The two String lookups differ only in the value built from DEEP_LINK_HOST or
        // DEEP_LINK_HOST_WWW. Exchanging the constants exchanges deepLinkHost and deepLinkHostWww.
        return ObvaLorViewModel(
            repository = p1.h(ObvaLorRepository::class, null, null) as ObvaLorRepository,
            prefs = p1.h(SharedPrefsManager::class, null, null) as SharedPrefsManager,
            accountManager = p1.h(AccountManager::class, null, null) as AccountManager,
            deepLinkHost = p1.h(String::class, k.a.c.j.b.b(DEEP_LINK_HOST), null) as String,
            deepLinkHostWww = p1.h(String::class, k.a.c.j.b.b(DEEP_LINK_HOST_WWW), null) as String
        )
    }
}
