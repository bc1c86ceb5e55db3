/*
 * Checks the trailer CustomBlockSchematicTrailer adds to a schematic. A written map of positions
 * to block types must read back equal. A hand-built trailer with the NCHS magic must read into the
 * chisel namespace. A footer whose length reaches before the file start must read as no trailer.
 * The hand-built case lays out the bytes the reader accepts: schematic body, GZIP-compressed
 * payload, four magic bytes, then the payload length as a big-endian int.
 */
package fr.quariria.core.plugin.customblock.fawe;

import com.sk89q.worldedit.math.BlockVector3;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CustomBlockSchematicTrailerTest {

    /**
     * Any bytes serve as the schematic body; the reader has to skip them to find the trailer.
     */
    private static final byte[] SCHEMATIC = "schematic content".getBytes(StandardCharsets.UTF_8);

    @TempDir
    File directory;

    private File schematicWithTrailer(final Map<BlockVector3, CustomBlockType> data) throws IOException {
        final File file = new File(directory, "test.schem");
        Files.write(file.toPath(), SCHEMATIC);
        // The trailer is added to a file that already holds SCHEMATIC.
        CustomBlockSchematicTrailer.write(file, data);
        return file;
    }

    @Test
    void writtenTrailerReadsBack() throws IOException {
        final Map<BlockVector3, CustomBlockType> data = Map.of(
                BlockVector3.at(0, 1, 2), CustomBlockType.of("chisel", "marble"),
                BlockVector3.at(-3, -64, 5), CustomBlockType.of("mymod", "lamp"));

        assertEquals(Optional.of(data), CustomBlockSchematicTrailer.read(schematicWithTrailer(data)));
    }

    @Test
    void legacyMagicIsReadIntoTheChiselNamespace() throws IOException {
        final ByteArrayOutputStream payload = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(payload))) {
            // Two leading ints, both 1, then the entry's x, y and z, then the id through writeUTF,
            // which carries no namespace.
            out.writeInt(1);
            out.writeInt(1);
            out.writeInt(4);
            out.writeInt(5);
            out.writeInt(-6);
            out.writeUTF("granite");
        }
        final byte[] compressed = payload.toByteArray();
        // The capacity is body plus payload plus 4 magic bytes plus a 4-byte length: the 17-byte
        // body and an n-byte payload give 25 + n.
        final ByteBuffer file = ByteBuffer.allocate(SCHEMATIC.length + compressed.length + 8)
                .put(SCHEMATIC)
                .put(compressed)
                .put(new byte[]{'N', 'C', 'H', 'S'})
                .putInt(compressed.length);

        assertEquals(Optional.of(Map.of(BlockVector3.at(4, 5, -6), CustomBlockType.of("chisel", "granite"))),
                CustomBlockSchematicTrailer.read(file.array()));
    }

    @Test
    void damagedFooterReadsAsNoTrailer() throws IOException {
        // Starts from a genuinely written trailer, so only its final length field is changed.
        final byte[] bytes = Files.readAllBytes(schematicWithTrailer(Map.of(BlockVector3.at(1, 2, 3), CustomBlockType.of("chisel", "marble"))).toPath());
        // The payload length now reaches before the start of the file.
        ByteBuffer.wrap(bytes).putInt(bytes.length - 4, bytes.length);

        // read reports the damage as Optional.empty() instead of throwing.
        assertEquals(Optional.empty(), CustomBlockSchematicTrailer.read(bytes));
    }
}
