// Stand-in server: the console sender; has every permission, prints what it receives as "console: text".
package fr.quariria.standin.entity;

import java.util.Locale;

import fr.quariria.standin.ServerImpl;

import org.bukkit.command.ConsoleCommandSender;

/**
 * Console sender that renders messages in US English, prints them with a "console: " prefix and
 * grants every permission.
 */
public final class ConsoleImpl extends SenderImpl implements ConsoleCommandSender {
    public ConsoleImpl(ServerImpl server) {
        super(server);
    }

    @Override
    protected Locale renderLocale() { return Locale.US; }

    @Override
    protected String printPrefix() { return "console: "; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String name) { return true; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
}
