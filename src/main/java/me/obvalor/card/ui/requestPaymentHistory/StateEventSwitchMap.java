/*
 * Holds two arrays indexed by ordinal that number State and SearchBaseEvent constants. Both are
 * filled once, when the class is first initialised.
 */
package me.obvalor.card.ui.requestPaymentHistory;

import me.obvalor.core.SearchBaseEvent;
import me.obvalor.core.State;

public final class StateEventSwitchMap {

	public static final int[] stateMap;

	public static final int[] searchBaseEventMap;

	static {

		// Any State constant not assigned below keeps the default 0.
		stateMap = new int[State.values().length];

		stateMap[State.LOADING.ordinal()] = 1;
		stateMap[State.ERROR.ordinal()] = 2;
		stateMap[State.DATA.ordinal()] = 3;

		// Sized from SearchBaseEvent.values(), so only SHOW_PROGRESS and HIDE_PROGRESS get nonzero
		// entries.
		searchBaseEventMap = new int[SearchBaseEvent.values().length];

		searchBaseEventMap[SearchBaseEvent.SHOW_PROGRESS.ordinal()] = 1;
		searchBaseEventMap[SearchBaseEvent.HIDE_PROGRESS.ordinal()] = 2;

	}

}
