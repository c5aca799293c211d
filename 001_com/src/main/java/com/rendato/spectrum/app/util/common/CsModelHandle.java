/*
 * Packs a model's domain, type and ID into one long and reads them back with masks: the top 12
 * bits hold the domain, the next 6 the type, and the low 46 the ID. Handles convert to and from
 * text, as a hex string or as a prefix joined to it by "@", and compare, hash and test equality on
 * the raw long alone.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.context.ContextException;

import java.io.Serializable;

/**
  Model handle: domain, model type and model ID bits packed into a long.
 */
public class CsModelHandle implements Serializable, Comparable<CsModelHandle> {
    static final long serialVersionUID  = 9123057250188069292L;

  public static final String SEPERATOR = "@";

    // Bit layout of a model handle
    public static final int CS_MTYPE_BITS   = 6;
    public static final int CS_MODEL_BITS   = 46;
    
    public static final long CS_HANDLE_MASK     = -1L;
    public static final long CS_LSCPE_MASK      = (CS_HANDLE_MASK << (CS_MODEL_BITS + CS_MTYPE_BITS));
    public static final long CS_MTYPE_SHIFT     = 20L;
    public static final long CS_MTYPE_MASK      = 0x000FC00000000000L;
    public static final long CS_MODEL_MASK      = 0x00003FFFFFFFFFFFL;
  
    public static final long CS_NULL_MODEL_HANDLE   = 0L;
    public static final CsModelHandle NULL_MODEL_HANDLE   = new CsModelHandle(CS_NULL_MODEL_HANDLE);
       
    public static final long  CS_WILD_MODEL_HANDLE  = 1L;
    
    // Lock handles count down from CS_MODEL_MASK by ordinal
    public enum EDITOR_LOCKS { DFLT_PROP_EDITOR, SERVICE_MODELER, SD_POLICY_EDITOR, EVENT_MGMT_EDITOR, UNKNOWN_LOCK;
       /**
        * Inverts getLockHandle using only the low 46 bits, so 0x3FFFFFFFFFFE maps to
        * SERVICE_MODELER; an index past the last constant throws, and the catch maps that to
        * UNKNOWN_LOCK.
        */
       public static EDITOR_LOCKS fromHandle(long lockHandle) {
          try { return values()[(int)(CS_MODEL_MASK - (lockHandle & CS_MODEL_MASK))]; }
          catch (Exception e) { return UNKNOWN_LOCK; }
       }
       /**
        * The largest ID value minus the ordinal, so DFLT_PROP_EDITOR gets 0x3FFFFFFFFFFF and the
        * next constant 0x3FFFFFFFFFFE.
        */
       public long getLockHandle() { return CS_MODEL_MASK - ordinal(); }
    }    
            
    public static final long  PSEUDO_MODEL_DEF_POLICY   = EDITOR_LOCKS.DFLT_PROP_EDITOR.getLockHandle();
    public static final long  PSEUDO_MODEL_MODELER  = EDITOR_LOCKS.SERVICE_MODELER.getLockHandle();
    public static final long  PSEUDO_MODEL_SD_EDITOR = EDITOR_LOCKS.SD_POLICY_EDITOR.getLockHandle();
    public static final long  PSEUDO_MODEL_EVENT_MANAGEMENT  =  EDITOR_LOCKS.EVENT_MGMT_EDITOR.getLockHandle();
 

    public static final CsModelHandle WILD_MODEL_HANDLE   = new CsModelHandle(CS_WILD_MODEL_HANDLE);
    
    protected long handle;
    
    public CsModelHandle( ) { }
    public CsModelHandle(long modelHandle) { handle = modelHandle; }
    public CsModelHandle(long mdlDomID, long mdlID) { 
       // The domain must already sit in the top 12 bits, since its lower bits are masked off; type
       // bits start at zero. Domain 0x1000000000000000 with ID 5 gives 0x1000000000000005.
       handle = (CS_LSCPE_MASK & mdlDomID) | (CS_MODEL_MASK & mdlID);
    }
    public CsModelHandle(CsModelHandle mh) {
       handle = mh.handle;
    }
    
    public int compareTo(CsModelHandle other) { 
       // Signed comparison, so handles with the top domain bit set sort before those without it.
       return Long.compare(handle, other.handle);
    }

    public long getModelHandle() { return handle; }
    public long getModelDomainID() { return (handle & CS_LSCPE_MASK); }
    public long getModelID() { return (handle & CS_MODEL_MASK); }
    
    public static long getModelID(long modelHandle) { return (modelHandle & CS_MODEL_MASK); }
    public int getMTypeID() { return (int) ((handle & CS_MTYPE_MASK) >> CS_MTYPE_SHIFT); }  
    /**
     * The argument is shifted left 20 before masking, so only its bits 26 to 31 reach the type
     * field; the value is ORed in, so type bits set earlier are never cleared.
     */
    public void setMTypeID(int mtypeID) { handle |= (CS_MTYPE_MASK & ((long) mtypeID << CS_MTYPE_SHIFT)); }  
    

    public  boolean isNull() { return (handle == CS_NULL_MODEL_HANDLE); }

    public String toString() { return ("0x"+Long.toHexString(handle)); }
    
    public String toURLString() { return toString(); }
    
    public static CsModelHandle fromURLString(String url_string) { 
      return new CsModelHandle(Long.decode(url_string)); 
    }
    public static String toContextName(String prefix, CsModelHandle mh) {
      return prefix + SEPERATOR + mh; 
    }
    public static CsModelHandle fromContextName(String id) throws ContextException {
        CsModelHandle retMH = null;
        int sep_index = id.indexOf(SEPERATOR);
        // Rejects text with no "@" or ending in "@"; only the part up to a second "@" is parsed,
        // so "m@0x5@x" yields 0x5.
        if (sep_index < 0 || sep_index >= id.length() - 1){
            throw new ContextException("Invalid model handle suffix tag", id, null, CsModelHandle.class.getName());
        }
        String str = null;
        int next_index = id.indexOf(SEPERATOR, sep_index + 1);
        if (next_index >= 0) {
            str = id.substring(sep_index + 1, next_index);
        } else {
            str = id.substring(sep_index + 1);
        }
        try {
            // Long.decode accepts decimal, "0x" or "#" hex, and leading-zero octal; the
            // zero-handle exception below is caught by the catch and rethrown with it as the
            // cause.
            long mh = Long.decode(str);
            if (mh == CS_NULL_MODEL_HANDLE){
                throw new ContextException("Invalid model handle suffix tag", id, null, CsModelHandle.class.getName());
            }
            retMH = new CsModelHandle(mh);
        } catch (Throwable e) {
            throw new ContextException("Invalid model handle suffix tag", id, null, CsModelHandle.class.getName(), e);
        }
        return retMH;
    }
    

    /**
     * Keeps only the low 32 bits, which stays consistent with equals since equal handles hash
     * alike.
     */
    public int hashCode() { return (int) handle; } 
    public boolean equals(Object obj) {
       return ((obj instanceof CsModelHandle) && equals((CsModelHandle) obj));
    }
    public boolean equals(CsModelHandle other) {
       boolean isTheSame = false;
       if ((other != null) && (this.handle == other.handle))
          isTheSame = true;
       return isTheSame;
    }
}
