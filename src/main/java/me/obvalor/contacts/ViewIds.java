/*
 * Holds the R.id values the contacts screens look up. Most fields keep the id's own name.
 */
package me.obvalor.contacts;

import me.obvalor.R;

/**
 * Android resource ids of this module.
 */
public final class ViewIds {

    public final static int phone_tv = R.id.phone_tv;
    public final static int list = R.id.list;
    public final static int phone_list_layout = R.id.phone_list_layout;
    public final static int primary_phone = R.id.primary_phone;
    public final static int no_phone_im = R.id.no_phone_im;
    public final static int progress_list = R.id.progress_list;
    public final static int bottom_layout = R.id.bottom_layout;
    /**
     * sheet_anchor holds the tvMessage view id.
     */
    public final static int sheet_anchor = R.id.tvMessage;
    /**
     * item_add_account holds the action_add id.
     */
    public final static int item_add_account = R.id.action_add;
}
