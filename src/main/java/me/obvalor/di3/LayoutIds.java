/*
 * Holds layout ids of the withdrawal screens, copied from R.layout.
 */
package me.obvalor.di3;

import me.obvalor.R;

/**
 * Android resource ids of this module.
 */
public final class LayoutIds {
    public static final int fragment_withdrawal = R.layout.fragment_withdrawal;
    public static final int item_withdrawal_option = R.layout.item_withdrawal_option;
    public static final int item_progress_bar = R.layout.item_progress_bar;
    /**
     * withdrawalFlow, dynamicLabel and withdrawalField rename fragment_flow, item_dynamic_label
     * and item_withdrawal_field.
     */
    public static final int withdrawalFlow = R.layout.fragment_flow;
    public static final int dynamicLabel = R.layout.item_dynamic_label;
    public static final int withdrawalField = R.layout.item_withdrawal_field;
}
