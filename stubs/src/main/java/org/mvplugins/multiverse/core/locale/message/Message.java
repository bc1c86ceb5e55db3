// Stand-in for Multiverse-Core 5's Message: a failure text.
package org.mvplugins.multiverse.core.locale.message;

public class Message {
    private final String text;

    private Message(String text) {
        this.text = text;
    }

    public static Message of(String text) { return new Message(text); }

    public String formatted() { return text; }

    @Override
    public String toString() { return text; }
}
