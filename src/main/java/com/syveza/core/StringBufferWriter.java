/*
 * Each character written is appended straight to the caller's buffer, which the caller reads
 * afterwards.
 */
package com.syveza.core;

import java.io.Writer;

/**
 * Writer that appends to a StringBuffer.
 */
public class StringBufferWriter extends Writer {
    protected StringBuffer buffer;

    public StringBufferWriter(StringBuffer buffer) {
        this.buffer = buffer;
    }

    public void write(char[] chars, int offset, int length) {
        buffer.append(chars, offset, length);
    }

    public void write(String str) {
        buffer.append(str);
    }

    public void flush() {
    }

    /**
     * Closing does nothing, so the buffer stays writable and readable afterwards.
     */
    public void close() {
    }
}
