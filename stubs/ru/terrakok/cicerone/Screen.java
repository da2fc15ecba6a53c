// Stands in for Cicerone 5 (ru.terrakok.cicerone.Screen): a screen named by its key, the class name unless set.
package ru.terrakok.cicerone;

public abstract class Screen {
    protected String screenKey = getClass().getCanonicalName();

    public String getScreenKey() {
        return screenKey;
    }
}
