package com.ca.sam.common.topology.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>Requests that a group or template be exclusively locked (or unlocked) by the specified user.  The lock
 * attempt may be unsuccessful.</p>
 * 
 */
public class LockReq implements Serializable, HttpBouncedRequest
{
    /** version of this class; explicitly specified for upgradability */
    static final long serialVersionUID = 1;
    
    /**
     * Constructor
     * 
     * @param bLock     Are we locking, or unlocking?
     * @param ciID      The template or policy CI's database ID
     * @param bIsTemplate   Is the data for the specified record a template instance?
     * @param strUserInfo  User string to put into LockRecord
     * @param bReleaseAll  Only applies to unlock attempts, indicates that we should release all locks.
     */
    public LockReq(boolean bLock, long ciID, boolean bIsTemplate, String strUserInfo, boolean bReleaseAll)
    {
        this.bLock = bLock;
        this.ciID = ciID;
        this.bIsTemplate = bIsTemplate;
        this.strUserInfo = strUserInfo;
        this.bReleaseAll = bReleaseAll;
    }

    @Override
    public String getTargetServletPath()
    {
        // With assertions disabled, which is the JVM default, this returns an empty path.
        assert(false);  // should not be using this;
        return "";
    }

    @Override
    public long getTargetDomainID()
    {
        // Uses the same mask as the other requests: it clears the low 52 bits of the CI ID, e.g.
        // 0x0020000000000123 gives 0x0020000000000000.
        return ~0xfffffffffffffL & getCiID();
    }

    /**
     * Wire order differs from the constructor's parameter order, and readObject must mirror it
     * exactly. strUserInfo must be non-null because writeUTF throws NullPointerException on null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeBoolean(bLock);
        out.writeBoolean(bReleaseAll);
        out.writeLong(ciID);
        out.writeBoolean(bIsTemplate);
        out.writeUTF(strUserInfo);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        bLock = in.readBoolean();
        bReleaseAll = in.readBoolean();
        ciID = in.readLong();
        bIsTemplate = in.readBoolean();
        strUserInfo = in.readUTF();
    }

    public boolean isLock()
    {
        return bLock;
    }
    
    public void setLock(boolean lock)
    {
        bLock = lock;
    }

    public boolean isReleaseAll()
    {
        return bReleaseAll;
    }
    
    public void setReleaseAll(boolean releaseAll)
    {
        this.bReleaseAll = releaseAll;
    }
    
    public long getCiID()
    {
        return ciID;
    }

    public void setCiID(long ciID)
    {
        this.ciID = ciID;
    }

    public boolean isTemplate()
    {
        return bIsTemplate;
    }

    public void setIsTemplate(boolean isTemplate)
    {
        this.bIsTemplate = isTemplate;
    }

    public String getUserInfo()
    {
        return strUserInfo;
    }

    public void setUserInfo(String strUserInfo)
    {
        this.strUserInfo = strUserInfo;
    }

    /** Are we locking, or unlocking? */
    boolean bLock;
    
    /** Only applies to unlock attempts, indicates that we should release all locks. */
    boolean bReleaseAll;
    
    /** The template or policy CI's database ID */
    long    ciID;
    
    /** Is the data for the specified record a template instance? */
    boolean bIsTemplate;
    
    /** User string to put into LockRecord */
    String  strUserInfo;
}
