package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * Carries a set of messages, each with its sender, to the client.
 */
public class ClientMessageUpdate extends ClientDataUpdate {
    private static final long serialVersionUID = 1L;
    
    public static final String DATA_MODEL_NAME = "com.rendato.ClientMessageDataModel";


    /** message array */
    private Message[] messages;
	
	
	public static class Message implements Serializable {
        private static final long serialVersionUID = 1L;
		public String message;
		public String sender;
		
        @Override
		public String toString() {
            return "SENDER: " + sender + ", MSG: " + message;
		}
	}
	

	/** constructor */
	public ClientMessageUpdate(Message[] messages) {
      super(DATA_MODEL_NAME);
        this.messages = messages;
	}
	

    /** (private) copy constructor */
    private ClientMessageUpdate(ClientMessageUpdate other) {
        super(other);
        this.messages = other.messages;
    }

    /**
     * create a copy of this update; the message array is shared
     * 
     * @return a copy of this object
     */
    @Override
    public Object clone() {
        return new ClientMessageUpdate(this);
      }

    public Message[] getMessages() {
        return messages;
    }

    /**
     * Remove the messages held by this object.
     */
    public void clear() {
      this.messages = null;
    }

    /**
     * Returns true if this object holds no messages.
     */
    public boolean empty() {
      return (this.messages == null) || (this.messages.length == 0);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Client Message Update:\n");
        for (int i = 0; this.messages != null && i < this.messages.length; i++) {
            buf.append(this.messages[i] + "\n");
        }
        return buf.toString();
    }

}
