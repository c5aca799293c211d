package com.rendato.spectrum.global;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes values in packed form, read back by CsPackedInputStream: ints as four bytes, high byte
 * first; strings as their UTF-8 length (an int, -1 for null) followed by the UTF-8 bytes.
 * Nothing is buffered here.
 */
public class CsPackedOutputStream extends FilterOutputStream {

    public CsPackedOutputStream(OutputStream os) {
        super(os);
    }

    public void writeInt(int value) throws IOException {
        out.write((value >>> 24) & 0xff);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }

    public void writeBytes(String value) throws IOException {
        if (value == null) {
            writeInt(-1);
        } else {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeInt(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /** Writes what the buffer holds, as it is. */
    public void write(ByteArrayOutputStream buffer) throws IOException {
        buffer.writeTo(out);
    }
}
