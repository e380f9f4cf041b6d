package com.galvator.boha.usbprinterlib.wireless.commands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads are big-endian. Reading past the limit makes ByteBuffer throw BufferUnderflowException,
 * and the decoder relies on that to rewind.
 */
final class RDataBuffer  implements  IDataProvider{
    private final ByteBuffer _buffer;

    public RDataBuffer(byte[] data) {
        // Wraps the array without copying it, so later changes to that array show up in what this
        // buffer reads.
        _buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
    }

    public RDataBuffer(int capacity) {
        _buffer = ByteBuffer.allocate(capacity).order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Writes at the current position, the same position that reads advance. Appending after reads
     * overwrites from the read point onward rather than at the end of the buffered data.
     */
    public void append(byte[] bytes) {
        _buffer.put(bytes);
    }

    @Override
    public byte get() {
        return _buffer.get();
    }

    @Override
    public long getLong() {
        return _buffer.getLong();
    }

    @Override
    public short getShort() {
        return _buffer.getShort();
    }

    public int position() {
        return _buffer.position();
    }
    public void position(int position) {
        _buffer.position(position);
    }

    public int remaining() {
        return _buffer.remaining();
    }

    /** Switches from appending to reading what was appended, from its start. */
    public void flip() {
        _buffer.flip();
    }

    /** Drops what was read and switches back to appending after the bytes left. */
    public void compact() {
        _buffer.compact();
    }
}
