/*
 * Gives ScanType NUMBER, PIN and UPC the numbers 1 to 3 in an array indexed by ordinal.
 */
package me.obvalor.card.ui.scanGiftCard;

public final class ScanInputModeSwitchMap {

	public static final int[] scanTypeMap;

	static {

		scanTypeMap = new int[ScanType.values().length];
		scanTypeMap[ScanType.NUMBER.ordinal()] = 1;
		scanTypeMap[ScanType.PIN.ordinal()] = 2;
		scanTypeMap[ScanType.UPC.ordinal()] = 3;

	}

}
