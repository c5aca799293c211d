package com.rendato.spectrum.global;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads values written by CsPackedOutputStream. Reads no further than each value, so the
 * underlying stream can be read on after it.
 */
public class CsPackedInputStream extends FilterInputStream {

    public CsPackedInputStream(InputStream is) {
        super(is);
    }

    /** @throws EOFException if the stream ends within the value */
    public int readInt() throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new EOFException();
        }
        return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    }

    /** Reads an int as an unsigned 32-bit value. */
    public long readUnsignedInt() throws IOException {
        return readInt() & 0xFFFFFFFFL;
    }

    /** @return the string, or null if null was written */
    public String readString() throws IOException {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        readFully(bytes, 0, length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** @throws EOFException if the stream ends before len bytes */
    public void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }
}
