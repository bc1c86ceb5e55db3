/*
 * Runtime-visible field annotation capping a String's UTF-8 size; a breach surfaces as
 * ByteSizeLimitException.
 */
package fr.quariria.np.core.channel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ByteSizeLimit {

    /**
     * Maximum UTF-8 bytes of the String.
     */
    int value();
}
