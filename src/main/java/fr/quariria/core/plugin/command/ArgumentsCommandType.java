/*
 * Marks an argument as REQUIRED, which getRequiredArgs counts and help shows as <name>, or
 * OPTIONAL, which help shows as (name).
 */
package fr.quariria.core.plugin.command;

public enum ArgumentsCommandType {
    REQUIRED,
    OPTIONAL
}
