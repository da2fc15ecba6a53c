/*
 * State ordinal table with LOADING as 1, DATA as 2 and ERROR as 3. State.EMPTY is left at 0, so it
 * matches no listed case.
 */
package me.obvalor.settings.ui.password;

import me.obvalor.core.State;

public final class PasswordStateSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$core$State = new int[State.values().length];

    static {
        $SwitchMap$me$obvalor$core$State[State.LOADING.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$State[State.DATA.ordinal()] = 2;
        $SwitchMap$me$obvalor$core$State[State.ERROR.ordinal()] = 3;
    }
}
