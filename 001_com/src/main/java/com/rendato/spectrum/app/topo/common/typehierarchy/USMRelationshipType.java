package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.rendato.util.ObjectRowList;

/**
 * <p>USMRelationshipType<p>
 * Describes a relationship type in the USM.
 */

public class USMRelationshipType extends ObjectRowList
{
	//---------------------
	// public constants
	//---------------------
    
    // the maximum SSA association type ID;
    // types with a higher ID use the root-based i18n key
    public static final int MAX_SSA_ASSOC_TYPE_ID = 99;
    
	// private serial id
	private static final long serialVersionUID = 2500L;

	private String name;
	private boolean isUsm;
	private int ssaAssoc;
	private long policyId;
	private String descr;

    private String i18nKeySSA;
    /**
     * Constructor with just the index.
     * @param typeID
     */
	public USMRelationshipType(int typeID)
	{
		setRowIdentifier (typeID);
		this.name = "";
		this.isUsm = false;
		// -1 marks that no SSA association or policy has been assigned yet.
		this.ssaAssoc = -1;
		this.policyId = -1;
		this.descr = "";
	}

	/**
	 * Constructor with just all the data fields as parameters.
    * @param id
    * @param name
    * @param usm
    * @param ssa
    * @param policy
    * @param descr
    */
	public USMRelationshipType(int id, String name, int usm, int ssa, long policy, String descr)
	{
		setRowIdentifier(id);
		this.name = name;
		// Only the value 1 marks a USM relationship; every other value, including 0 and 2, means
		// SSA.
		this.isUsm = (1 == usm);
		this.ssaAssoc = ssa;
		this.policyId = policy;
		this.descr = descr;
	}


	/**
	 * Get the relationship type id (alias for {@link ObjectRowList#getRowIdentifier()}.
	 *
	 * @return relationship type id
	 */
	public int getId() { return (Integer) getRowIdentifier(); }

	/**
	 * Get the relationship type descriptor name.
	 *
	 * @return the relationship type name
	 */
	public String getName() { return name; }

	/**
	 * Set the relationship type descriptor name.
	 *
	 * @param name
	 */
	public void setName(String name) { this.name = name; }

	/**
	 * Is this relationship a USM-type relationship.
	 *
	 * @return is USM-type relationship flag
	 */
	public boolean isUsm() { return isUsm; }

	/**
	 * A {@code Boolean} representing the USM origin state.
	 *
	 * @param  isUsm    {@code True} indicates this is a USM origin relationship, {@code False} indicates SSA
	 */
	public void setUsm(boolean isUsm) { this.isUsm = isUsm; }

	/**
	 * Get the SSA association relationship type ID.
	 *
	 * @return int ssaAssoc
	 */
	public int getSsaAssoc() { return ssaAssoc; }

	/**
	 * Set the SSA association relationship type ID.
	 *
	 * @param ssaAssoc
	 */
	public void setSsaAssoc(int ssaAssoc) { this.ssaAssoc = ssaAssoc; }

	/**
	 * Get the policy ID.
	 *
	 * @return long policyId
	 */
	public long getPolicyId() { return policyId; }

	/**
	 * Set the policy ID.
	 *
	 * @param policyId
	 */
	public void setPolicyId(long policyId) { this.policyId = policyId; }

	/**
	 * Get the relationship type description.
	 *
	 * @return String descr
	 */
	public String getDescr() { return descr; }

	/**
	 * Set the relationship type description.
	 *
	 * @param descr
	 */
	public void setDescr(String descr) { this.descr = descr; }

    /**
     * Get the I18N key for the SSA type
     * @return String key
     */
    public String getI18nKeySSA()
    {
        // IDs up to MAX_SSA_ASSOC_TYPE_ID build the key from the ID, so ID 12 gives "usm.R.12".
        // Higher IDs return the key stored by setI18nKeySSARoot, which stays null until that
        // method is called.
        return ( getId() > MAX_SSA_ASSOC_TYPE_ID ? i18nKeySSA  : "usm.R." + String.valueOf(getId()) );
    }
    
    /**
     * Set the I18N key for the SSA type
     * @param strRoot I18N root string
     */
    public void setI18nKeySSARoot(String strRoot)
    {
        // The key copies the name as it is now. A later setName does not update it, so call this
        // only after the name is final.
        i18nKeySSA = strRoot + name;
    }

	/**
	 * Return a formated string representing the object.
	 * @param  bWithDetails    currently ignored
	 * @return a formated string representing the object.
	 */
	public String toString( boolean bWithDetails )
	{
	    StringBuilder buf = new StringBuilder();
        String        className = getClass().getSimpleName();   // resolve inner/anon class names
        String        strDescr = getDescr();

        // Long descriptions are cut for display: a 120-character description becomes its first 50
        // characters plus "... [120 chars]". The description must not be null here.
        if ( strDescr.length() > 50 )
        {
            strDescr = strDescr.substring( 0, 50) + "... [" + strDescr.length() + " chars]";
        }

        buf.append( className + " :: " + ( isUsm() ? "USM" : "SSA" ) +
                    " Type :: " + " Name=" + getName() +
                    ", ID=" + getRowIdentifier() +
                    ", isUsm=" + isUsm() +
                    ", ssaMap=" + getSsaAssoc() +
                    ", policy=" + getPolicyId() +
                    ", descr=" + strDescr +
                    ", i18nKey=" + getI18nKeySSA() +
                    "\n");

        return buf.toString();
	}


} // USMRelationshipType
