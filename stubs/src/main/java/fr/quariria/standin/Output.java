// Stand-in server: where what players and the console receive is printed (stdout, one line each) and how logs look (stderr).
package fr.quariria.standin;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public final class Output {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private Output() {}

    /** Prints each line of the text after the prefix. */
    public static void print(String prefix, String text) {
        PrintStream out = System.out;
        synchronized (Output.class) {
            for (String line : text.split("\n", -1)) out.println(prefix + line);
            out.flush();
        }
    }

    public static final class LogFormat extends Formatter {
        @Override
        public String format(LogRecord record) {
            StringBuilder line = new StringBuilder("[").append(LocalTime.now().format(TIME)).append(' ')
                    .append(record.getLevel().getName()).append("]: ").append(formatMessage(record)).append(System.lineSeparator());
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                line.append(trace);
            }
            return line.toString();
        }
    }
}
