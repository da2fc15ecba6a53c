/*
 * Gives SendMethod USER_NAME, SMS and EMAIL the numbers 1 to 3 in an array indexed by ordinal. The
 * array is filled once, at class initialisation.
 */
package me.obvalor.card.ui.sendPayment;

public final class SendMethodSwitchMap {

	public static final int[] sendMethodMap;

	static {
		sendMethodMap = new int[SendMethod.values().length];

		sendMethodMap[SendMethod.USER_NAME.ordinal()] = 1;
		sendMethodMap[SendMethod.SMS.ordinal()] = 2;
		sendMethodMap[SendMethod.EMAIL.ordinal()] = 3;
	}

}
