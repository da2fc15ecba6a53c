/*
 * Maps a CheckNewResponse.ActionType ordinal to a case number: ADD is 1, REFRESH is 2 and RESET is
 * 3. Entries are set through ordinal() when the class loads, so reordering the enum keeps the
 * mapping correct.
 */
package me.obvalor.transaction.ui.core;

import me.obvalor.model.CheckNewResponse;

public final class CheckNewActionTypeSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$model$CheckNewResponse$ActionType = new int[CheckNewResponse.ActionType.values().length];

    static {
        $SwitchMap$me$obvalor$model$CheckNewResponse$ActionType[CheckNewResponse.ActionType.ADD.ordinal()] = 1;
        $SwitchMap$me$obvalor$model$CheckNewResponse$ActionType[CheckNewResponse.ActionType.REFRESH.ordinal()] = 2;
        $SwitchMap$me$obvalor$model$CheckNewResponse$ActionType[CheckNewResponse.ActionType.RESET.ordinal()] = 3;
    }
}
