package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 
 * Class to define Model Relationships
 */
public class Association implements Serializable, Cloneable {
	private static final long serialVersionUID = 2500L;

	/**
	 * The following fields define relation type and relation ID:
	 */
	public static final int REL_TYPE_BITS = 6; 
	/**
	 * The top 6 bits hold the relation type and the low 26 bits the relation ID. REL_TYPE_MASK is
	 * 0xFC000000 and REL_ID_MASK is 0x03FFFFFF.
	 */
	public static final int REL_ID_BITS = 32 - REL_TYPE_BITS; 
	public static final int REL_TYPE_MASK = 0xFFFFFFFF << REL_ID_BITS; 
	public static final int REL_ID_MASK = 0xFFFFFFFF >>> REL_TYPE_BITS; 

	// Note: Need to fit in 6 bits...
	public static enum REL_TYPE {
	  /**
	   * The ordinal is stored in the type bits, so constants must keep their order and number at
	   * most 64.
	   */
	  CI_CI,
	  SVC_ESC,
	  SVC_SCH,
	  SLO_SCH,
	  SVC_SLO,
	  ESC_SCH,
	  CUS_REL;
	  
	  public static int getID(REL_TYPE relType) {
		  // For example, SVC_ESC (ordinal 1) gives 1 << 26 = 0x04000000, and CI_CI always gives 0.
		  return relType.ordinal() << REL_ID_BITS;
	  }
	  
	  // Caller needs to pass in valid relationID...
	  public static REL_TYPE fromRelationID(int relationID) throws Exception {
		  // A type with no matching constant throws ArrayIndexOutOfBoundsException, which
		  // nameFromRelationID turns into "Unknown:<id>".
		  int iType = (relationID & REL_TYPE_MASK) >> REL_ID_BITS;
		  
		  return REL_TYPE.values()[iType];
	  }
	  
      public static String nameFromRelationID(int relationID) {
          try {
              return fromRelationID(relationID).name();
          } catch (Exception ex) {
              return "Unknown:"+relationID;
          }
      }
	}
	
	/** The predefined relation IDs */

	// CI to CI
	public static final int CI_CI_REL_ID = REL_TYPE.getID(REL_TYPE.CI_CI);
	// Service to escalation policy
	public final static int SERVICE_ESC_POLICY_REL_ID = REL_TYPE.getID(REL_TYPE.SVC_ESC);
	// Service to schedule
	public final static int SCHEDULE_REL_ID = REL_TYPE.getID(REL_TYPE.SVC_SCH);
	// SLO to schedule
	public final static int SLO_SCHEDULE_REL_ID = REL_TYPE.getID(REL_TYPE.SLO_SCH);
	// Service to SLO
	public final static int CI_SLO_REL_ID = REL_TYPE.getID(REL_TYPE.SVC_SLO);
	// Escalation policy to schedule
	public final static int ESC_SCHEDULE_REL_ID = REL_TYPE.getID(REL_TYPE.ESC_SCH);
	// Customer relation
	public final static int CUSTOMER_REL_ID = REL_TYPE.getID(REL_TYPE.CUS_REL);

	/**
	 * Association types:
	 */
	
	public static final int TYPE_NONE          = 0;
	public static final int TYPE_REQUIRES      = 1;
	public static final int TYPE_PREDECESSOR_OF= 2;
	public static final int TYPE_BOUND         = 3;
	public static final int TYPE_DEPENDS_ON    = 4;
	public static final int TYPE_CONTAINS      = 5;
	public static final int TYPE_AGGREGATES    = 6;

	/**
	 * Must equal the number of TYPE_ constants (0 to 6); CI_REL_ID lists the same seven names in
	 * the same order.
	 */
	public static final int TYPE_NUM_OF_TYPES  = 7;

