/*
 * Gives SnackbarState SUCCESS the number 1 and ERROR the number 2 in an array indexed by ordinal.
 * Any other constant reads 0.
 */
package me.obvalor.card.ui.sendPayment;

import me.obvalor.core.SnackbarState;

public final class SendPaymentSnackbarSwitchMapD {

	public static final int[] snackbarStateMap;

	static {

		snackbarStateMap = new int[SnackbarState.values().length];

		snackbarStateMap[SnackbarState.SUCCESS.ordinal()] = 1;
		snackbarStateMap[SnackbarState.ERROR.ordinal()] = 2;

	}

}
