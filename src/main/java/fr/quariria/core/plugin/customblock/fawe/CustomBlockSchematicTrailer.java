/*
 * Appends a gzipped trailer of offset-to-custom-block entries to a schematic file and reads it
 * back from the file's tail. A reader finds it by looking at the last 8 bytes: a 4-byte magic,
 * then the payload length. Example: for a 1000-byte file whose footer gives len 50, the payload
 * spans bytes 942 to 991. Any problem on read (no footer, bad length, corrupt gzip, truncated
 * entries) gives an empty Optional rather than an exception, while write propagates IOException.
 */
package fr.quariria.core.plugin.customblock.fawe;

import com.sk89q.worldedit.math.BlockVector3;

import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Appends / reads a binary trailer at the end of a schematic file so that the
 * relative custom-block data survives a save and reload. The trailer is
 * namespace-opaque: it just carries {@code (offset, namespace, customBlockId)} tuples.
 *
 * <p>On-disk layout (big-endian, appended to the end of the file):
 *
 * <pre>
 *   [payload: len bytes, gzipped]
 *   [MAGIC : 4  bytes ASCII 'N','P','C','B']
 *   [len   : 4  bytes int]
 * </pre>
 *
 * The payload itself is gzipped and contains:
 *
 * <pre>
 *   [version : 4  bytes int]
 *   [count   : 4  bytes int]
 *   count x:
 *     [x : 4 bytes int]
 *     [y : 4 bytes int]
 *     [z : 4 bytes int]
 *     [namespace : UTF (2-byte length + modified UTF-8)]
 *     [id        : UTF (2-byte length + modified UTF-8)]
 * </pre>
 *
 * A legacy trailer with magic 'N','C','H','S' is also read; its entries carry
 * only an id and are mapped to the legacy namespace.
 */
public final class CustomBlockSchematicTrailer {

    private static final byte[] MAGIC = new byte[]{'N', 'P', 'C', 'B'};
    private static final byte[] LEGACY_CHISEL_MAGIC = new byte[]{'N', 'C', 'H', 'S'};
    private static final String LEGACY_CHISEL_NAMESPACE = "chisel";
    private static final int LEGACY_CHISEL_PAYLOAD_VERSION = 1;

    /**
     * Size of the footer: 4 magic bytes plus a 4-byte int, so 8 bytes.
     */
    private static final int FOOTER_SIZE = MAGIC.length + Integer.BYTES;
    private static final int PAYLOAD_VERSION = 2;

    private CustomBlockSchematicTrailer() {}

    public static void write(File file, Map<BlockVector3, CustomBlockType> relativeData) throws IOException {
        byte[] compressed = gzip(encode(relativeData));
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Writing starts at the current end, so this must run after the schematic body is
            // saved; calling it twice appends a second trailer, and read only sees the last one.
            raf.seek(raf.length());
            raf.write(compressed);
            ByteBuffer footer = ByteBuffer.allocate(FOOTER_SIZE);
            footer.put(MAGIC);
            footer.putInt(compressed.length);
            raf.write(footer.array());
        }
    }

    /**
     * A path that is not a regular file, or an I/O error while loading it, gives empty.
     */
    public static Optional<Map<BlockVector3, CustomBlockType>> read(File file) {
        if (!file.isFile()) return Optional.empty();
        try {
            return read(Files.readAllBytes(file.toPath()));
        } catch (IOException ignored) {
            return Optional.empty();
        }
    }

    public static Optional<Map<BlockVector3, CustomBlockType>> read(byte[] allBytes) {
        int fileLength = allBytes.length;
        if (fileLength < FOOTER_SIZE) return Optional.empty();

        ByteBuffer footer = ByteBuffer.wrap(allBytes, fileLength - FOOTER_SIZE, FOOTER_SIZE);
        byte[] magic = new byte[MAGIC.length];
        footer.get(magic);
        boolean isCurrent = Arrays.equals(magic, MAGIC);
        boolean isLegacyChisel = !isCurrent && Arrays.equals(magic, LEGACY_CHISEL_MAGIC);
        if (!isCurrent && !isLegacyChisel) return Optional.empty();

        int compressedLength = footer.getInt();
        // Example: 20 bytes with len 30 gives 20 - 8 - 30 = -18, rejected below; a zero or
        // negative len is rejected too, so copyOfRange stays within the array.
        int payloadStart = fileLength - FOOTER_SIZE - compressedLength;
        if (compressedLength <= 0 || payloadStart < 0) return Optional.empty();

        try {
            byte[] compressed = Arrays.copyOfRange(allBytes, payloadStart, payloadStart + compressedLength);
            byte[] payload = gunzip(compressed);
            // The magic decides which decoder runs; a gzip or decoding IOException, such as an EOF
            // from a payload shorter than its count claims, falls to the catch.
            return Optional.of(isCurrent ? decode(payload) : decodeLegacyChisel(payload));
        } catch (IOException ignored) {
            return Optional.empty();
        }
    }

    private static byte[] encode(Map<BlockVector3, CustomBlockType> relativeData) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(PAYLOAD_VERSION);
            // The count is the map size; each entry then takes 12 bytes of coordinates plus two
            // length-prefixed strings, e.g. namespace "a" and id "b" add 6 bytes.
            out.writeInt(relativeData.size());
            for (Map.Entry<BlockVector3, CustomBlockType> entry : relativeData.entrySet()) {
                BlockVector3 position = entry.getKey();
                CustomBlockType type = entry.getValue();
                out.writeInt(position.x());
                out.writeInt(position.y());
                out.writeInt(position.z());
                // writeUTF throws UTFDataFormatException when a string encodes to more than 65535
                // bytes, which aborts write before the file is touched.
                out.writeUTF(type.getNamespace());
                out.writeUTF(type.getId());
            }
        }
        return bytes.toByteArray();
    }

    private static Map<BlockVector3, CustomBlockType> decode(byte[] payload) throws IOException {
        Map<BlockVector3, CustomBlockType> result = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload))) {
            int version = in.readInt();
            // An unknown version yields an empty map, so read returns a present but empty Optional
            // instead of empty.
            if (version != PAYLOAD_VERSION) return result;
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int x = in.readInt();
                int y = in.readInt();
                int z = in.readInt();
                String namespace = in.readUTF();
                String id = in.readUTF();
                // A repeated position keeps the last entry read.
                result.put(BlockVector3.at(x, y, z), CustomBlockType.of(namespace, id));
            }
        }
        return result;
    }

    private static Map<BlockVector3, CustomBlockType> decodeLegacyChisel(byte[] payload) throws IOException {
        Map<BlockVector3, CustomBlockType> result = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload))) {
            int version = in.readInt();
            // Legacy entries hold one string, used as the id under the fixed legacy namespace.
            if (version != LEGACY_CHISEL_PAYLOAD_VERSION) return result;
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int x = in.readInt();
                int y = in.readInt();
                int z = in.readInt();
                String typeName = in.readUTF();
                result.put(BlockVector3.at(x, y, z), CustomBlockType.of(LEGACY_CHISEL_NAMESPACE, typeName));
            }
        }
        return result;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            // Decompresses the whole payload into memory at once.
            return gzip.readAllBytes();
        }
    }
}
