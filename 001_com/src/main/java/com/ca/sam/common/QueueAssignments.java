/*
 * Serializable value pairing a queue ID with a timestamp. Equality and hashing use the queue ID
 * alone, so two assignments to the same queue with different timestamps are equal and collapse to
 * one entry in a hash set.
 */
package com.ca.sam.common;

import java.io.Serializable;
import java.util.Date;

/**
A queue assignment, identified by its queue ID, with a timestamp.
*/
public class QueueAssignments implements Serializable 
{
	static final long serialVersionUID = 1L;

	private long queueID;
	private Date timeStamp;

	public QueueAssignments() {
	}
	
	public QueueAssignments(long queueID, Date timeStamp) {
		this.queueID = queueID;
		this.timeStamp = timeStamp;
	}

	public long getQueueID() {
		return queueID;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (o instanceof QueueAssignments) {
			QueueAssignments other = (QueueAssignments) o;
			return (this.queueID == other.queueID);
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Folds the 64-bit ID into an int the same way Long.hashCode does, keeping it consistent
		// with equals.
		return (int)(this.queueID ^ (this.queueID >>> 32));
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "QueueID: 0x" + Long.toHexString(queueID) + ", timeStamp: " + timeStamp;
	}

}
