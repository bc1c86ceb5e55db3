package fr.quariria.np.core.channel;

import java.lang.reflect.Field;

/**
 * A String, or a String element of a list or map, is longer in UTF-8 bytes than its field allows.
 */
public class ByteSizeLimitException extends RuntimeException {

    public ByteSizeLimitException(final Field field, final int limit, final int length, final boolean fromList) {
        super((fromList ? "An element of field " : "Field ") + field.getDeclaringClass().getSimpleName() + "." + field.getName()
                + " exceeds byte size limit " + limit + ": " + length + " bytes");
    }
}
