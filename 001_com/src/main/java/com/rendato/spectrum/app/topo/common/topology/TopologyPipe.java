package com.rendato.spectrum.app.topo.common.topology;

/**
 * The TopologyPipe interface provides abstraction of the user-accessible
 * members of all pipe objects.
 *
 */

public interface TopologyPipe
{
	/**
	 * Attribute IDs of pipe values.
	 */
	public static final int PIPE_CONDITION             = 0x04820006;
  	public static final int PIPE_LINK_PAIRS            = 0x0482001E;
  	public static final int PIPE_STATE  			    = 0x04820109;
  	public static final int TOPO_LABEL                 = 0x0482010A;
   

    public int getSourceIndex();
    public int getDestinationIndex();
    public void setSourceIndex(int index);
    public void setDestinationIndex(int index);

    /**
     * Keyed by attribute ids such as the constants above, with untyped Object values.
     */
    public Object getValueByAttrID(int attrID);
    public void setValueByAttrID(int attrID, Object value);
}
