/*
 * Sender types MainCommand lets run a command: console only, players only, or any sender.
 */
package fr.quariria.core.plugin.command;

public enum AllowSender {
    CONSOLE,
    PLAYER,
    ALL
}
