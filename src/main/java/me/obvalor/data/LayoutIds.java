/*
 * Holds layout ids for the settings, fee and contact screens. The snake_case fields keep the
 * layout's name, and the camelCase ones rename it.
 */
package me.obvalor.data;

import me.obvalor.R;

/**
 * Android resource ids of this module.
 */
public final class LayoutIds {

    public final static int fragment_phone = R.layout.fragment_phone;
    public final static int fragment_fee_settings = R.layout.fragment_fee_settings;
    public final static int settingsFlowFragment = R.layout.settings_flow_fragment;
    public final static int fee_spinner_item = R.layout.fee_spinner_item;
    public final static int fee_spinner_dropdown_item = R.layout.fee_spinner_dropdown_item;
    public final static int spinnerItem = R.layout.spinner_item;
    public final static int spinnerDropDownItem = R.layout.spinner_drop_down_item;
    public final static int fragmentConfirmDialog = R.layout.fragment_confirm_dialog;
    /**
     * contactItemLayout is item_contact, and contactSheetLayout below is sheet_delete_contact.
     */
    public final static int contactItemLayout = R.layout.item_contact;
    public final static int contactSheetLayout = R.layout.sheet_delete_contact;
}
