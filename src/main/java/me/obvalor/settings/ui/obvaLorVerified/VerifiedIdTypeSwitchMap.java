/*
 * Maps the three photo types to case numbers by ordinal: FRONT_ID is 1, BACK_ID is 2 and SELFIE is
 * 3. The table length comes from values(), so any constant not listed here reads 0.
 */
package me.obvalor.settings.ui.obvaLorVerified;

public final class VerifiedIdTypeSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedViewModel$PhotoType = new int[ObvalorVerifiedViewModel.PhotoType.values().length];

    static {
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedViewModel$PhotoType[ObvalorVerifiedViewModel.PhotoType.FRONT_ID.ordinal()] = 1;
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedViewModel$PhotoType[ObvalorVerifiedViewModel.PhotoType.BACK_ID.ordinal()] = 2;
        $SwitchMap$me$obvalor$settings$ui$obvaLorVerified$ObvalorVerifiedViewModel$PhotoType[ObvalorVerifiedViewModel.PhotoType.SELFIE.ordinal()] = 3;
    }
}
