/*
 * Builds four ordinal-indexed lookup tables for the verification screens. The first maps
 * verification status to 1 to 3 for pending, rejected and verified. The second maps State to 1 to
 * 3 for loading, data and error. The last two each map the date picker fields, with BIRTHDATE as 1
 * and EXPIRY_DATE as 2.
 */
package me.obvalor.settings.ui.obvaLorVerified;

import me.obvalor.core.State;
import me.obvalor.core.VerificationStatus;

public final class VerificationStatusSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$core$VerificationStatus = new int[VerificationStatus.values().length];
    /**
     * Declared final without an initializer, this table and the two DateField tables are created
     * inside the static block after the status table is filled.
     */
    public static final int[] $SwitchMap$me$obvalor$core$State;
    public static final int[] $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedForm$DateField;
    public static final int[] $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedForm$DateField$;

    static {
        $SwitchMap$me$obvalor$core$VerificationStatus[VerificationStatus.STATUS_PENDING.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$VerificationStatus[VerificationStatus.STATUS_REJECTED.ordinal()] = 2;
        $SwitchMap$me$obvalor$core$VerificationStatus[VerificationStatus.STATUS_VERIFIED.ordinal()] = 3;
        // State.EMPTY gets no entry here, so looking it up returns 0 and matches none of the three
        // cases.
        $SwitchMap$me$obvalor$core$State = new int[State.values().length];
        $SwitchMap$me$obvalor$core$State[State.LOADING.ordinal()] = 1;
        $SwitchMap$me$obvalor$core$State[State.DATA.ordinal()] = 2;
        $SwitchMap$me$obvalor$core$State[State.ERROR.ordinal()] = 3;
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedForm$DateField = new int[ObvaLorVerifiedFragment.DatePickerField.values().length];
        // The birthdate and expiryDate locals are reused to fill both DateField tables, which
        // keeps their contents identical.
        ObvaLorVerifiedFragment.DatePickerField birthdate = ObvaLorVerifiedFragment.DatePickerField.BIRTHDATE;
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedForm$DateField[birthdate.ordinal()] = 1;
        ObvaLorVerifiedFragment.DatePickerField expiryDate = ObvaLorVerifiedFragment.DatePickerField.EXPIRY_DATE;
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedForm$DateField[expiryDate.ordinal()] = 2;
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedForm$DateField$ = new int[ObvaLorVerifiedFragment.DatePickerField.values().length];
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedForm$DateField$[birthdate.ordinal()] = 1;
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedForm$DateField$[expiryDate.ordinal()] = 2;
    }
}
