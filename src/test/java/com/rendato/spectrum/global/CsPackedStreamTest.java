/*
 * Checks that what CsPackedOutputStream and the classes that pack themselves write can be read
 * back by CsPackedInputStream and the matching stream constructors. It also covers reading an int
 * as unsigned, EOFException on exhausted or truncated input, and CsULongList built from the bytes
 * an IPAddressList packs.
 */
package com.rendato.spectrum.global;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.rendato.util.net.IPAddress;
import com.rendato.util.net.IPAddressList;

/**
 * What the packed output stream writes, the packed input stream reads back.
 */
public class CsPackedStreamTest {

    @Test
    void applicationInfoRoundTrip() throws IOException {
        CsApplicationInfo info = new CsApplicationInfo("Console", null, "10.1", 8080,
                CsApplicationInfo.WEB_SERVER_CONNECTION);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The copy below is rebuilt from the bytes alone, through the constructor that reads a
        // packed stream.
        info.pack(bos);

        CsApplicationInfo copy = new CsApplicationInfo(new ByteArrayInputStream(bos.toByteArray()));
        assertEquals("Console", copy.getApplicationName());
        // A null sub-application name survives the round trip as null.
        assertNull(copy.getSubApplicationName());
        assertEquals(info.getVersion(), copy.getVersion());
        assertEquals(info.getApplicationUID(), copy.getApplicationUID());
        assertEquals(8080, copy.getPortID());
        assertEquals(CsApplicationInfo.WEB_SERVER_CONNECTION, copy.getConType());
    }

    @Test
    void hashTimeCertificateRoundTrip() throws IOException {
        CsHashTimeCertificate cert = new CsHashTimeCertificate("secret".toCharArray());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        cert.pack(bos);
        // The packing length the certificate reports matches the bytes actually written.
        assertEquals(cert.get_packing_length(), bos.size());

        CsHashTimeCertificate copy = new CsHashTimeCertificate(new ByteArrayInputStream(bos.toByteArray()));
        // The timestamps are compared by seconds.
        assertEquals(cert.timestamp.get_seconds(), copy.timestamp.get_seconds());
        assertArrayEquals(cert.hashed_timestamp_password, copy.hashed_timestamp_password);
        assertEquals(2, copy.type);
    }

    @Test
    void unsignedValuesAndTruncatedInput() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        CsPackedOutputStream out = new CsPackedOutputStream(bos);
        out.writeInt(-2);
        out.writeBytes("h\u00e9llo");
        CsPackedInputStream in = new CsPackedInputStream(new ByteArrayInputStream(bos.toByteArray()));
        // -2 has all bits set but the last, so read unsigned into a long it is 0xFFFFFFFE,
        // 4294967294.
        assertEquals(0xFFFFFFFEL, in.readUnsignedInt());
        assertEquals("h\u00e9llo", in.readString());
        // Both values have been read, so the stream is empty.
        assertThrows(EOFException.class, in::readInt);

        // The first 7 bytes hold the leading int but not the whole string, as the passing readInt
        // and failing readString show.
        byte[] cut = java.util.Arrays.copyOf(bos.toByteArray(), 7);
        CsPackedInputStream short_ = new CsPackedInputStream(new ByteArrayInputStream(cut));
        short_.readInt();
        assertThrows(EOFException.class, short_::readString);
    }

    @Test
    void ulongListReadsPackedAddressList() throws IOException {
        IPAddressList list = new IPAddressList(new IPAddress("10.0.0.255"), new IPAddress("10.0.1.0"));
        CsULongList values = new CsULongList(list.pack(null));
        assertEquals(2, values.get_count());
        // Each address comes back as one unsigned value holding its four octets, the first octet
        // highest.
        assertEquals(0x0A0000FFL, values.get_by_index(0, null));
        assertEquals(Long.valueOf(0x0A000100L), values.get(1));
        // An empty byte array gives an empty list.
        assertEquals(0, new CsULongList(new byte[0]).size());
        // This 8-byte input is rejected by the constructor with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new CsULongList(new byte[] { 2, 0, 0, 0, 1, 0, 0, 0 }));
    }
}