	/**
	 * Options for updating the properties of an existing association.
	 */
	// Updates the impact properties of the association
	public static final int UPDATE_IMPACT = 0;
	// Updates the "root-cause" flag of the association
	public static final int UPDATE_ROOTCAUSE = 1;

	/**
	 * "magic" relation IDs and values:
	 */
	public static final int    ALL_CI_RELATIONS      = 0xFFFFFFFF >>> 6;
	
	/** Member fields -- regular (persistent - created in constructor)..: */
	private int             relationID;
	
	// Model handles are serialized by hand in writeObject/readObject
	private transient CsModelHandle   leftMH;
	/**
	 * Both handles must be set before hashCode, equals or serialization, since those dereference
	 * them without a null check.
	 */
	private transient CsModelHandle   rightMH;

    /**
     * Negative means not set; merge(Association) ignores negative values from the other side.
     */
    private long   serviceCIID = -1;
    
	private long   policyID = -1; // -1 not set
	private int    impact   = -1; // -1 not set
	
	private int    significance = -1; // -1 not set
    
	private int    relevance = -1;   // -1 not set
	private boolean rootCause = false;	
	
	private boolean doNotUpdate = false; // Do not use this association in the update propagation
	
	// Serialized by name in writeObject/readObject
	private transient AdminStatusType adminStatus;
	
	private boolean modelerAssociation = false;
	
	/**
	 * Stays -1 unless the constructor finds a default USM relation type or a setter or merge sets
	 * one.
	 */
	private int     usmRelatTypeID = -1;
	
	private String  usmNotebookID;
	
	private String  usmSheetID;
	
	public Association() {
		// Leaves both handles null, so they must be set before the instance is hashed, compared or
		// serialized.
		this(TYPE_NONE,null,null);
	}
	
	public Association(int relID,CsModelHandle left,CsModelHandle right) {
		relationID = relID;
		leftMH     = left; 		
		rightMH    = right;
		
		// Only CI-to-CI relations (type bits zero) get a default USM type. It also stays -1 when
		// there is no default repository or no mapping for relID.
		if(0==(relationID & REL_TYPE_MASK)) {
			// Set the default value for usmRelatTypeID from the corresponding propagation relation type:
			TypeRepository  typeRepo = TypeRepository.Context.getDefaultRepository();

			if(typeRepo!=null) {
				USMRelationshipType  relType = typeRepo.getDefaultRelForPropagType(relID);
				
				// Use the relation type mapped to relation 'relID' as default:
				if(null!=relType){				
					usmRelatTypeID = relType.getId();
				}			
			}
		}		
	}
	
	/**
	 * Updates the current association with the given association
	 * according to the given update type (see 'Options for updating the properties of an existing
	 * association').
	 * That is, updates only the specified set of properties per 'updateType'.
	 * 
	 * @param other assoc to merge
	 * @param updateType update type
	 * 
	 * @return true, if at least one property of the association changed
	 */
	public boolean merge(Association other,int updateType) {
		// An unknown update type changes nothing and returns false. Unlike merge(Association), a
		// -1 (not set) impact or relevance from the other side is copied here.
		boolean bChanged = false;
		
		switch(updateType) {
		case UPDATE_IMPACT:
			if(impact!=other.impact) {
				impact        = other.impact;
				bChanged = true;
			}

			if(relevance!=other.relevance) {
				relevance        = other.relevance;
				bChanged = true;
			}
			break;

		case UPDATE_ROOTCAUSE:
			if(rootCause!=other.rootCause) {
				rootCause = other.rootCause;
				bChanged = true;
			}
			break;			
		}
		
		//
		// Other properties (e.g. serviceCIID, adminStatus, doNotUpdate) are not updated here.
		//
		return(bChanged);
	}
	
