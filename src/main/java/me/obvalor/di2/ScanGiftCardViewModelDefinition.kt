/*
 * Builds the scan-gift-card view model for Koin from optional gift card options passed as the
 * first parameter and a dedicated repository from the scope.
 */
package me.obvalor.di2

import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardRepository
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardViewModel
import me.obvalor.model.GiftCardOptions

/**
 * Because the options are read as nullable, a null first parameter is accepted and passed straight
 * to the view model.
 */
object ScanGiftCardViewModelDefinition :
    Function2<Scope, DefinitionParameters, ScanGiftCardViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): ScanGiftCardViewModel {
        // Uses ScanGiftCardRepository rather than ObvaLorRepository. The options may be null.
        return ScanGiftCardViewModel(
            giftCardOptions = p2.component1<GiftCardOptions?>(),
            repository = p1.get(ScanGiftCardRepository::class, null, null)
        )
    }
}
