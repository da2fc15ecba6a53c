/*
 * Builds the in-person selected-gift-card view model from the caller's type parameter and four
 * scope dependencies. One of them is an image repository, which the load-balance gift card factory
 * does not request.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import android.content.Context
import me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard.SelectedGiftCardViewModel
import me.obvalor.core.SharedPrefsManager
import me.obvalor.repository.ObvaLorRepository
import me.obvalor.network.ImageRepository

/**
 * Implements the function type that Koin definitions take, receiving the resolving scope and the
 * caller's parameters.
 */
class SelectedGiftCardViewModelFactory : Function2<Scope, DefinitionParameters, SelectedGiftCardViewModel> {

        /**
         * Each dependency is fetched on every invoke. Whether instances are shared depends on how
         * each class is declared in its module.
         */
        override fun invoke(scope: Scope, params: DefinitionParameters): SelectedGiftCardViewModel =
                SelectedGiftCardViewModel(
                        context = scope.get(Context::class, null, null),
                        type = params.component1(),
                        repo = scope.get(ObvaLorRepository::class, null, null),
                        imageRepository = scope.get(ImageRepository::class, null, null),
                        sharedPrefsManager = scope.get(SharedPrefsManager::class, null, null)
                )
}
