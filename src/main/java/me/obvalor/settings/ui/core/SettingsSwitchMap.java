/*
 * Holds two lookup tables that turn a settings screen state or a settings menu item into a small
 * case number, indexed by the constant's ordinal. Any constant not listed keeps the int default of
 * 0.
 */
package me.obvalor.settings.ui.core;

public final class SettingsSwitchMap {
    public static final int[] $SwitchMap$me$obvalor$settings$ui$core$SettingsViewModel$ScreenState = new int[SettingsViewModel.UiState.values().length];
    public static final int[] $SwitchMap$me$obvalor$settings$ui$core$SettingsMenu$Item;

    static {
        // The numbers 1 to 3 follow the order written here, not the enum's own ordinal order.
        $SwitchMap$me$obvalor$settings$ui$core$SettingsViewModel$ScreenState[SettingsViewModel.UiState.LOADING.ordinal()] = 1;
        $SwitchMap$me$obvalor$settings$ui$core$SettingsViewModel$ScreenState[SettingsViewModel.UiState.DATA.ordinal()] = 2;
        $SwitchMap$me$obvalor$settings$ui$core$SettingsViewModel$ScreenState[SettingsViewModel.UiState.WARNING.ordinal()] = 3;
        // The second final table has no initializer, so this block must assign it exactly once
        // before filling it with 1 to 5.
        $SwitchMap$me$obvalor$settings$ui$core$SettingsMenu$Item = new int[SettingsAdapter.SettingsItem.values().length];
        $SwitchMap$me$obvalor$settings$ui$core$SettingsMenu$Item[SettingsAdapter.SettingsItem.FAQ.ordinal()] = 1;
        $SwitchMap$me$obvalor$settings$ui$core$SettingsMenu$Item[SettingsAdapter.SettingsItem.CONTACT_SUPPORT.ordinal()] = 2;
        $SwitchMap$me$obvalor$settings$ui$core$SettingsMenu$Item[SettingsAdapter.SettingsItem.PRIVACY_POLICY.ordinal()] = 3;
        $SwitchMap$me$obvalor$settings$ui$core$SettingsMenu$Item[SettingsAdapter.SettingsItem.TERM_OF_SERVICE.ordinal()] = 4;
        $SwitchMap$me$obvalor$settings$ui$core$SettingsMenu$Item[SettingsAdapter.SettingsItem.DELETE_ACCOUNT.ordinal()] = 5;
    }
}
