/*
 * Base class holding four independent state flags (new, modified, deleted, template) plus a
 * template ID, all transient, so default serialization of a Serializable subclass skips them. The
 * constructor clears every flag; resetStateFlags(false) clears the first three but keeps the
 * template flag, and it never touches the template ID. hasFlags is true if any flag is set, and
 * getDump renders them as four characters, so new plus deleted gives N.D.
 */
package com.ca.sam.common;

/**
	A base class for objects carrying new, modified, deleted and template state flags.
*/
public class PersistableData
{
	transient boolean m_bNewData;
	transient boolean m_bModData;
	transient boolean m_bDelData;
	transient boolean m_bTplData;
	transient long m_lTemplateID = 0;

	public PersistableData()
	{
		resetStateFlags(true);
	}

	public void resetStateFlags(boolean bIncludeTemplate)
	{
		m_bNewData = false;
		m_bModData = false;
		m_bDelData = false;
		if ( bIncludeTemplate ) m_bTplData = false;
	}
	
	public boolean hasFlags()
	{
		return m_bDelData || m_bModData || m_bNewData || m_bTplData;
	}

	public boolean isNewData()
	{
		return m_bNewData;
	}
	
	public void setNewData( boolean bNew )
	{
		m_bNewData = bNew;
	}
	
	public boolean isModifiedData()
	{
		return m_bModData;
	}
	
	public void setModifiedData( boolean bModified )
	{
		m_bModData = bModified;
	}
	
	public boolean isDeletedData()
	{
		return m_bDelData;
	}
	
	public void setDeletedData( boolean bDeleted )
	{
		m_bDelData = bDeleted;
	}
	
	public boolean isTemplateData()
	{
		return m_bTplData;
	}
	
	public void setTemplateData( boolean isTemplate )
	{
		m_bTplData = isTemplate;
	}

 	public long getTemplateID() {
 	    return m_lTemplateID;
	}
  
	public void setTemplateID( long templateID ) {
		m_lTemplateID = templateID;
	}
  
	public String getDump()
	{
		String strDump = "";
		
		strDump += (isNewData()? "N" : ".");
		strDump += (isModifiedData()? "M" : ".");
		strDump += (isDeletedData()? "D" : ".");
		strDump += (isTemplateData()? "T" : ".");
		
		return strDump;
	}
}
