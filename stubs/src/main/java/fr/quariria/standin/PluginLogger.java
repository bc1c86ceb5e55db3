// Stand-in server: a plug-in's logger, "[Name] " before each message, printed through the server logger.
package fr.quariria.standin;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

final class PluginLogger extends Logger {
    private final String prefix;

    PluginLogger(String pluginName, Logger serverLogger) {
        super(pluginName, null);
        this.prefix = "[" + pluginName + "] ";
        setParent(serverLogger);
        setUseParentHandlers(true);
    }

    @Override
    public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }
}
