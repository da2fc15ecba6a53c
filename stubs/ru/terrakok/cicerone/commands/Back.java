// Stands in for Cicerone 5 (ru.terrakok.cicerone.commands.Back).
package ru.terrakok.cicerone.commands;

public class Back implements Command {
}
