package com.rendato.util.net.http;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * Percent-encoding of URI parts.
 */
public class URIUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Characters left as they are in a query string name or value: the unreserved ones. */
    private static final BitSet QUERY_STRING_VALUE_SAFE = new BitSet(128);

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            QUERY_STRING_VALUE_SAFE.set(c);
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            QUERY_STRING_VALUE_SAFE.set(c);
        }
        for (char c = '0'; c <= '9'; c++) {
            QUERY_STRING_VALUE_SAFE.set(c);
        }
        for (char c : "-_.~*".toCharArray()) {
            QUERY_STRING_VALUE_SAFE.set(c);
        }
    }

    private URIUtil() {
    }

    public static BitSet queryStringValueSafe() {
        return (BitSet) QUERY_STRING_VALUE_SAFE.clone();
    }

    /**
     * Appends str to buf, each UTF-8 byte that is not in safe as %XX.
     *
     * @param spaceAsPlus write a space as '+' (form encoding) rather than %20
     */
    public static void encode(String str, BitSet safe, boolean spaceAsPlus, StringBuffer buf) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        for (byte b : bytes) {
            int c = b & 0xff;
            if (c == ' ' && spaceAsPlus) {
                buf.append('+');
            } else if (safe.get(c)) {
                buf.append((char) c);
            } else {
                buf.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
            }
        }
    }
}
