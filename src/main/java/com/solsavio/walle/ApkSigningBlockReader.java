/*
 * Locates an APK's signing block and fetches one id-value pair from it. findPayload first finds
 * the end-of-central-directory record with findEocdOffset and takes the central directory offset
 * from it. It then reads the block footer just before that offset, cross-checks the sizes in
 * header and footer, and walks the pairs. Every read goes through read, which fills little-endian
 * buffers with positional channel reads, and the file is closed on every outcome.
 */
package com.solsavio.walle;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the id-value pairs of an APK's signing block (the block that sits right before the ZIP
 * central directory).
 *
 * Layout, all little endian:
 * [uint64 size][pairs: uint64 length, uint32 id, value][uint64 size]["APK Sig Block 42"]
 * where size counts everything after the first size field.
 */
final class ApkSigningBlockReader {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    // End of Central Directory record without its comment
    private static final int EOCD_MIN_SIZE = 22;
    /**
     * These are offsets within the EOCD record: the 4-byte central directory start at 16 and the
     * 2-byte comment length at 20.
     */
    private static final int EOCD_CD_OFFSET_FIELD = 16;
    private static final int EOCD_COMMENT_LENGTH_FIELD = 20;
    /**
     * The comment length is an unsigned 16-bit field, so the record can begin at most 65535 bytes
     * before the minimal 22-byte tail.
     */
    private static final int MAX_COMMENT_SIZE = 0xffff;

    private static final byte[] APK_SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(Charset.forName("US-ASCII"));
    // uint64 size + 16-byte magic
    private static final int FOOTER_SIZE = 24;
    // the leading uint64 size
    private static final int HEADER_SIZE = 8;

    private ApkSigningBlockReader() {
    }

    /**
     * Returns the pair with the given id, or null when the APK has no signing block or no such
     * pair.
     *
     * @throws IOException when the file can't be read or the block is malformed
     */
    static ApkSigningPayload findPayload(File apkFile, int id) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apkFile, "r");
        try {
            FileChannel fileChannel = raf.getChannel();
            long eocdOffset = findEocdOffset(fileChannel);
            if (eocdOffset < 0) {
                return null;
            }
            // The offset is unsigned 32-bit; masking with 0xffffffffL keeps values above 2 GiB
            // positive.
            long cdOffset = read(fileChannel, eocdOffset + EOCD_CD_OFFSET_FIELD, 4).getInt() & 0xffffffffL;
            // An offset too small to leave room for header and footer, or one beyond the EOCD,
            // means no block can precede the directory. This is treated as absent rather than as
            // an error.
            if (cdOffset < HEADER_SIZE + FOOTER_SIZE || cdOffset > eocdOffset) {
                return null;
            }

            // The footer is the 24 bytes right before the central directory: the size, then the
            // magic.
            ByteBuffer footer = read(fileChannel, cdOffset - FOOTER_SIZE, FOOTER_SIZE);
            long blockSize = footer.getLong();
            byte[] magic = new byte[APK_SIG_BLOCK_MAGIC.length];
            footer.get(magic);
            if (!Arrays.equals(magic, APK_SIG_BLOCK_MAGIC)) {
                return null;
            }
            // The upper bound keeps blockSize - FOOTER_SIZE within int range for the cast below.
            if (blockSize < FOOTER_SIZE || blockSize > Integer.MAX_VALUE - HEADER_SIZE) {
                throw new IOException("APK Signing Block size out of range: " + blockSize);
            }
            // Example: with the central directory at 10000 and blockSize 4072, the block starts at
            // 10000 - 4080 = 5920.
            long blockOffset = cdOffset - (blockSize + HEADER_SIZE);
            if (blockOffset < 0) {
                throw new IOException("APK Signing Block offset out of range: " + blockOffset);
            }
            long blockSizeInHeader = read(fileChannel, blockOffset, HEADER_SIZE).getLong();
            if (blockSizeInHeader != blockSize) {
                throw new IOException("APK Signing Block sizes in header and footer do not match: "
                        + blockSizeInHeader + " vs " + blockSize);
            }

            // The pairs fill the space between the leading size and the footer, blockSize minus 24
            // bytes; that is 4048 in the example above.
            ByteBuffer pairs = read(fileChannel, blockOffset + HEADER_SIZE, (int) (blockSize - FOOTER_SIZE));
            // each pair: uint64 length (of id + value), uint32 id, value
            while (pairs.remaining() >= 12) {
                int pairStart = pairs.position();
                long length = pairs.getLong();
                // length counts the id plus the value, so it must be at least 4 and must fit in
                // what remains after the length field.
                if (length < 4 || length > pairs.remaining()) {
                    throw new IOException("APK Signing Block pair length out of range: " + length);
                }
                int pairId = pairs.getInt();
                // The slice starts at the value and shares the block's bytes. The limit cuts it to
                // length - 4 value bytes, and reading it leaves the position of pairs untouched.
                ByteBuffer value = pairs.slice().order(ByteOrder.LITTLE_ENDIAN);
                value.limit((int) (length - 4));
                ApkSigningPayload payload = new ApkSigningPayload(pairId, value);
                if (pairId == id) {
                    return payload;
                }
                // The walk relies on getTotalSize covering the length field plus length bytes, so
                // that it lands exactly on the next pair.
                pairs.position(pairStart + payload.getTotalSize());
            }
            return null;
        } finally {
            raf.close();
        }
    }

    /**
     * Finds the End of Central Directory record: its signature followed, 20 bytes on, by a comment
     * length that reaches exactly the end of the file. Returns -1 when there is none.
     */
    private static long findEocdOffset(FileChannel fileChannel) throws IOException {
        long fileSize = fileChannel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            return -1;
        }
        // For a file shorter than 22 + 65535 bytes, the search window shrinks to the whole file.
        int maxCommentSize = (int) Math.min(MAX_COMMENT_SIZE, fileSize - EOCD_MIN_SIZE);
        long tailOffset = fileSize - EOCD_MIN_SIZE - maxCommentSize;
        ByteBuffer tail = read(fileChannel, tailOffset, EOCD_MIN_SIZE + maxCommentSize);
        // the shortest comment first: the record closest to the end wins
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            int recordStart = maxCommentSize - commentSize;
            if (tail.getInt(recordStart) == EOCD_SIGNATURE
                    && (tail.getShort(recordStart + EOCD_COMMENT_LENGTH_FIELD) & 0xffff) == commentSize) {
                return tailOffset + recordStart;
            }
        }
        return -1;
    }

    /**
     * Reads size bytes at offset into a little-endian heap buffer positioned at 0.
     */
    private static ByteBuffer read(FileChannel fileChannel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            // Positional reads leave the channel's own position alone. A short read loops,
            // continuing at offset plus the bytes already filled.
            int count = fileChannel.read(buffer, offset + buffer.position());
            if (count < 0) {
                throw new EOFException("Unexpected end of file at " + (offset + buffer.position()));
            }
        }
        // flip sets the limit to the bytes read and the position to 0, ready for the absolute and
        // relative getters.
        buffer.flip();
        return buffer;
    }
}
