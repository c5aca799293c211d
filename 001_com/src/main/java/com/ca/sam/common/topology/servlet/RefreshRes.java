package com.ca.sam.common.topology.servlet;

import com.rendato.util.log.ErrorLog;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>The result of the TB refresh operation.</p>
 * 
 */
public class RefreshRes implements Serializable
{
    static final long serialVersionUID = 1;
    
    /** The outcome of loading or building the topology data. */
    public enum LoadStatus
    {
        /** initial value, this is an internal use only value */
        UNKNOWN,
        
        /** Indicates that a compressed file was loaded and was identical
         * to one that was already stored in the database.
         * (Can only happen when there is one TB in the network). */
        UNCHANGED,
        
        /** Indicates that the network data in the domain's stored file
         * was updated (and stored back to the database).  The update is limited
         * to those fields that are annotated with @TopoUpdatable. */
        UPDATED,
        
        /** Indicates that the network data in the domain's stored file
         * was replaced with a different one (and stored back to the database),
         * in order to keep the handlers and/or builder in sync (or in a good state). */
        REPLACED,
        
        /** Indicates that a compressed file was loaded from the file system but 
         * it was not possible to reconcile its identity with any others that
         * might belong to the domain. */
        INCORRECT,
        
        /** Indicates that a compressed file was loaded from the file system, and 
         * it's a valid file but was not stored to the database (when there are multiple TBs.) */
        CACHED,
        
        /** Indicates that no file exists and as a result we 
         * built the initial file in this operation. */
        CREATED,
        
        /** Indicates that a compressed file was loaded and stored to the database. */
        LOADED;
        
        /**
         * Unlike REFRESH_OPTION.fromOrdinal, an out-of-range ordinal is logged and returns null,
         * not UNKNOWN. getLoadOutcome can therefore be null after deserialization.
         */
        public static LoadStatus fromOrdinal(int ord)
        {
            try {
                return LoadStatus.values()[ord];
            } catch (Exception ex) {
                ErrorLog.log("ERROR in LoadStatus.fromOrdinal: invalid ordinal: " + ord);
                return null;
            }
        }
    }

    /**
     * @param stat the load status
     * @return key for getting localized message detailing stat
     */
    public static String getLoadStatusMsgKey(LoadStatus stat)
    {
        // The key is built from the ordinal, e.g. UPDATED gives "refresh_res.2". Reordering
        // constants changes both the message keys and the wire value. A null status throws
        // NullPointerException.
        return "refresh_res." + stat.ordinal();
    }

    /**
     * default constructor
     */
    public RefreshRes()
    {
    }
    
    /**
     * m_eLoadOutcome and m_strMessage must be non-null, since ordinal() and writeUTF throw on
     * null. A null layout is sent as length 0.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeBoolean(m_bSuccess);
        out.writeInt(m_eLoadOutcome.ordinal());
        out.writeUTF(m_strMessage);
        out.writeInt((null == m_comprLayoutBytes) ? 0 : m_comprLayoutBytes.length);
        if (null != m_comprLayoutBytes)
            out.write(m_comprLayoutBytes);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        m_bSuccess = in.readBoolean();
        m_eLoadOutcome = LoadStatus.fromOrdinal(in.readInt());
        m_strMessage = in.readUTF();
        int bufLen = in.readInt();
        // Length 0 reads back as an empty array, not null, so a null layout does not survive a
        // round trip.
        m_comprLayoutBytes = readLayoutBytes(in, bufLen);
    }

    /**
     * Reads exactly len bytes in 8 KB chunks, so the buffer grows only as data arrives instead of
     * allocating a possibly corrupt len up front.
     */
    private static byte[] readLayoutBytes(ObjectInputStream in, int len) throws IOException
    {
        // A negative length can only come from a corrupt stream and is rejected before any read.
        if (len < 0)
            throw new InvalidObjectException("Invalid layout length: " + len);
        byte[] chunk = new byte[8192];
        // Initial capacity is capped at one chunk: len 100 starts at 100 and len 20000 at 8192.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, chunk.length));
        int remaining = len;
        while (remaining > 0)
        {
            // read may return fewer bytes than requested, so the loop runs until the count is met.
            // For example, len 20000 needs at least three reads of 8192, 8192 and 3616.
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // A negative result means the stream ended before len bytes arrived.
            if (n < 0)
                throw new EOFException();
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    public boolean isSuccess()
    {
        return m_bSuccess;
    }
    
    public void setSuccess(boolean success)
    {
        this.m_bSuccess = success;
    }

    public LoadStatus getLoadOutcome()
    {
        return m_eLoadOutcome;
    }

    public void setLoadOutcome(LoadStatus loadOutcome)
    {
        this.m_eLoadOutcome = loadOutcome;
    }

    public String getMessage()
    {
        return m_strMessage;
    }
    
    public void setMessage(String message)
    {
        this.m_strMessage = message;
    }

    public byte[] getComprLayoutBytes()
    {
        return m_comprLayoutBytes;
    }
    
    public void setComprLayoutBytes(byte[] layoutBytes)
    {
        this.m_comprLayoutBytes = layoutBytes;
    }

    /** was the refresh successful? */
    boolean m_bSuccess = false;
    
    /** indicates whether the network was built/rebuilt */
    LoadStatus  m_eLoadOutcome = LoadStatus.UNKNOWN;
    
    /** A message indicating the outcome */
    String m_strMessage = "";
    
    /** If the returned value is present, the topology's data */
    byte[]  m_comprLayoutBytes;
}
