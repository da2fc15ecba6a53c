package me.obvalor.di2

import me.obvalor.card.ui.scanGiftCard.ScanGiftCardRepository
import me.obvalor.card.ui.scanGiftCard.ScanGiftCardViewModel
import me.obvalor.model.GiftCardOptions

object ScanGiftCardViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, ScanGiftCardViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): ScanGiftCardViewModel {
        // Uses ScanGiftCardRepository rather than ObvaLorRepository. A failed GiftCardOptions cast
        // throws before that lookup.
        return ScanGiftCardViewModel(
            giftCardOptions = p2.a() as GiftCardOptions,
            repository = p1.h(ScanGiftCardRepository::class, null, null) as ScanGiftCardRepository
        )
    }
}
