package fr.quariria.np.core.channel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ListSizeLimit {

    /**
     * Maximum number of elements.
     */
    int sizeLimit();

    /**
     * Maximum UTF-8 bytes of each String element; unused for lists of channel data.
     */
    int byteElementLimit() default 256;
}
