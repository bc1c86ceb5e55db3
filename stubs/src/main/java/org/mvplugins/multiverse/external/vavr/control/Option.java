// Stand-in for vavr's Option as shaded by Multiverse-Core 5: only the members NPCore calls.
package org.mvplugins.multiverse.external.vavr.control;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Holds zero or one value: of maps null to the shared None, whose get throws
 * NoSuchElementException; forEach, iteration, filter and orElse all branch on isEmpty.
 */
public interface Option<T> extends Iterable<T> {
    static <T> Option<T> of(T value) {
        return value == null ? none() : new Some<>(value);
    }

    @SuppressWarnings("unchecked")
    static <T> Option<T> none() {
        return (Option<T>) None.INSTANCE;
    }

    boolean isEmpty();

    T get();

    default boolean isDefined() { return !isEmpty(); }

    default T getOrNull() { return isEmpty() ? null : get(); }

    @SuppressWarnings("unchecked")
    default Option<T> orElse(Supplier<? extends Option<? extends T>> supplier) {
        return isEmpty() ? (Option<T>) supplier.get() : this;
    }

    default Option<T> filter(Predicate<? super T> predicate) {
        return isEmpty() || predicate.test(get()) ? this : none();
    }

    @Override
    default void forEach(Consumer<? super T> action) {
        if (!isEmpty()) action.accept(get());
    }

    @Override
    default Iterator<T> iterator() {
        return isEmpty() ? Collections.emptyIterator() : List.of(get()).iterator();
    }

    final class Some<T> implements Option<T> {
        private final T value;

        private Some(T value) { this.value = value; }

        @Override
        public boolean isEmpty() { return false; }

        @Override
        public T get() { return value; }

        @Override
        public boolean equals(Object o) { return o instanceof Some<?> s && Objects.equals(value, s.value); }

        @Override
        public int hashCode() { return Objects.hashCode(value); }

        @Override
        public String toString() { return "Some(" + value + ")"; }
    }

    final class None<T> implements Option<T> {
        private static final None<?> INSTANCE = new None<>();

        private None() {}

        @Override
        public boolean isEmpty() { return true; }

        @Override
        public T get() { throw new NoSuchElementException("No value present"); }

        @Override
        public String toString() { return "None"; }
    }
}
