/*
 * Round-trips channel payloads through serialize and then deserialize on a fresh instance, and
 * checks that oversized lists, strings and maps are refused when serializing. Limit errors come
 * out wrapped inside RuntimeExceptions, so assertCausedBy searches the cause chain for the
 * expected type. Owner is a minimal AbstractChannelData subclass with a nullable String and UUID,
 * used to check that nulls cross the channel.
 */
package fr.quariria.np.core.channel;

import fr.quariria.np.core.channel.customblock.CustomBlockChannelData;
import fr.quariria.np.core.channel.customblock.CustomBlockData;
import fr.quariria.np.core.channel.customblock.CustomBlockOperation;
import fr.quariria.np.core.channel.customblock.CustomBlockType;
import fr.quariria.np.core.channel.properties.CoreProperties;
import fr.quariria.np.core.channel.properties.PropertiesChannelData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChannelSerializerTest {

    @Test
    void customBlockBatchWithAddAndRemoveSurvivesRoundTrip() {
        // A mixed batch: refresh on, one ADD with a type and a negative x, one REMOVE without a
        // type and with negative y and z.
        final CustomBlockChannelData sent = new CustomBlockChannelData()
                .setRefresh(true)
                .setCustomBlockData(List.of(
                        new CustomBlockData().setOperation(CustomBlockOperation.ADD).setX(-1).setY(64).setZ(17)
                                .setType(CustomBlockType.of("chisel", "marble")),
                        // A REMOVE entry is built without a type.
                        new CustomBlockData().setOperation(CustomBlockOperation.REMOVE).setX(3).setY(-60).setZ(-33)));

        final CustomBlockChannelData received = new CustomBlockChannelData();
        // A separate instance receives the bytes, as the other end of the channel would.
        received.deserialize(sent.serialize());

        assertTrue(received.isRefresh());
        assertEquals(2, received.getCustomBlockData().size());
        // Entries are compared pairwise by index, so the list order has to survive as well.
        for (int i = 0; i < 2; i++) {
            final CustomBlockData expected = sent.getCustomBlockData().get(i);
            final CustomBlockData actual = received.getCustomBlockData().get(i);
            assertEquals(expected.getOperation(), actual.getOperation());
            assertEquals(List.of(expected.getX(), expected.getY(), expected.getZ()), List.of(actual.getX(), actual.getY(), actual.getZ()));
            // For the REMOVE entry this checks that a type never set comes back equal to what was
            // sent.
            assertEquals(expected.getType(), actual.getType());
        }
    }

    @Test
    void propertiesSurviveRoundTrip() {
        // Three property kinds: a string list with a non-ASCII entry, a Locale, and a per-mod
        // version key built by modVersion.
        final PropertiesChannelData sent = new PropertiesChannelData()
                .setProperty(CoreProperties.PLUGINS, List.of("core", "hé"))
                .setProperty(CoreProperties.SERVER_LOCALE, Locale.FRANCE)
                .setProperty(CoreProperties.modVersion("np"), "1.2.0");

        final PropertiesChannelData received = new PropertiesChannelData();
        received.deserialize(sent.serialize());

        assertEquals(Optional.of(List.of("core", "hé")), received.getProperty(CoreProperties.PLUGINS));
        assertEquals(Optional.of(Locale.FRANCE), received.getProperty(CoreProperties.SERVER_LOCALE));
        // modVersion("np") is built again for the lookup, so a key built anew must match the one
        // used when writing.
        assertEquals(Optional.of("1.2.0"), received.getProperty(CoreProperties.modVersion("np")));
    }

    @Test
    void nullStringAndUuidSurviveRoundTrip() {
        final Owner sent = new Owner();
        final Owner received = new Owner();
        // The receiver starts with non-null values, so the test sees deserialize overwrite them
        // with the sent nulls instead of leaving them.
        received.name = "x";
        received.uuid = UUID.randomUUID();
        received.deserialize(sent.serialize());

        assertNull(received.name);
        assertNull(received.uuid);
    }

    /**
     * A payload with a String and a UUID field, both null unless set.
     */
    public static class Owner extends AbstractChannelData {
        /**
         * The cap applies to name; the null name sent above must pass it.
         */
        @ByteSizeLimit(16)
        private String name;
        private UUID uuid;
    }

    @Test
    void listOverItsSizeIsRefused() {
        final List<CustomBlockData> entries = new ArrayList<>();
        // 0 through 1000 inclusive gives 1001 entries; each entry sets only its operation and x,
        // so the list length is what goes over.
        for (int i = 0; i <= 1000; i++) {
            entries.add(new CustomBlockData().setOperation(CustomBlockOperation.REMOVE).setX(i));
        }
        final CustomBlockChannelData data = new CustomBlockChannelData().setCustomBlockData(entries);

        // Caught as any RuntimeException; the cause chain must then contain
        // ListSizeLimitException.
        assertCausedBy(ListSizeLimitException.class, assertThrows(RuntimeException.class, data::serialize));
    }

    @Test
    void stringOverItsUtf8BytesIsRefused() {
        // 129 characters but 258 UTF-8 bytes, over the 256 allowed.
        final CustomBlockChannelData data = new CustomBlockChannelData().setCustomBlockData(List.of(
                new CustomBlockData().setOperation(CustomBlockOperation.ADD).setType(CustomBlockType.of("chisel", "é".repeat(129)))));

        // Same check as for the list, with the string limit's exception type.
        assertCausedBy(ByteSizeLimitException.class, assertThrows(RuntimeException.class, data::serialize));
    }

    @Test
    void mapOverItsSizeIsRefused() {
        final PropertiesChannelData data = new PropertiesChannelData();
        // 0 through 128 inclusive gives 129 distinct modVersion keys, each a separate map entry.
        for (int i = 0; i <= 128; i++) {
            data.setProperty(CoreProperties.modVersion("mod" + i), "1.0.0");
        }

        // No dedicated type for the map limit: the chain must hold an IllegalStateException whose
        // message names the map size limit.
        final Throwable cause = assertCausedBy(IllegalStateException.class, assertThrows(RuntimeException.class, data::serialize));
        assertTrue(cause.getMessage().contains("map size limit"), cause.getMessage());
    }

    /**
     * ChannelSerializer wraps the limit errors it throws, once per level of nesting.
     */
    private static Throwable assertCausedBy(final Class<? extends Throwable> type, final Throwable thrown) {
        // Follows getCause from the thrown exception and returns the first of the wanted type,
        // e.g. RuntimeException, RuntimeException, then ListSizeLimitException for a limit two
        // levels deep.
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return t;
            }
        }
        // The thrown exception is attached as cause, so its stack trace shows in the failure.
        throw new AssertionError("Expected a " + type.getSimpleName() + " in the causes of " + thrown, thrown);
    }
}
