package com.rendato.spectrum.global;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Security certificate carrying a hashed password and a hash of a
 * timestamp combined with that hashed password.
 */

public class CsHashTimeCertificate extends CsSecurityCertificate {
	private static final long serialVersionUID = 1L;

    // timestamp of the certificate
    protected CsDateTime timestamp;
    // hashed password
    protected byte[] hashed_password;
    // hashed timestamp and hashed_password
    protected byte[] hashed_timestamp_password;

    /**
     * Constructor.
     *
     * @param newType type of the connected server
     * @param newVersion version of server
     * @param password an executors password
     */
    public CsHashTimeCertificate(
            int newType,
            short newVersion,
            char[] password) {
        super(newType, newVersion);
        set_password(password);
    }

    /**
     * Constructor. Uses certificate type 2 and version 1.
     *
     * @param password an executors clear password
     */
    public CsHashTimeCertificate(char[] password) {
        super(2, (short) 1);
        set_password(password);
    }

    /**
     * Constructor. Uses certificate type 2 and version 1.
     *
     */
    public CsHashTimeCertificate() {
        super(2, (short) 1);
    }

    /**
     * Constructor. Initializes certificate from given packed data.
     *
     * @param is certificate in packed form
     * @exception IOException Data is invalid or input read failed.
     */
    public CsHashTimeCertificate(InputStream is)
    throws IOException {
        super(is);
        // data is packed with java oriented rules
        CsPackedInputStream packedIS = new CsPackedInputStream(is);
        if (null == timestamp) {
            set_timestamp();
        }
        timestamp.set_seconds(packedIS.readInt());
        int length = packedIS.readInt();
        if(length < 0){
            // Invalid data
            packedIS.close();
            throw new IOException("Invalid data");
        }
        if (length == 0) {
            hashed_timestamp_password = null;
        } else {
            hashed_timestamp_password = new byte[length];
            packedIS.readFully(hashed_timestamp_password, 0, length);
        }
        packedIS.close();
    }

    /*
    private Methods
     */
    /**
     * Takes the clear password and creates the hashed password based on the
     * algorithm being used.
     *
     * @param password - a executors clear password
     */
    private void set_password(char[] password) {
        if (password != null && password.length > 0) {
            byte[] plain_text = make_byte_array(password);
            hashed_password = hash(plain_text);
        } else {
            hashed_password = null;
        }
    }

    /**
     * Takes the byte array that is the data to be hashed and returns a byte
     * array that contains the hashed password. This is just a simple
     * add/multiply algorithm.
     *
     * @param plain_text      data to be hashed
     * @return hashed data
     */
    public byte[] hash(byte[] plain_text) {
        byte[] hashed_bytes = null;
        if (plain_text != null) {
            hashed_bytes = new byte[4];  // number of bytes in a Java integer
            int hash_value = 0;

            for (int i = 0; i < plain_text.length; i++) {
                hash_value = ((hash_value + plain_text[i]) * 0x9e3779b9);
            }

            for (int i = 0; i < 4; i++) {
                hashed_bytes[i] = (byte) (hash_value & 0xff);
                hash_value >>= 8;
            }
        }

        return (hashed_bytes);
    }


    /*
    Public Methods
     */

    /**
     * Packs the certificate into the given output stream.
     *
     * @param os output stream to pack data in
     * @exception IOException On communication failure.
     */
    public void pack(OutputStream os) throws IOException {
        // data is packed with java oriented rules
        set_timestamp();
        super.pack(os);
        CsPackedOutputStream pos = new CsPackedOutputStream(os);

        if (timestamp != null) {
            pos.writeInt(timestamp.hashCode());
        } else {
            pos.writeInt(0);
        }

        if (hashed_timestamp_password != null) {
            pos.writeInt(hashed_timestamp_password.length);
            pos.write(hashed_timestamp_password,
                      0,
                      hashed_timestamp_password.length);
        } else {
            pos.writeInt(0);
        }
    }

    public void pack_for_database(OutputStream os) throws IOException {
        super.pack_for_database(os);   // Let the parent pack its part first
        CsPackedOutputStream pos = new CsPackedOutputStream(os);
        if (hashed_password != null) {
            pos.writeInt(hashed_password.length);
            pos.write(hashed_password, 0, hashed_password.length);
        } else {
            pos.writeInt(0);
        }
    }

    protected void unpack_stream_for_database(CsPackedInputStream pis,
                                              short newVersion)
    throws IOException  {

        // Values get read from database before subclass objects have been created (or
        // super()) called, so init these objects.

        timestamp = null;
        hashed_password = null;
        hashed_timestamp_password = null;

        super.unpack_stream_for_database(pis, newVersion);

        int length = pis.readInt();
        hashed_password = new byte[length];
        pis.readFully(hashed_password, 0, length);

    }

    /**
     * Creates the hash that is used to verify the timestamp.
     */
    protected void hash_timestamp() {
        // create the hash using the passed in timestamp.  This is done in order
        // to keep the actual timestamp out in plain text, but also
        // keep the hash dependent on the hashed password.
        int seconds;
        if (timestamp == null) {
            seconds = 0;
        } else {
            seconds = timestamp.get_seconds();
        }
        int length;
        if (hashed_password == null) {
            length = 0;
        } else {
            length = hashed_password.length;
        }
        byte[] hash_array = new byte[4 + length];

        for (int i = 0; i < 4; i++) {
            hash_array[i] = (byte) (seconds & 0xff);
            seconds >>= 8;
        }

        if (hashed_password != null) {
            for (int i = 4; i < hash_array.length; i++) {
                hash_array[i] = hashed_password[i - 4];
            }
        }

        hashed_timestamp_password = hash(hash_array);
    }


    /**
     * Set timestamp into certificate. The timestamp is computed from current
     * date and time.
     *
     */
    public void set_timestamp() {
        Date d = new Date();

        timestamp = new CsDateTime((int) (d.getTime() / 1000));
        hash_timestamp();
    }

    /**
     * Set a timestamp value.
     *
     * @param seconds An occurrence in time in seconds from epoch.
     */
    public void set_timestamp(int seconds) {
        if (timestamp == null) {
            timestamp = new CsDateTime(seconds);
        } else {
            timestamp.set_seconds(seconds);
        }

        hash_timestamp();
    }

    /**
     * Takes a character array and creates a byte array from the low bytes of
     * its characters.  The array returned will have a length equal to the
     * strings length and may have a null character inside of it.  The given
     * characters are overwritten with blanks.
     *
     * @param string A character array.
     * @return The bytes of the characters.
     */
    private byte[] make_byte_array(char[] string) {
        byte[] bytes = new byte[string.length];

        for (int i = 0; i < string.length; i++) {
            bytes[i] = (byte) (string[i] & 0xff);
            string[i] = ' ';
        }
        return (bytes);
    }

    protected int get_packing_length(){
        int length = super.get_packing_length();
        length += 4; //int
        length += 4; //int
        if (hashed_timestamp_password != null) {
            length += hashed_timestamp_password.length;
        }else{
            length += 4; //int
        }
        return length;
    }
}