	/**
	 * Updates current association from other association (properties that have a positive/valid value).
	 * The relationID, left and right MHs don't get updated.
	 * 
	 * See merge(Association,int updateType).
	 * 
	 * @param other assoc to merge
	 * 
	 * @return true, if at least one property of the association changed
	 * 
	 */
	public boolean merge(Association other) {
		boolean bChanged = false;
		
		// Reports a change whenever the other side has a service CI ID, even if it equals the
		// current one.
		if(other.serviceCIID>=0) {
			serviceCIID        = other.serviceCIID;
			bChanged = true;
		}
		if(other.policyID>=0 && other.policyID!=policyID ) {
			policyID        = other.policyID;
			bChanged = true;
		}
		if(other.impact>=0 && other.impact!=impact) {
			impact        = other.impact;
			bChanged = true;
		}
		if(other.relevance>=0 && other.relevance!=relevance) {
			relevance        = other.relevance;
			bChanged = true;
		}
		if(other.significance>=0 && other.significance!=significance) {
			significance        = other.significance;
			bChanged = true;
		}
				
		// Booleans are always taken from the other association. Null strings and a null admin
		// status never overwrite an existing value.
		if(modelerAssociation!=other.modelerAssociation){
			modelerAssociation = other.modelerAssociation;
			bChanged = true;
		}

		if(rootCause!=other.rootCause) {
			rootCause = other.rootCause;
			bChanged = true;
		}

		if(doNotUpdate!=other.doNotUpdate) {
			doNotUpdate = other.doNotUpdate;
			bChanged = true;
		}
		
		if(other.adminStatus!=null && (null==adminStatus || adminStatus!=other.adminStatus)) {
			adminStatus = other.adminStatus;
			bChanged = true;
		}

		// Copied only when the other side's value is set.
		if(other.usmRelatTypeID>=0 && usmRelatTypeID!=other.usmRelatTypeID){
			usmRelatTypeID = other.usmRelatTypeID;
			bChanged = true;
		}
		
		if(other.usmNotebookID !=null && (null==usmNotebookID || false==usmNotebookID.equals(other.usmNotebookID))){
			usmNotebookID = other.usmNotebookID;
			bChanged = true;
		}

		if(other.usmSheetID !=null && (null==usmSheetID || false==usmSheetID.equals(other.usmSheetID))){
			usmSheetID = other.usmSheetID;
			bChanged = true;
		}
		
		return(bChanged);
	}	
	   
	/**
  	 * Accessor methods:
  	 */
    public int             getRelationID(){return(relationID); }
    public void            setRelationID( int relID){ this.relationID = relID; }
    
    public CsModelHandle   getLeftMH(){ return(leftMH); }
    public void            setLeftMH( CsModelHandle mh){ leftMH = mh; }
    
    public CsModelHandle   getRightMH(){ return(rightMH); }
    public void            setRightMH( CsModelHandle mh){ rightMH = mh; }
    
    public long            getServiceCIID(){ return(serviceCIID); }
    public void            setServiceCIID( long id){ serviceCIID = id; }
    
    public long            getPolicyID(){ return(policyID); }
    public void            setPolicyID( long id){ policyID = id; }
    
    public int             getImpact(){ return(impact); }
    public void            setImpact( int type){ impact = type; }
    
    public int             getRelevance() { return(relevance); }
    public void            setRelevance( int v){ relevance = v; }
    
    public AdminStatusType getAdminStatus(){ return(adminStatus); }
    public void            setAdminStatus( AdminStatusType type){ adminStatus = type; }
    
    public void            setSignificance(int newSignificance){ significance = newSignificance; }
    public int             getSignificance(){ return(significance); }
    
    public void            setRootCause( boolean flag){ rootCause = flag; }
    public boolean         getRootCause(){ return(rootCause); }
    
    public void            setDoNotUpdate( boolean flag){ doNotUpdate = flag; }
    public boolean         getDoNotUpdate(){ return(doNotUpdate); }
    
    public void            setModelerAssociation( boolean flag){ modelerAssociation = flag; }
    public boolean         getModelerAssociation(){ return(modelerAssociation); }
    
