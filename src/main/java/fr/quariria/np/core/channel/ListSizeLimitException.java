package fr.quariria.np.core.channel;

import java.lang.reflect.Field;

/**
 * A list holds more elements than its field allows.
 */
public class ListSizeLimitException extends RuntimeException {

    public ListSizeLimitException(final Field field, final ListSizeLimit limit, final int size) {
        super("Field " + field.getDeclaringClass().getSimpleName() + "." + field.getName()
                + " exceeds list size limit " + limit.sizeLimit() + ": " + size + " elements");
    }
}
