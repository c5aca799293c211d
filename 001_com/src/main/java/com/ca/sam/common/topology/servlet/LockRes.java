package com.ca.sam.common.topology.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>The result of our Lock operation.</p>
 * 
 */
public class LockRes implements Serializable
{
    /**
     * No no-arg constructor is needed for deserialization because the superclass is Object, and
     * readObject sets every field.
     */
    static final long serialVersionUID = 1;

    /** was the check successful?  I.e. was the lock obtained? */
    boolean m_bSuccess;
    /** the age of the lock */
    long    m_lLockAge;
    /** A user string recorded in the LockRecord for informational purposes (optional) */
    String  m_strUserInfo;
    
    /**
     * Constructor
     * 
     * @param bSuccess      Was the lock obtained?
     * @param lLockAge      The age of the lock
     * @param strUserInfo   An identifying string recorded in the LockRecord for
     *                      informational purposes (optional)
     */
    public LockRes(boolean bSuccess, long lLockAge, String strUserInfo)
    {
        this.m_bSuccess = bSuccess;
        this.m_lLockAge = lLockAge;
        this.m_strUserInfo = strUserInfo;
    }

    public boolean isSuccess()
    {
        return m_bSuccess;
    }
    
    public void setSuccess(boolean bSuccess)
    {
        this.m_bSuccess = bSuccess;
    }

    public long getLockAge()
    {
        return m_lLockAge;
    }

    public void setLockAge(long lockAge)
    {
        this.m_lLockAge = lockAge;
    }

    public String getUserInfo()
    {
        return m_strUserInfo;
    }

    public void setUserInfo(String userInfo)
    {
        this.m_strUserInfo = userInfo;
    }

    /**
     * An absent user string must be sent as an empty string, because writeUTF throws
     * NullPointerException on null. Reads must follow the same order: flag, age, then string.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeBoolean(m_bSuccess);
        out.writeLong(m_lLockAge);
        out.writeUTF(m_strUserInfo == null ? "" : m_strUserInfo);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        m_bSuccess = in.readBoolean();
        m_lLockAge = in.readLong();
        m_strUserInfo = in.readUTF();
    }
}
