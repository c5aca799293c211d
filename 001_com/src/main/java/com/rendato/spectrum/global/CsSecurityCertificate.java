package com.rendato.spectrum.global;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of the certificates that identify a user to a server: the certificate type and its
 * version. Subclasses pack their own data after this part.
 */
public class CsSecurityCertificate implements Serializable {
    private static final long serialVersionUID = 1L;

    protected int type;
    protected short version;

    public CsSecurityCertificate(int newType, short newVersion) {
        type = newType;
        version = newVersion;
    }

    /**
     * Reads the part written by pack.
     *
     * @exception IOException Data is invalid or input read failed.
     */
    public CsSecurityCertificate(InputStream is) throws IOException {
        CsPackedInputStream pis = new CsPackedInputStream(is);
        type = pis.readInt();
        version = (short) pis.readInt();
    }

    /** Writes the type and version. */
    public void pack(OutputStream os) throws IOException {
        CsPackedOutputStream pos = new CsPackedOutputStream(os);
        pos.writeInt(type);
        pos.writeInt(version);
    }

    /**
     * Writes the form kept in the database: the version, then the type. A reader reads the version
     * and passes it to unpack_stream_for_database.
     */
    public void pack_for_database(OutputStream os) throws IOException {
        CsPackedOutputStream pos = new CsPackedOutputStream(os);
        pos.writeInt(version);
        pos.writeInt(type);
    }

    /** Reads the database form after its version, which the caller has read. */
    protected void unpack_stream_for_database(CsPackedInputStream pis, short newVersion) throws IOException {
        version = newVersion;
        type = pis.readInt();
    }

    /** The number of bytes pack writes. */
    protected int get_packing_length() {
        return 4 + 4;
    }
}
