package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.isRequestingPayment.selectedBalance.RequestingSelectedBalanceViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.DepositOptions
import me.obvalor.model.RequestingInfo

object RequestingSelectedBalanceViewModelDefinition :
    Function2<Scope, DefinitionParameters, RequestingSelectedBalanceViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): RequestingSelectedBalanceViewModel {
        // Named arguments are evaluated top to bottom, so a failed lookup of an earlier value stops
        // before the repository or preferences are resolved.
        return RequestingSelectedBalanceViewModel(
            item = p2.component1<DepositOptions>(),
            requestingInfo = p2.component2<RequestingInfo>(),
            repo = p1.get(ObvaLorRepository::class, null, null),
            sharedPrefsManager = p1.get(SharedPrefsManager::class, null, null)
        )
    }
}
