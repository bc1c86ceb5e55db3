/*
 * Converts AbstractChannelData objects to and from a ByteBuffer by reflection and computes their
 * encoded size. serialize, deserialize and computeSize walk the same cached field list, built once
 * per runtime class from that class and its superclasses, and dispatch on each field's declared
 * type to the write, read and size helpers. No field names or type tags go on the wire, so the
 * reader must use the same class layout, with fields in the same order, as the writer. String,
 * List and Map fields need a limit annotation, checked while writing, reading and sizing.
 */
package fr.quariria.np.core.channel;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelSerializer {

    /**
     * Keyed by the object's runtime class; a concurrent map lets several threads read and fill it;
     * each value is the field order used on the wire.
     */
    private static final Map<Class<?>, List<Field>> CLASS_FIELDS_CACHE = new ConcurrentHashMap<>();

    private ChannelSerializer() {}

    /**
     * Writes each field in cached order; nested data objects are written inline with no length or
     * type prefix. The buffer needs room for computeSize(obj) bytes, otherwise ByteBuffer throws
     * BufferOverflowException.
     */
    public static void serialize(final Object obj, final ByteBuffer byteBuffer) {
        final List<Field> fields = getFields(obj);
        for (Field field : fields) {
            writeField(obj, field, byteBuffer);
        }
    }

    /**
     * Fills the existing obj in place, reading fields in the same order serialize wrote them and
     * advancing the buffer position.
     */
    public static void deserialize(final Object obj, final ByteBuffer byteBuffer) {
        final List<Field> fields = getFields(obj);
        for (Field field : fields) {
            readField(obj, field, byteBuffer);
        }
    }

    /**
     * Example: an object with one int and a String "abc" gives 4 + (4 + 3) = 11 bytes. The limits
     * are enforced here too, so an oversized value fails during sizing.
     */
    public static int computeSize(final Object obj) {
        int size = 0;
        final List<Field> fields = getFields(obj);
        for (Field field : fields) {
            size += getFieldSize(obj, field);
        }
        return size;
    }

    private static List<Field> getFields(final Object obj) {
        Class<?> clazz = obj.getClass();
        // Fast path: a class that was accepted once is never rechecked.
        if (CLASS_FIELDS_CACHE.containsKey(clazz)) {
            return CLASS_FIELDS_CACHE.get(clazz);
        }

        // A class that fails this check is not cached, so every call for it throws again.
        if (!AbstractChannelData.class.isAssignableFrom(clazz)) {
            throw new IllegalStateException(clazz.getName() + " must extend AbstractChannelData");
        }

        final List<Field> result = new ArrayList<>();
        // Walks from the runtime class up to Object, whose superclass is null, so subclass fields
        // come before inherited ones.
        do {
            getClassFields(clazz, result);
        } while ((clazz = clazz.getSuperclass()) != null);

        // Keyed by obj.getClass() because clazz is null once the loop ends.
        CLASS_FIELDS_CACHE.put(obj.getClass(), result);
        return result;
    }

    private static void getClassFields(final Class<?> clazz, final List<Field> result) {
        final Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            // Only static fields are skipped; transient instance fields are still serialized.
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            // Lets private fields be read and set.
            f.setAccessible(true);
            result.add(f);
        }
    }

    @SuppressWarnings("unchecked")
    private static void writeField(final Object obj, final Field field, final ByteBuffer byteBuffer) {
        try {
            // Primitive values come back boxed; the casts below unbox them, so a null wrapper
            // field raises the NullPointerException caught below.
            final Object value = field.get(obj);
            final Class<?> type = field.getType();

            if (type == int.class || type == Integer.class) {
                byteBuffer.putInt((int) value);
            } else if (type == boolean.class || type == Boolean.class) {
                // One byte, 1 or 0; readField treats only 1 as true.
                byteBuffer.put((byte) ((boolean) value ? 1 : 0));
            } else if (type == float.class || type == Float.class) {
                byteBuffer.putFloat((float) value);
            } else if (type == double.class || type == Double.class) {
                byteBuffer.putDouble((double) value);
            } else if (Enum.class.isAssignableFrom(type)) {
                // -1 marks null; readField turns any negative ordinal back into null.
                byteBuffer.putInt(value == null ? -1 : ((Enum<?>) value).ordinal());
            } else if (type == String.class) {
                final ByteSizeLimit limit = getRequiredLimit(field, ByteSizeLimit.class);

                // A null String is written as the -1 length, as writeString does.
                final byte[] bytes = value == null ? new byte[0] : ((String) value).getBytes(StandardCharsets.UTF_8);
                // The limit counts UTF-8 bytes, not characters: "é" is 1 character but 2 bytes.
                if (bytes.length > limit.value()) {
                    throw new ByteSizeLimitException(field, limit.value(), bytes.length, false);
                }

                writeString(byteBuffer, (String) value);
            } else if (type == UUID.class) {
                // String form, length-prefixed: 4 + 36 = 40 bytes, or the -1 length for null.
                writeString(byteBuffer, value == null ? null : value.toString());
            } else if (AbstractChannelData.class.isAssignableFrom(type)) {
                // Nested data is written inline; a null nested value fails in getFields and is
                // reported as a null field.
                serialize(value, byteBuffer);
            } else if (List.class.isAssignableFrom(type)) {
                final List<?> list = (List<?>) value;
                final ListSizeLimit limit = getRequiredLimit(field, ListSizeLimit.class);
                // Only the element count is checked here; byte lengths of String elements are
                // checked by computeListSize and on read.
                if (list.size() > limit.sizeLimit()) {
                    throw new ListSizeLimitException(field, limit, list.size());
                }

                writeList(byteBuffer, list);
            } else if (Map.class.isAssignableFrom(type)) {
                final Map<?, ?> map = (Map<?, ?>) value;
                final MapSizeLimit limit = getRequiredLimit(field, MapSizeLimit.class);
                if (map.size() > limit.sizeLimit()) {
                    throw new IllegalStateException("Field " + field.getName() + " exceeds map size limit " + limit.sizeLimit() + ": " + map.size());
                }

                writeMap(byteBuffer, map);
            } else {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        } catch (NullPointerException e) {
            throw new IllegalStateException("Field: " + field.getName() + " is null", e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void readField(final Object obj, final Field field, final ByteBuffer byteBuffer) {
        try {
            final Class<?> type = field.getType();

            if (type == int.class || type == Integer.class) {
                // Field.set unwraps the boxed value for a primitive field.
                field.set(obj, byteBuffer.getInt());
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(obj, byteBuffer.get() == 1);
            } else if (type == float.class || type == Float.class) {
                field.set(obj, byteBuffer.getFloat());
            } else if (type == double.class || type == Double.class) {
                field.set(obj, byteBuffer.getDouble());
            } else if (Enum.class.isAssignableFrom(type)) {
                // The ordinal indexes getEnumConstants, so writer and reader need the same
                // constant order; an ordinal past the end throws and is wrapped.
                final int ordinal = byteBuffer.getInt();
                if (ordinal >= 0) {
                    final Object[] values = type.getEnumConstants();
                    field.set(obj, values[ordinal]);
                } else {
                    field.set(obj, null);
                }
            } else if (type == String.class) {
                final ByteSizeLimit limit = getRequiredLimit(field, ByteSizeLimit.class);
                field.set(obj, readString(byteBuffer, field, limit.value(), false));
            } else if (type == UUID.class) {
                // A UUID string is read with a 36-byte cap; a negative length leaves the field
                // null.
                field.set(obj, Optional.ofNullable(readString(byteBuffer, field, 36, false))
                        .map(UUID::fromString)
                        .orElse(null));
            } else if (AbstractChannelData.class.isAssignableFrom(type)) {
                // The nested type needs a no-argument constructor; a fresh instance is filled and
                // replaces whatever the field held.
                final AbstractChannelData nested = (AbstractChannelData) type.getDeclaredConstructor().newInstance();
                deserialize(nested, byteBuffer);
                field.set(obj, nested);
            } else if (List.class.isAssignableFrom(type)) {
                // The count is read and checked against the limit before any element is read.
                final int size = byteBuffer.getInt();
                final ListSizeLimit limit = getRequiredLimit(field, ListSizeLimit.class);
                if (size > limit.sizeLimit()) {
                    throw new ListSizeLimitException(field, limit, size);
                }

                readList(obj, field, byteBuffer, size, limit.byteElementLimit());
            } else if (Map.class.isAssignableFrom(type)) {
                final int size = byteBuffer.getInt();
                final MapSizeLimit limit = getRequiredLimit(field, MapSizeLimit.class);
                if (size > limit.sizeLimit()) {
                    throw new IllegalStateException("Field " + field.getName() + " exceeds map size limit " + limit.sizeLimit() + ": " + size);
                }

                // Always a HashMap of Strings; a repeated key keeps the last value, so the map can
                // hold fewer entries than the count.
                final Map<String, String> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    // Key before value, the order writeMap uses.
                    map.put(readString(byteBuffer, field, limit.byteElementLimit(), true), readString(byteBuffer, field, limit.byteElementLimit(), true));
                }

                field.set(obj, map);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Follows the same branches as writeField and returns what each one writes.
     */
    private static int getFieldSize(final Object obj, final Field field) {
        try {
            final Object value = field.get(obj);
            final Class<?> type = field.getType();

            if (type == int.class || type == Integer.class) {
                return Integer.BYTES;
            } else if (type == boolean.class || type == Boolean.class) {
                return Byte.BYTES;
            } else if (type == float.class || type == Float.class) {
                return Float.BYTES;
            } else if (type == double.class || type == Double.class) {
                return Double.BYTES;
            } else if (Enum.class.isAssignableFrom(type)) {
                return Integer.BYTES;
            } else if (type == String.class) {
                // A null String costs only its 4-byte -1 length.
                if (value == null) {
                    return Integer.BYTES;
                }

                final ByteSizeLimit limit = getRequiredLimit(field, ByteSizeLimit.class);
                final int length = ((String) value).getBytes(StandardCharsets.UTF_8).length;
                if (length > limit.value()) {
                    throw new ByteSizeLimitException(field, limit.value(), length, false);
                }

                return Integer.BYTES + length;
            } else if (type == UUID.class) {
                if (value == null) {
                    return Integer.BYTES;
                }

                // UUID.toString gives 36 ASCII characters, so a non-null UUID costs 4 + 36 = 40
                // bytes.
                final int uuidLength = value.toString().getBytes(StandardCharsets.UTF_8).length;
                if (uuidLength > 36) {
                    throw new ByteSizeLimitException(field, 36, uuidLength, false);
                }

                return Integer.BYTES + uuidLength;
            } else if (AbstractChannelData.class.isAssignableFrom(type)) {
                // Size comes from the nested value's getByteSize; a null value throws and is
                // wrapped.
                return ((AbstractChannelData) value).getByteSize();
            } else if (List.class.isAssignableFrom(type)) {
                return computeListSize((List<?>) value, field);
            } else if (Map.class.isAssignableFrom(type)) {
                return computeMapSize((Map<?, ?>) value, field);
            } else {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 4-byte length, then the UTF-8 bytes; null is -1 with no bytes, and "" is 0.
     */
    private static void writeString(final ByteBuffer byteBuffer, final String value) {
        if (value == null) {
            byteBuffer.putInt(-1);
            return;
        }

        final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        byteBuffer.putInt(bytes.length);
        byteBuffer.put(bytes);
    }

    /**
     * Any negative length reads as null; fromList is only passed on to the exception.
     */
    private static String readString(final ByteBuffer byteBuffer, final Field field, final int maxSize, final boolean fromList) {
        final int size = byteBuffer.getInt();
        if (size < 0) {
            return null;
        }

        // Rejects an oversized length before allocating the array.
        if (size > maxSize) {
            throw new ByteSizeLimitException(field, maxSize, size, fromList);
        }

        final byte[] bytes = new byte[size];
        // Fewer than size bytes left makes ByteBuffer throw BufferUnderflowException.
        byteBuffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static void writeList(final ByteBuffer byteBuffer, final List<?> list) {
        // The count goes first; each element is written by its runtime class, and a null element
        // fails on getClass.
        byteBuffer.putInt(list.size());
        for (Object o : list) {
            if (AbstractChannelData.class.isAssignableFrom(o.getClass())) {
                serialize(o, byteBuffer);
            } else if (String.class.equals(o.getClass())) {
                writeString(byteBuffer, (String) o);
            } else {
                throw new IllegalStateException("Unsupported list element type: " + o.getClass());
            }
        }
    }

    private static void readList(final Object obj, final Field field, final ByteBuffer byteBuffer, final int size, final int byteElementLimit) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        final List<Object> list = new ArrayList<>();
        // The element type comes from the field's declared type argument, so the field must be
        // declared like List<String>; a raw or wildcard List fails these casts.
        final ParameterizedType genericType = (ParameterizedType) field.getGenericType();
        final Class<?> elementType = (Class<?>) genericType.getActualTypeArguments()[0];
        for (int i = 0; i < size; i++) {
            final Object element;
            if (String.class == elementType) {
                element = readString(byteBuffer, field, byteElementLimit, true);
            } else if (AbstractChannelData.class.isAssignableFrom(elementType)) {
                // List elements of a data type need a no-argument constructor, like nested fields.
                element = elementType.getDeclaredConstructor().newInstance();
                deserialize(element, byteBuffer);
            } else {
                throw new IllegalStateException("Unsupported element type: " + elementType);
            }

            list.add(element);
        }

        // A new ArrayList replaces the field's previous value.
        field.set(obj, list);
    }

    private static int computeListSize(final List<?> list, final Field field) {
        // Starts at 4 bytes for the count.
        int size = Integer.BYTES;
        final ListSizeLimit limit = getRequiredLimit(field, ListSizeLimit.class);
        if (list.size() > limit.sizeLimit()) {
            throw new ListSizeLimitException(field, limit, list.size());
        }

        for (Object o : list) {
            if (AbstractChannelData.class.isAssignableFrom(o.getClass())) {
                // Nested elements are sized through getByteSize, with no per-element byte limit.
                size += ((AbstractChannelData) o).getByteSize();
            } else if (String.class.equals(o.getClass())) {
                final int byteLimit = limit.byteElementLimit();
                final int length = ((String) o).getBytes(StandardCharsets.UTF_8).length;
                if (length > byteLimit) {
                    throw new ByteSizeLimitException(field, byteLimit, length, true);
                }

                size += Integer.BYTES + length;
            } else {
                throw new IllegalStateException("Unsupported list element type: " + o.getClass());
            }
        }

        return size;
    }

    private static void writeMap(final ByteBuffer byteBuffer, final Map<?, ?> map) {
        // Entries go in the map's iteration order; both key and value must be Strings.
        byteBuffer.putInt(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() instanceof String key && entry.getValue() instanceof String entryValue) {
                writeString(byteBuffer, key);
                writeString(byteBuffer, entryValue);
            } else {
                throw new IllegalStateException("Unsupported map entry type: " + entry.getKey().getClass() + " -> " + entry.getValue().getClass());
            }
        }
    }

    private static int computeMapSize(final Map<?, ?> map, final Field field) {
        // Example: {"a": "bc"} gives 4 + (4 + 1) + (4 + 2) = 15 bytes.
        int size = Integer.BYTES;
        final MapSizeLimit limit = getRequiredLimit(field, MapSizeLimit.class);
        if (map.size() > limit.sizeLimit()) {
            throw new IllegalStateException("Field " + field.getName() + " exceeds map size limit " + limit.sizeLimit() + ": " + map.size());
        }

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // List.of rejects a null key or value with a NullPointerException, which getFieldSize
            // wraps.
            for (Object o : List.of(entry.getKey(), entry.getValue())) {
                if (o instanceof String s) {
                    final int length = s.getBytes(StandardCharsets.UTF_8).length;
                    if (length > limit.byteElementLimit()) {
                        throw new ByteSizeLimitException(field, limit.byteElementLimit(), length, true);
                    }

                    size += Integer.BYTES + length;
                } else {
                    throw new IllegalStateException("Unsupported map entry type: " + o.getClass());
                }
            }
        }

        return size;
    }

    private static <T extends Annotation> T getRequiredLimit(final Field field, final Class<T> annotationClass) {
        // getAnnotation finds the limit only when its annotation has runtime retention, as
        // MapSizeLimit has.
        final T limit = field.getAnnotation(annotationClass);
        if (limit == null) {
            throw new IllegalStateException("Field " + field.getDeclaringClass().getSimpleName() + "." + field.getName() + " requires @" + annotationClass.getName());
        }

        return limit;
    }
}
