package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

/**
 * A content panel that can be saved as an XML value object. Subclasses declare whether their
 * execution context is persisted too.
 */
public abstract class PersistableContentPanel
	extends ContentPanel
	implements XmlValueObject
{
	
	/**
	 * Serialization unique ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public PersistableContentPanel()
	{
		// The cast picks the WindowPanel overload for null instead of the copy constructor.
		this((WindowPanel) null);
	}

	/**
	 * Constructor.
	 */
	public PersistableContentPanel(WindowPanel windowPanel)
	{
		super(windowPanel);
	}
	
	/**
	 * Copy Constructor
	 */
	protected PersistableContentPanel(PersistableContentPanel from)
	{
		super(from);
	}
	
	/**
	 * A flag indicating whether or not this panel supports persistence
	 * of its associated execution context.
	 * @return <code>true</code> indicates the panel supports context persistence.
	 */
	public abstract boolean isContextPersistable();


}
