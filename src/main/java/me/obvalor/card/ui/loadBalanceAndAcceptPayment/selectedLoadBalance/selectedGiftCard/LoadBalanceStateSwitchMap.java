/*
 * Turns enum constants into small case numbers by ordinal. Each array is sized from its enum's
 * values() and filled once in the static initializer, so code can index with ordinal() and switch
 * on the int it reads. Any constant not assigned here keeps the array default of 0.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedLoadBalance.selectedGiftCard;

import me.obvalor.core.State;

// Ordinal-to-case lookup tables for switches over State and ScanTarget.
public final class LoadBalanceStateSwitchMap {
    public static final int[] stateMap;
    public static final int[] scanTargetMap;
    public static final int[] scanTargetMap2;

    static {
        // LOADING reads 1, ERROR reads 2 and DATA reads 3; any other State constant reads 0.
        int[] mapping = new int[State.values().length];
        stateMap = mapping;
        mapping[State.LOADING.ordinal()] = 1;
        stateMap[State.ERROR.ordinal()] = 2;
        stateMap[State.DATA.ordinal()] = 3;

        scanTargetMap = new int[LoadBalanceSelectedGiftCardFragment.ScanTarget.values().length];
        scanTargetMap[LoadBalanceSelectedGiftCardFragment.ScanTarget.NUMBER.ordinal()] = 1;
        scanTargetMap[LoadBalanceSelectedGiftCardFragment.ScanTarget.PIN.ordinal()] = 2;

        // A separate array holding the same NUMBER=1, PIN=2 values, so writing to one table leaves
        // the other unchanged.
        scanTargetMap2 = new int[LoadBalanceSelectedGiftCardFragment.ScanTarget.values().length];
        scanTargetMap2[LoadBalanceSelectedGiftCardFragment.ScanTarget.NUMBER.ordinal()] = 1;
        scanTargetMap2[LoadBalanceSelectedGiftCardFragment.ScanTarget.PIN.ordinal()] = 2;
    }
}
