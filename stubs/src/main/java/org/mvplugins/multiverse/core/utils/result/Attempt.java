// Stand-in for Multiverse-Core 5's Attempt result: only the members NPCore calls.
package org.mvplugins.multiverse.core.utils.result;

import org.mvplugins.multiverse.core.locale.message.Message;

/**
 * Holds either a value or a failure reason with its message; get on a failure throws
 * IllegalStateException carrying that message's text.
 */
public interface Attempt<T, F extends FailureReason> {
    static <T, F extends FailureReason> Attempt<T, F> success(T value) {
        return new Success<>(value);
    }

    static <T, F extends FailureReason> Attempt<T, F> failure(F reason, Message message) {
        return new Failure<>(reason, message);
    }

    boolean isSuccess();

    T get();

    F getFailureReason();

    Message getFailureMessage();

    default boolean isFailure() { return !isSuccess(); }

    record Success<T, F extends FailureReason>(T value) implements Attempt<T, F> {
        @Override
        public boolean isSuccess() { return true; }

        @Override
        public T get() { return value; }

        @Override
        public F getFailureReason() { return null; }

        @Override
        public Message getFailureMessage() { return Message.of(""); }
    }

    record Failure<T, F extends FailureReason>(F reason, Message message) implements Attempt<T, F> {
        @Override
        public boolean isSuccess() { return false; }

        @Override
        public T get() { throw new IllegalStateException("Attempt failed: " + message.formatted()); }

        @Override
        public F getFailureReason() { return reason; }

        @Override
        public Message getFailureMessage() { return message; }
    }
}
