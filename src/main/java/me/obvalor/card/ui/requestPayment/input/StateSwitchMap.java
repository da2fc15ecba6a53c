/*
 * Gives State LOADING, DATA and ERROR the numbers 1 to 3 in an array indexed by each constant's
 * ordinal.
 */
package me.obvalor.card.ui.requestPayment.input;

import me.obvalor.core.State;

public final class StateSwitchMap {

	public static final int[] stateMap;

	static {

		stateMap = new int[State.values().length];
		stateMap[State.LOADING.ordinal()] = 1;
		stateMap[State.DATA.ordinal()] = 2;
		stateMap[State.ERROR.ordinal()] = 3;

	}

}
