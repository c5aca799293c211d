/*
 * Carries the reply to a handler ping: a success flag plus a trace of text messages gathered on
 * the target domain. The addMessage overloads append one message or a whole list to the trace.
 * writeObject and readObject hand-code the wire form as the flag, then a count, then each message
 * in modified UTF-8, and must stay in step.
 */
package com.ca.sam.common.topology.servlet;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>The result of our HandlerPing operation.</p>
 * 
 */
public class HandlerPingRes implements Serializable
{
    static final long serialVersionUID = 2500;

    /** was the ping successful? */
    boolean m_bSuccess;
    
    /** trace of the collected messages */
    List<String>    m_msgTrace = new ArrayList<String>();
    
    /**
     * Constructor
     *
     */
    public HandlerPingRes()
    {
    }

    /** 
     * Receives message traces from the target domain
     * 
     * @param strMsg
     *          message to add to the trace
     */
    public void addMessage(String strMsg)
    {
        m_msgTrace.add(strMsg);
    }
    
    /**
     * A null list is ignored, but null entries inside a non-null list are added as they are.
     */
    public void addMessage(List<String> arrMsg)
    {
        if (null != arrMsg)
            m_msgTrace.addAll(arrMsg);
    }


    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeBoolean(m_bSuccess);
        // A null trace goes out as count 0 and null messages as empty strings, so ["a", null]
        // reads back as ["a", ""]. Each message must encode to at most 65535 bytes, or writeUTF
        // throws.
        out.writeInt((null == m_msgTrace) ? 0 : m_msgTrace.size());
        if (null != m_msgTrace)
            for (String msg : m_msgTrace)
                out.writeUTF((null == msg) ? "" : msg);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        m_bSuccess = in.readBoolean();
        int nLen = in.readInt();
        // A negative count is rejected before the list is built; a count of 0 yields an empty,
        // non-null list.
        if (nLen < 0)
            throw new InvalidObjectException("Invalid message trace length: " + nLen);
        m_msgTrace = new ArrayList<String>();
        for (int i=0; i < nLen; ++i)
            m_msgTrace.add(in.readUTF());
    }

    public boolean isSuccess()
    {
        return m_bSuccess;
    }
    
    public void setSuccess(boolean success)
    {
        m_bSuccess = success;
    }

    public List<String> getMsgTrace()
    {
        return m_msgTrace;
    }
}
