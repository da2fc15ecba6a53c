package me.obvalor.contacts;

import me.obvalor.R;

/**
 * Android resource ids of this module.
 */
public final class MenuIds {

    public final static int menu_add = R.menu.menu_add;
}
