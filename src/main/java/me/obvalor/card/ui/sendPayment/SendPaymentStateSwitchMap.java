/*
 * Builds five arrays, indexed by ordinal, that give fixed numbers to State, LoadState and
 * SendMethod constants when the class is initialised. Each array is sized from its enum's
 * values(), so a constant with no assignment reads 0.
 */
package me.obvalor.card.ui.sendPayment;

import me.obvalor.core.State;

public final class SendPaymentStateSwitchMap {

	public static final int[] stateMap;

	public static final int[] sendMethodMap;

	public static final int[] loadStateMap;

	public static final int[] sendMethodMapB;

	public static final int[] sendMethodMapC;

	static {

		// For example, stateMap[State.DATA.ordinal()] is 2 here but 3 in the requestPaymentHistory
		// map, so the numbers only have meaning within one array.
		stateMap = new int[State.values().length];
		stateMap[State.LOADING.ordinal()] = 1;
		stateMap[State.DATA.ordinal()] = 2;
		stateMap[State.ERROR.ordinal()] = 3;

		sendMethodMap = new int[SendMethod.values().length];
		sendMethodMap[SendMethod.USER_NAME.ordinal()] = 1;
		// Here EMAIL gets 2 and SMS gets 3, the reverse of sendMethodMapB and sendMethodMapC.
		sendMethodMap[SendMethod.EMAIL.ordinal()] = 2;
		sendMethodMap[SendMethod.SMS.ordinal()] = 3;

		loadStateMap = new int[LoadState.values().length];

		// LoadState has its own order: DATA is 1 and LOADING is 3.
		loadStateMap[LoadState.DATA.ordinal()] = 1;
		loadStateMap[LoadState.ERROR.ordinal()] = 2;
		loadStateMap[LoadState.LOADING.ordinal()] = 3;

		sendMethodMapB = new int[SendMethod.values().length];
		sendMethodMapB[SendMethod.USER_NAME.ordinal()] = 1;
		sendMethodMapB[SendMethod.SMS.ordinal()] = 2;
		sendMethodMapB[SendMethod.EMAIL.ordinal()] = 3;

		sendMethodMapC = new int[SendMethod.values().length];
		sendMethodMapC[SendMethod.USER_NAME.ordinal()] = 1;
		sendMethodMapC[SendMethod.SMS.ordinal()] = 2;
		sendMethodMapC[SendMethod.EMAIL.ordinal()] = 3;

	}

}