    public void            setUsmRelatID(int newUsmAssocMapping){ usmRelatTypeID = newUsmAssocMapping; }
    public int             getUsmRelatID(){ return(usmRelatTypeID); }
    
    public void            setUsmNotebookID(String newusmNotebookID){ usmNotebookID = newusmNotebookID; }
    public String          getUsmNotebookID(){ return(usmNotebookID); }

    public void            setUsmSheetID(String newusmSheetID){ usmSheetID = newusmSheetID; }
    public String          getUsmSheetID(){ return(usmSheetID); }

    /**
     * Compute a hashcode
     */
    public int hashCode() {
    	// Uses the same fields as equals(); only the low 32 bits of serviceCIID contribute.
    	return(relationID ^ (int)serviceCIID ^ rightMH.hashCode() ^ leftMH.hashCode());
    }
    
    /**
     * Check for equality ignoring properties similar to 'merge(Association)'.
     */
    public boolean equals(final Object obj) {
    	return(obj instanceof Association && equals((Association)obj));
    }

    /**
     * Check for equality ignoring properties similar to 'merge(Association)'.
     */
    public boolean equals(final Association other) {
    	// Ignores impact, policy, status and the other properties, so equal associations can still
    	// differ in those; see equalsExact.
    	return (relationID==other.relationID && serviceCIID==other.serviceCIID
    			&& getLeftMH().equals(other.getLeftMH()) && getRightMH().equals(other.getRightMH()));
    }
    
    /**
     * Check for equality including the additional properties.
     */
    public boolean equalsExact(Association t) {
        // modelerAssociation and the USM fields are not compared.
        return equals(t) && getAdminStatus() == t.getAdminStatus() &&
                             getDoNotUpdate() == t.getDoNotUpdate() &&
                             getImpact() == t.getImpact() &&
                             getPolicyID() == t.getPolicyID() &&
                             getRelevance() == t.getRelevance() &&
                             getRootCause() == t.getRootCause() &&
                             getSignificance() == t.getSignificance();
    }

    /**
     * Compute a string
     */
    public String toString() { return(toString("")); }
    
    
    private void writeEnum(Enum<?> e, ObjectOutputStream out ) throws IOException {
    	// A null enum is written as an empty string, which readEnum reads back as null.
    	out.writeUTF( e != null ? e.name() : "" );  	
    }
    
    private void writeObject( ObjectOutputStream out ) throws IOException {
    	// Handles and admin status follow the default fields; readObject must read them in exactly
    	// this order.
    	out.defaultWriteObject();
    	
    	// Only the long handle value is written; readObject builds new CsModelHandle objects from
    	// it.
    	out.writeLong( leftMH.getModelHandle() );
    	out.writeLong( rightMH.getModelHandle() );
    	
    	writeEnum(adminStatus, out);
    }

  private static <T extends Enum<T>> T readEnum(Class<T> clazz, ObjectInputStream in) throws IOException {
    T e = null;
    
    String s = in.readUTF();
    if (s.length() > 0) {
      // Stored by name, so reordering AdminStatusType does not affect serialized data. A renamed
      // or removed constant makes valueOf throw IllegalArgumentException.
      e = Enum.valueOf(clazz, s);
    }
    
    return (e);
  }
    
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
    	
    	// Must match the write order in writeObject: left handle, right handle, then admin status.
    	leftMH = new CsModelHandle( in.readLong() );
    	rightMH = new CsModelHandle( in.readLong() );
    	
