package com.ca.sam.client.topology.model;

/**
 * Keeps individual update data (old/new values).
 * 
 */
public class AttributeUpdate
{
	Object		m_objectID;
	Object		m_oldValue;
	Object		m_newValue;

	/**
	 * Only the new value is expected to be non-null; AttributeUpdateList never stores an update
	 * with a null new value.
	 */
	public AttributeUpdate(Object objHandle, Object oldValue, Object newValue)
	{
		m_objectID = objHandle;
		m_oldValue = oldValue;
		m_newValue = newValue;
	}

	public Object getObjectID()
	{
		return m_objectID;
	}

	/**
	 * @return the old value, may be null.
	 */
	public Object getOldValue()
	{
		return m_oldValue;
	}

	/**
	 * @return the new value.
	 */
	public Object getNewValue()
	{
		return m_newValue;
	}
}
