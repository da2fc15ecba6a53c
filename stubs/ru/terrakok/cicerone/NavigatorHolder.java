// Stands in for Cicerone 5 (ru.terrakok.cicerone.NavigatorHolder).
package ru.terrakok.cicerone;

public interface NavigatorHolder {
    void setNavigator(Navigator navigator);

    void removeNavigator();
}
