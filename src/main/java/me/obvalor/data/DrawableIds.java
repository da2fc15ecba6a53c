/*
 * Holds drawable ids for the data module's screens. Each field holds the R.drawable value of the
 * same name.
 */
package me.obvalor.data;

import me.obvalor.R;

/**
 * Android resource ids of this module.
 */
public final class DrawableIds {

    public final static int background_check = R.drawable.background_check;
    public final static int background_uncheck = R.drawable.background_uncheck;
    public final static int ic_empty_phone = R.drawable.ic_empty_phone;
    public final static int fee_preview_me = R.drawable.fee_preview_me;
    public final static int fee_preview_sender = R.drawable.fee_preview_sender;
}
