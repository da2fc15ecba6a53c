/*
 * Holds one table indexed by PhotoType.ordinal(). FRONT reads 1, BACK 2, RECEIPT 3 and any other
 * constant 0. Entries are placed by each constant's ordinal at initialization, so reordering
 * PhotoType's constants keeps the right mapping.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedGiftCard;

// Ordinal-to-case lookup table for switches over the photo type.
public final class GiftCardSideSwitchMap {
    public static final int[] photoTypeMap;

    static {
        int[] mapping = new int[SelectedGiftCardViewModel.PhotoType.values().length];
        photoTypeMap = mapping;
        mapping[SelectedGiftCardViewModel.PhotoType.FRONT.ordinal()] = 1;
        photoTypeMap[SelectedGiftCardViewModel.PhotoType.BACK.ordinal()] = 2;
        photoTypeMap[SelectedGiftCardViewModel.PhotoType.RECEIPT.ordinal()] = 3;
    }
}
