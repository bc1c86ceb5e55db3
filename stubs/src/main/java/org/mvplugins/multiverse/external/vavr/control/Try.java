// Stand-in for vavr's Try as shaded by Multiverse-Core 5 (its config setters return one): success or failure only.
package org.mvplugins.multiverse.external.vavr.control;

public interface Try<T> {
    static <T> Try<T> success(T value) {
        return new Success<>(value);
    }

    static <T> Try<T> failure(Throwable exception) {
        return new Failure<>(exception);
    }

    boolean isSuccess();

    T get();

    default boolean isFailure() { return !isSuccess(); }

    record Success<T>(T value) implements Try<T> {
        @Override
        public boolean isSuccess() { return true; }

        @Override
        public T get() { return value; }
    }

    record Failure<T>(Throwable cause) implements Try<T> {
        @Override
        public boolean isSuccess() { return false; }

        @Override
        public T get() { throw new IllegalStateException("Failure", cause); }
    }
}
