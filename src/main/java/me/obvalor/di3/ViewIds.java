/*
 * Holds the view ids that the withdrawal screens and their list rows look up, each copied from
 * R.id. Most fields keep the id's own name. The few that differ are marked where they are
 * declared, so a search by the field name finds the matching id in the layouts.
 */
package me.obvalor.di3;

import me.obvalor.R;

/**
 * Android resource ids of this module.
 */
public final class ViewIds {
    public static final int recyclerView = R.id.recyclerView;
    public static final int withdrawal_tv = R.id.withdrawal_tv;
    public static final int history_btn = R.id.history_btn;
    /**
     * navigation_view holds R.id.navigation, the same id the bottom navigation is found by.
     */
    public static final int navigation_view = R.id.navigation;
    /**
     * bottom_navigation_item holds navigation_withdrawal.
     */
    public static final int bottom_navigation_item = R.id.navigation_withdrawal;
    public static final int preview_image = R.id.preview_image;
    public static final int cardView = R.id.cardView;
    /**
     * labelView and valueView below hold the plain label and value ids.
     */
    public static final int labelView = R.id.label;
    public static final int valueView = R.id.value;
    public static final int card_iv = R.id.card_iv;
    public static final int nameStatus = R.id.nameStatus;
    public static final int status_tv = R.id.status_tv;
    public static final int nameTxnId = R.id.nameTxnId;
    public static final int txnid_tv = R.id.txnid_tv;
    public static final int nameDate = R.id.nameDate;
    public static final int date_tv = R.id.date_tv;
    public static final int nameDateUpdated = R.id.nameDateUpdated;
    public static final int date_updated_tv = R.id.date_updated_tv;
    public static final int nameAmount = R.id.nameAmount;
    public static final int name_amount_tv = R.id.name_amount_tv;
    public static final int cancel = R.id.cancel;
    public static final int more = R.id.more;
    public static final int line = R.id.line;
    public static final int check = R.id.check;
    public static final int dynamic_labels = R.id.dynamic_labels;
    public static final int inputText = R.id.inputText;
    public static final int inputPhone = R.id.inputPhone;
    public static final int inputDropdown = R.id.inputDropdown;
    public static final int dateButton = R.id.dateButton;
}