    	adminStatus = readEnum(AdminStatusType.class, in);
    }
    
    public Object clone() {
    	Object clone = null;
    	try {
			// Shallow copy: the clone shares the model handles, admin status and ID strings. The
			// catch cannot fire because this class implements Cloneable.
			clone = super.clone();
		} catch( CloneNotSupportedException e ) {}
    	
    	return clone;
    }
    
	/**
	 * Positions match TYPE_NONE through TYPE_AGGREGATES, so the ID of a CI-to-CI relation indexes
	 * this array directly.
	 */
	enum CI_REL_ID { NONE,REQU,PRED, BOUN,DEPE,CONT,AGGR;

	 public static String nameFromID(int ciRelID) {
	       try {
	           REL_TYPE relType = REL_TYPE.fromRelationID(ciRelID);
	           
	           if(REL_TYPE.CI_CI!=relType) {
	               // For other relation types, only the low 26 ID bits are shown, in decimal.
	               return(String.valueOf(ciRelID & Association.REL_ID_MASK)); // Unknown (new?) non CI-to-CI relation...                   
	           }
	           // Checked before the array lookup because this value lies far past the array's end.
	           if(Association.ALL_CI_RELATIONS==ciRelID)
                   return("ALL");
	           // Valid because CI-to-CI IDs have zero type bits. IDs of 7 and above throw and
	           // yield "Unknown:<id>".
	           CI_REL_ID rel = CI_REL_ID.values()[ciRelID];
	           return rel.name();
	           
	        } catch (Exception ex) {
	              return "Unknown:"+ciRelID;
	        }
	 }
	}
	
	public static String relationIdAsString(int relationID) {
	    // For example, 4 gives "CI_CI:DEPE" and 0x04000005 gives "SVC_ESC:5".
	    return REL_TYPE.nameFromRelationID(relationID)+":"+CI_REL_ID.nameFromID(relationID);
	}
	
	public String idAsString(final String indent) {
		final String NOT_SET = "not-set";
		StringBuffer sb = new StringBuffer( indent );
		sb.append("Association "
				+"0x").append( Long.toHexString(relationID)
                   +" ("+relationIdAsString(relationID)+")" )
				.append(", leftMH = ").append( leftMH )
				.append(", rightMH = ").append( rightMH )
				.append(", serviceCIID=").append( (serviceCIID < 0 ? "not-set" : "0x" + Long.toHexString(serviceCIID)) );
		return( sb.toString() );
	}
	
	public String toString( final String indent ) {
		final String NOT_SET = "not-set";
		StringBuffer sb = new StringBuffer( indent );
		// The identity hash tells apart instances that equals() treats as the same.
		sb.append("Association@0x"+Integer.toHexString(System.identityHashCode(this)))
		.append(", 0x").append( Long.toHexString(relationID)
		           +" ("+relationIdAsString(relationID)+")" )
		.append(", leftMH = ").append( leftMH )
		.append(", rightMH = ").append( rightMH )		
		.append(", serviceCIID=").append( (serviceCIID < 0 ? "not-set" : "0x" + Long.toHexString(serviceCIID)) )		
		.append(", policyID=").append( (policyID < 0 ? "not-set" : Long.toString(policyID)) )		
		.append(", impact=").append( (impact < 0 ? "not-set" : Integer.toString(impact)) )
		.append(", significance=").append( (significance < 0 ? "not-set" : Integer.toString(significance)) )
		.append(", relevance=").append( (relevance < 0 ? "not-set" : Integer.toString(relevance)) )		
		.append(", rootCause=").append( String.valueOf(rootCause) )
		.append(", doNotUpdate=").append( String.valueOf(doNotUpdate) )		
		.append(", modelerAssociation=").append( String.valueOf(modelerAssociation) )		
		.append(", adminStatus=").append( (adminStatus == null ? "not-set" : adminStatus.name()) )		
		.append(", usmRelatTypeID=").append( (usmRelatTypeID < 0 ? "not-set" : String.valueOf(usmRelatTypeID)) )
		.append(", usmNotebookID=").append( (usmNotebookID == null ? "not-set" : usmNotebookID) )
		.append(", usmSheetID=").append( (usmSheetID== null ? "not-set" : usmSheetID) );
		return( sb.toString() );
	}
}
