package com.rendato.spectrum.app.util.common;

/**
 * A ClientConfiguration bound to a single model handle or name ID,
 * whose data model name is the context name built from it.
 * 
 */
public class ClientMHConfig extends ClientConfiguration
{
    private static final long serialVersionUID = 1L;

    /**
     * Each constructor sets only one of mh and nameID; the other stays null.
     */
    private CsModelHandle mh;
    private String nameID = null;
    
    public ClientMHConfig(String dmName, CsModelHandle mh)
    {
        super(CsModelHandle.toContextName(dmName, mh));
        
        this.mh = mh;
    }
    
    public ClientMHConfig(String dmName, String nid)
    {
        super(NameIDUtil.toContextName(dmName, nid));
        
        this.nameID = nid;
    }
    
    public CsModelHandle getMH()
    {
        return mh;
    }
    
    public String getNameID() 
    {
        return nameID;
    }
}
