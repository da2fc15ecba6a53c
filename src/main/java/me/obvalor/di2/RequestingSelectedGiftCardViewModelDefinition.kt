/*
 * Builds the selected-gift-card requesting view model for Koin. Three values come by position from
 * the parameters, and four dependencies come from the scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import android.content.Context
import android.content.res.Resources
import me.obvalor.card.ui.isRequestingPayment.selectedGiftCard.RequestingSelectedGiftCardViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.model.RequestingInfo

object RequestingSelectedGiftCardViewModelDefinition :
    Function2<Scope, DefinitionParameters, RequestingSelectedGiftCardViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): RequestingSelectedGiftCardViewModel {
        // The expected parameter order is type, requesting info, then reference id. Context,
        // repository, Resources and SharedPrefsManager must each have a binding in the scope, or
        // resolution fails. Arguments are evaluated top to bottom, so the parameters are read
        // before any scope lookup.
        return RequestingSelectedGiftCardViewModel(
            type = p2.component1<String>(),
            requestingInfo = p2.component2<RequestingInfo>(),
            refId = p2.component3<String>(),
            context = p1.get(Context::class, null, null),
            repo = p1.get(ObvaLorRepository::class, null, null),
            res = p1.get(Resources::class, null, null),
            sharedPrefsManager = p1.get(SharedPrefsManager::class, null, null)
        )
    }
}
