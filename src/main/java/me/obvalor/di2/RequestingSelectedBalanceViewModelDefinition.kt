package me.obvalor.di2

import me.obvalor.card.ui.isRequestingPayment.selectedBalance.RequestingSelectedBalanceViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequestingInfo

object RequestingSelectedBalanceViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, RequestingSelectedBalanceViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): RequestingSelectedBalanceViewModel {
        // Named arguments are evaluated top to bottom, so a failed cast of an earlier value stops
        // before the repository or preferences are resolved.
        return RequestingSelectedBalanceViewModel(
            depositOptions = p2.a() as DepositOptions,
            requestingInfo = p2.b() as RequestingInfo,
            repository = p1.h(ObvaLorRepository::class, null, null) as ObvaLorRepository,
            preferences = p1.h(SharedPrefsManager::class, null, null) as SharedPrefsManager
        )
    }
}
