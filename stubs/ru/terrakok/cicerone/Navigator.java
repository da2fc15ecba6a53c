// Stands in for Cicerone 5 (ru.terrakok.cicerone.Navigator).
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Command;

public interface Navigator {
    void applyCommands(Command[] commands);
}
