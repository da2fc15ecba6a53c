// Stands in for Cicerone 5 (ru.terrakok.cicerone.commands.Command).
package ru.terrakok.cicerone.commands;

public interface Command {
}
