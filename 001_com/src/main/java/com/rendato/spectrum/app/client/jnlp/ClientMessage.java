package com.rendato.spectrum.app.client.jnlp;

import com.rendato.util.ObjectRowList;

import java.util.Date;

/**
 * A message the server sent to this console: who sent it, the text, and when it arrived. One row
 * of the ClientMessageTableModel the messages dialog shows; the index the message was given on
 * arrival identifies the row.
 */
public class ClientMessage extends ObjectRowList<Integer>
{
    private static final long serialVersionUID = 1L;
    private String sender;
    private String message;
    private Date date;

    public ClientMessage(String sender, String message, int index)
    {
        super(Integer.valueOf(index));
        this.sender = sender;
        this.message = message;
        this.date = new Date();
    }

    public Date getDate()
    {
        return date;
    }

    public String getSender()
    {
        return sender;
    }

    public String getMessage()
    {
        return message;
    }
}
