/*
 * Holds three tables indexed by RequestPaymentViewModel.Tab.ordinal(), each mapping USERNAME to 1,
 * PHONE to 2 and EMAIL to 3, with any other tab reading 0. All three are sized from Tab.values()
 * and filled once in the static initializer.
 */
package me.obvalor.card.ui.requestPayment;

// Ordinal-to-case lookup tables for switches over the recipient tab.
public final class RequestPaymentFieldSwitchMap {
    public static final int[] tabMap;
    public static final int[] tabMap2;
    public static final int[] tabMap3;

    static {
        int[] mapping = new int[RequestPaymentViewModel.Tab.values().length];
        tabMap = mapping;
        mapping[RequestPaymentViewModel.Tab.USERNAME.ordinal()] = 1;
        tabMap[RequestPaymentViewModel.Tab.PHONE.ordinal()] = 2;
        tabMap[RequestPaymentViewModel.Tab.EMAIL.ordinal()] = 3;

        // A separate array with the same values, so writing to one table leaves the others
        // unchanged.
        tabMap2 = new int[RequestPaymentViewModel.Tab.values().length];
        tabMap2[RequestPaymentViewModel.Tab.USERNAME.ordinal()] = 1;
        tabMap2[RequestPaymentViewModel.Tab.PHONE.ordinal()] = 2;
        tabMap2[RequestPaymentViewModel.Tab.EMAIL.ordinal()] = 3;

        tabMap3 = new int[RequestPaymentViewModel.Tab.values().length];
        tabMap3[RequestPaymentViewModel.Tab.USERNAME.ordinal()] = 1;
        tabMap3[RequestPaymentViewModel.Tab.PHONE.ordinal()] = 2;
        tabMap3[RequestPaymentViewModel.Tab.EMAIL.ordinal()] = 3;
    }
}
