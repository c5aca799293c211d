/*
 * Hashes a password with SHA-1 when constructed and keeps only the digest. The database form is
 * the base certificate's version and type, then the digest as a length-prefixed block of bytes.
 * The clear password and its UTF-8 copy are overwritten whether hashing succeeds or fails.
 */
package com.rendato.spectrum.global;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Certificate carrying the SHA-1 hash of a password (UTF-8), as stored in the database.
 */
public class CsSHACertificate extends CsSecurityCertificate {
    private static final long serialVersionUID = 1L;

    protected byte[] hashed_password;

    /**
     * @param password the clear password; its characters are overwritten with blanks
     */
    public CsSHACertificate(char[] password) {
        super(3, (short) 1);
        // Encoding from a CharBuffer makes no String copy of the password; the byte copy made here
        // is wiped in the finally block.
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        byte[] plain = new byte[bytes.remaining()];
        bytes.get(plain);
        try {
            // A SHA-1 digest is 20 bytes, so pack_for_database writes a length of 20.
            hashed_password = MessageDigest.getInstance("SHA-1").digest(plain);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            Arrays.fill(plain, (byte) 0);
            Arrays.fill(password, ' ');
        }
    }

    public void pack_for_database(OutputStream os) throws IOException {
        super.pack_for_database(os);
        CsPackedOutputStream pos = new CsPackedOutputStream(os);
        // The length goes before the digest so a reader knows how many bytes follow.
        pos.writeInt(hashed_password.length);
        pos.write(hashed_password, 0, hashed_password.length);
    }
}
