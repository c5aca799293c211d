/*
 * Checks address parsing, ordering and text forms, together with the range, subnet and list types
 * built on them. Ranges include both ends, and subnets come from an address and a mask or prefix.
 * Lists are either filled from a range or built one address at a time and then sorted. Malformed
 * addresses are expected to fail with UnknownHostException, while bad ranges and octet strings
 * fail with IllegalArgumentException.
 */
package com.rendato.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.UnknownHostException;

import org.junit.jupiter.api.Test;

/**
 * Address types as IPRange, IPSubnet and IPAddressList use them.
 */
public class IPAddressTest {

    @Test
    void rangeCountsAndListsAcrossOctetBoundary() throws Exception {
        // Both ends count: .254 and .255 of 10.0.0, then .0 and .1 of 10.0.1, four addresses
        // across the third-octet carry.
        IPRange range = new IPRange("10.0.0.254", "10.0.1.1");
        assertEquals(4, range.size());
        assertTrue(range.isInRange(new IPAddress("10.0.0.255")));
        assertFalse(range.isInRange(new IPAddress("10.0.1.2")));

        IPAddressList list = new IPAddressList(range.getLowAddress(), range.getHighAddress());
        assertEquals(4, list.size());
        assertEquals("10.0.0.255", list.getAddress(1).toString());
        assertEquals("10.0.1.0", list.getAddress(2).toString());

        IPAddressList mixed = new IPAddressList();
        for (String a : new String[] { "10.0.0.1", "10.0.0.3", "10.0.0.1" }) {
            mixed.simpleAddAddress(new IPAddress(a));
        }
        mixed.sortList();
        assertEquals("10.0.0.3", mixed.getAddress(2).toString());
        // A clone is expected to equal its original, so equality compares contents.
        assertEquals(mixed, mixed.clone());

        // A low end above the high end is refused.
        assertThrows(IllegalArgumentException.class, () -> new IPRange("10.0.0.2", "10.0.0.1"));
    }

    @Test
    void subnetBoundsAndPrefix() throws Exception {
        IPRange cidr = new IPRange(new IPAddress("192.168.7.77"), 22);
        assertEquals("192.168.4.0", cidr.getLowAddress().toString());
        assertEquals("192.168.7.255", cidr.getHighAddress().toString());

        IPSubnet natural = new IPSubnet("172.16.9.9", null);
        assertEquals("172.16.0.0/16", natural.toCIDRString());
        assertEquals("172.16.255.255", natural.getMaxSubnetAddress().toString());
        assertTrue(natural.isInSubnet(new IPAddress("172.16.200.1")));
        assertFalse(natural.isInSubnet(new IPAddress("172.17.0.1")));

        IPSubnet odd = new IPSubnet("10.1.2.3", "255.0.255.0");
        assertEquals("10.0.2.0/255.0.255.0", odd.toCIDRString());
    }

    @Test
    void excludeSplitsRange() throws Exception {
        // Cutting 20–30 out of 10–50 leaves 10–19 and 31–50, each bounded just outside the
        // excluded range.
        IPRange range = new IPRange("10.0.0.10", "10.0.0.50");
        IPRangeList rest = range.exclude(new IPRange("10.0.0.20", "10.0.0.30"));
        assertEquals(2, rest.size());
        assertEquals("10.0.0.19", rest.highAddress(0).toString());
        assertEquals("10.0.0.31", rest.lowAddress(1).toString());
    }

    @Test
    void rangeWithSharedLowAddressIsAddedOnce() throws Exception {
        IPRangeList list = new IPRangeList();
        // The second range shares the first one's low address but ends higher, and is kept; the
        // third repeats the first, so two ranges remain.
        list.addRange("10.0.0.1", "10.0.0.5");
        list.addRange("10.0.0.1", "10.0.0.9");
        list.addRange("10.0.0.1", "10.0.0.5");
        assertEquals(2, list.size());
    }

    @Test
    void parsingAndOrdering() throws Exception {
        // The zone suffix '%eth0' is accepted and left out of toString, which writes all eight
        // groups without zero compression.
        IPAddress v6 = new IPAddress("fe80::1%eth0");
        assertEquals(6, v6.getVersion());
        assertEquals("fe80:0:0:0:0:0:0:1", v6.toString());
        assertTrue(new IPAddress("9.255.255.255").lessThan(new IPAddress("10.0.0.0")));
        assertTrue(new IPAddress("255.0.0.0").lessThan(v6));
        assertTrue(new IPAddress("255.255.255.255").isAllOnes());
        // An IPAddress and an InternetAddress parsed from the same text compare equal.
        assertEquals(new IPAddress("10.0.0.1"), new InternetAddress("10.0.0.1"));

        // Too few or too many octets, an octet over 255, a name that does not resolve and an empty
        // string each fail to parse.
        for (String bad : new String[] { "10.0.0", "10.0.0.256", "1.2.3.4.5", "host.invalid", "" }) {
            assertThrows(UnknownHostException.class, () -> new IPAddress(bad), bad);
        }
        assertThrows(UnknownHostException.class, () -> new InternetAddress(""));
        assertThrows(IllegalStateException.class,
                () -> new IPAddress("255.0.255.0").getMaskPrefixLength());
    }

    @Test
    void macAddressFormats() throws Exception {
        // Dashes with mixed case, dotted groups of four hex digits, and an unpadded '0' octet all
        // parse to the same address; five octets are too few.
        MACAddress mac = new MACAddress("00-1A-2b-3c-4D-5e");
        assertEquals("00:1a:2b:3c:4d:5e", mac.toString());
        assertEquals(mac, new MACAddress("001a.2b3c.4d5e"));
        assertEquals(mac, new MACAddress("0:1a:2b:3c:4d:5e"));
        assertThrows(UnknownHostException.class, () -> new MACAddress("00:1a:2b:3c:4d"));
    }

    @Test
    void octetStringText() {
        // toString() writes decimal bytes joined by dots, toString(16) writes two-digit hex joined
        // by colons, and with '\0' as the last argument the digits run together: 10, 200, 0 become
        // 0ac800.
        OctetString s = new OctetString(new byte[] { 10, (byte) 200, 0 });
        assertEquals("10.200.0", s.toString());
        assertEquals("0a:c8:00", s.toString(16));
        assertEquals("0ac800", s.toString(16, 2, '\0'));
        // The bytes 'a', 'b' and a trailing zero come out as the text 'ab', while the bytes 1 and
        // 255 come out as colon-joined hex pairs.
        assertEquals("ab", new HexOctetString(new byte[] { 'a', 'b', 0 }).toString());
        assertEquals("01:ff", new HexOctetString(new byte[] { 1, (byte) 255 }).toString());
        assertEquals(s, new OctetString("10.200.0"));
        // 300 does not fit in a byte, so parsing is refused.
        assertThrows(IllegalArgumentException.class, () -> new OctetString("1.300"));
    }
}
