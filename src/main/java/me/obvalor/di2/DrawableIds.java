package me.obvalor.di2;

import me.obvalor.R;

/**
 * Drawable ids of the payment-request history rows, assigned when the class is initialized.
 */
public final class DrawableIds {
    public static final int bg_type_received;
    public static final int bg_type_sent;
    public static final int ic_check_marked;
    public static final int ic_check_unmarked;

    static {
        bg_type_received = R.drawable.bg_type_received;
        bg_type_sent = R.drawable.bg_type_sent;
        ic_check_marked = R.drawable.ic_check_marked;
        ic_check_unmarked = R.drawable.ic_check_unmarked;
    }
}
