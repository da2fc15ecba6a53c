/*
 * Assembles the selected-gift-card load-balance view model from one positional parameter and four
 * dependencies taken from the scope: context, repository, resources and the shared-preferences
 * manager.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import android.content.Context
import android.content.res.Resources
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard.LoadBalanceSelectedGiftCardViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.repository.ObvaLorRepository

class LoadBalanceSelectedGiftCardViewModelFactory: Function2<Scope, DefinitionParameters, LoadBalanceSelectedGiftCardViewModel> {

    /**
     * Named arguments let type sit second here. Each lookup has no qualifier and no parameters, so
     * it takes the default binding for that class.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): LoadBalanceSelectedGiftCardViewModel =  LoadBalanceSelectedGiftCardViewModel(
        context = scope.get(Context::class, null, null),
        type = params.component1(),
        repo = scope.get(ObvaLorRepository::class, null, null),
        res = scope.get(Resources::class, null, null),
        sharedPrefsManager = scope.get(SharedPrefsManager::class, null, null)
    )
}
