/*
 * Writes GetLicensesRequest and GetLicensesResponse through Java object serialization and reads
 * them back, checking that the licence names, user name and error code survive. The round trip
 * throws if either class, or any of its fields, cannot be serialized.
 */
package com.ca.sam.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.sam.common.PollerError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The licence request and answer cross the wire (common/isLicensedFor) as serialized objects.
 */
class GetLicensesMessagesTest {

    private static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes its buffered block data before toByteArray is read; without
        // it, the bytes could be incomplete.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    void requestAndResponseSurviveSerialization() throws Exception {
        GetLicensesRequest req = (GetLicensesRequest) roundTrip(
            new GetLicensesRequest(new String[] { "operator", "admin" }, "jdoe"));
        assertArrayEquals(new String[] { "operator", "admin" }, req.getLicenses());
        assertEquals("jdoe", req.getUserName());

        // The error code read back must equal NO_VALID_LICENSES.
        GetLicensesResponse res = (GetLicensesResponse) roundTrip(new GetLicensesResponse(PollerError.NO_VALID_LICENSES));
        assertEquals(PollerError.NO_VALID_LICENSES, res.getErrorCode());
    }
}
