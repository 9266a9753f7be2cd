/*
 * Wraps one id-tagged payload held in a little-endian ByteBuffer. It reports the payload's size
 * plus 12 bytes and copies out the bytes between the buffer's position and limit.
 */
package com.solsavio.walle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

class ApkSigningPayload {

    private final int id;
    private final ByteBuffer buffer;

    private final int totalSize;

    ApkSigningPayload(int id, ByteBuffer buffer) {
        this.id = id;
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
        this.buffer = buffer;
        // Example: a buffer with 100 bytes remaining gives 112. The count is fixed at
        // construction, so moving the buffer's position later does not change it.
        this.totalSize = buffer.remaining() + 12;
    }

    public int getId() {
        return id;
    }

    public byte[] getByteBuffer(){

        byte[] array= buffer.array();

        int arrayOffset=buffer.arrayOffset();

        // Adding arrayOffset maps a sliced buffer onto the right part of its backing array.
        // buffer.array() throws for buffers with no accessible array.
        return Arrays.copyOfRange(array, buffer.position() + arrayOffset,  buffer.limit() + arrayOffset);
    }

    public int getTotalSize() {
        return totalSize;
    }
}
