package fr.quariria.np.core.utils.serializer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.quariria.np.core.utils.YamlComment;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ValueSerializer;

/**
 * Writes an object as its fields, superclass fields first, leaving out static and @JsonIgnore
 * fields. On a generator that takes comments (YAML), each @YamlComment line is written as a
 * '# ' comment above its key.
 * <p>
 * Field values go through the serialization context, so they keep their own serializers; a value
 * whose class has @YamlComment fields of its own (e.g. CoreSqlConfig) is written by this serializer
 * so its comments appear too. Keys are field names, so a Lombok bean with setters reads back with
 * Jackson's default deserializer.
 */
public class ModelSerializer extends ValueSerializer<Object> {

    @Override
    public void serialize(final Object value, final JsonGenerator gen, final SerializationContext ctxt) throws JacksonException {
        gen.writeStartObject(value);
        for (Field field : getFields(value.getClass())) {
            final YamlComment comment = field.getAnnotation(YamlComment.class);
            if (comment != null && gen.canWriteComments()) {
                for (String line : comment.value()) {
                    gen.writeComment(" " + line);
                }
            }

            gen.writeName(field.getName());
            final Object fieldValue = getValue(field, value, ctxt);
            if (fieldValue != null && hasComments(fieldValue.getClass())) {
                serialize(fieldValue, gen, ctxt);
            } else {
                ctxt.writeValue(gen, fieldValue);
            }
        }
        gen.writeEndObject();
    }

    /**
     * Fields of the whole class chain, superclass fields first, each class in declaration order.
     */
    private static List<Field> getFields(final Class<?> clazz) {
        final List<Field> result = new ArrayList<>();
        if (clazz.getSuperclass() != null) {
            result.addAll(getFields(clazz.getSuperclass()));
        }

        for (Field field : clazz.getDeclaredFields()) {
            final JsonIgnore ignore = field.getAnnotation(JsonIgnore.class);
            if (Modifier.isStatic(field.getModifiers()) || (ignore != null && ignore.value())) {
                continue;
            }
            result.add(field);
        }
        return result;
    }

    private static boolean hasComments(final Class<?> clazz) {
        return getFields(clazz).stream().anyMatch(field -> field.isAnnotationPresent(YamlComment.class));
    }

    private static Object getValue(final Field field, final Object owner, final SerializationContext ctxt) {
        try {
            field.setAccessible(true);
            return field.get(owner);
        } catch (IllegalAccessException | InaccessibleObjectException e) {
            return ctxt.reportBadDefinition(owner.getClass(), "Cannot read field " + field.getDeclaringClass().getSimpleName() + "." + field.getName() + ": " + e.getMessage());
        }
    }
}
