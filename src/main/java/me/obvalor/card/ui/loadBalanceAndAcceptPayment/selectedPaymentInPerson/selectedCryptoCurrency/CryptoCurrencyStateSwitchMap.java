/*
 * Holds one table indexed by State.ordinal(). LOADING reads 1, ERROR 2 and DATA 3, and any other
 * constant keeps 0; its length matches State.values() when the class initializes.
 */
package me.obvalor.card.ui.loadBalanceAndAcceptPayment.selectedPaymentInPerson.selectedCryptoCurrency;

import me.obvalor.core.State;

// Ordinal-to-case lookup table for switches over State.
public final class CryptoCurrencyStateSwitchMap {
    public static final int[] stateMap;

    static {
        int[] mapping = new int[State.values().length];
        stateMap = mapping;
        mapping[State.LOADING.ordinal()] = 1;
        stateMap[State.ERROR.ordinal()] = 2;
        stateMap[State.DATA.ordinal()] = 3;
    }
}
