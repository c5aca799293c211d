package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.util.ArrayUtils;
import com.rendato.util.ObjectRowList;

/**
 * Represents a model
 *
 */
public class Model extends ObjectRowList implements AttributeObjectList {

    private static final long serialVersionUID = 1L;

    /** Error code: no error */
    public static final int NONE = 0;

    /** Error code: model does not exist */
    public static final int DOES_NOT_EXIST = 1;

    /** Error code: server not available */
    public static final int SERVER_NOT_AVAILABLE = 2;

    /** Error code: model does not exist on secondary */
    public static final int DOES_NOT_EXIST_ON_SECONDARY = 3;

    /** Error code: model is being destroyed */
    public static final int DESTROYING = 4;

    /** AttributeColumnMap which defines this model */
    protected AttributeColumnMap attrColumnMap = null;

    /* the transient field doesn't come across the wire */
    private transient Long modelID = null;

    /** Error code */
    protected int error;

    /**
     * Creates a model
     * @param modelHandle the model handle
     */
    public Model(long modelHandle) {
        this(modelHandle, null);
    }

    /**
     * Creates a model
     * @param modelHandle    the model handle
     * @param attrColMap    the column map
     */
    public Model(long modelHandle, AttributeColumnMap attrColMap) {
        this(new CsModelHandle(modelHandle), attrColMap);
    }

    /**
     * Creates a model
     * @param domainID     the domain ID to use
     * @param modelID   the model ID to use
     */
    public Model(long domainID, long modelID) {
        this(domainID, modelID, null);
    }

    /**
     * Creates a model
     * @param domainID     the domain ID to use
     * @param modelID   the model ID to use
     * @param attrColMap    the column map
      */
    public Model(long domainID, long modelID, AttributeColumnMap attrColMap) {
        this(new CsModelHandle(domainID, modelID), attrColMap);
    }

    /**
     * Construct a Model based on a CsModelHandle.
     *
     * @param mh the model handle which uniquely identifies this model
     */
    public Model(CsModelHandle mh) {
        this(mh, null);
    }

    /**
     * Construct a Model based on a CsModelHandle, but with
     * an AttributeColumnMap instance.
     *
     * @param mh            the model handle which uniquely identifies this model
     * @param attrColMap    the AttributeColuimnMap which defines this model
     */
    public Model(CsModelHandle mh, AttributeColumnMap attrColMap) {
        // The handle becomes the row identifier. getModelID, getDomainID and getMH cast it back to
        // CsModelHandle.
        super(mh);
        this.attrColumnMap = attrColMap;
    }

    /**
     * Returns the error code for this model
     * @return the error code
     */
    public int getError() {
        return this.error;
    }

    /**
     * Set the error code for this model
     * @param error the error to use
     */
    public void setError(int error) {
        this.error = error;
    }

    /**
     * Get the modelID which identifies this instance of the model.
     * @return the model ID
     */
    public long getModelID() {
    	return ((CsModelHandle)getRowIdentifier()).getModelID();
    }

    /**
     * Gets the domain ID which identifies this instance of the model.
     * @return the assigned domain ID
     */
    public long getDomainID() {
    	return ((CsModelHandle)getRowIdentifier()).getModelDomainID();
    }

    /**
     * Get the modelHandle which identifies this instance of the model.
     * @return the assigned model handle
     */
    public CsModelHandle getMH() {
    	return (CsModelHandle)getRowIdentifier();
    }

    /**
     * Set the attribute column map which defines this model's columns
     * @param attrColMap   the Attribute Column Map
     */
    public void setAttrColumnMap(AttributeColumnMap attrColMap) {
        this.attrColumnMap = attrColMap;
    }

    /**
     * Gets the attribute column map which defines this model's columns
     * @return the Attribute Column Map
     */
    public AttributeColumnMap getAttrColumnMap() {
        return attrColumnMap;
    }

    /*
     * This method gets the value for the given attrID
     */
    public Object getValueByAttrID(int attrID) {
        // Returns null when there is no column map. A column value takes precedence; the two IDs
        // below are only answered from the handle when no column holds a value.
        Object retObject = null;

        if (this.attrColumnMap != null) {
            int colIndex = this.attrColumnMap.getColumnIndex(attrID);

            // if we got a columnIxdex greater than -1
            if (colIndex != -1) {
                // get the valuet at that columnIndex
                retObject = this.getAt(colIndex);
            }
            if (retObject == null) {
                // model ID attribute
                if (attrID == AttributeID.MODEL_ID) {
                    // modelID is transient, so after deserialization it is null and gets rebuilt
                    // from the handle here.
                    if (modelID == null) modelID = new Long(this.getModelID());
                    retObject = modelID;
                // model handle attribute
                } else if (attrID == AttributeID.MODEL_OBJECT) {
                    retObject = this.getMH();
                }
            }
        }

        return retObject;
    } // getValueByAttrID

    /**
     * Sets the value for a given att_id
     * @param attrID the attribute id
     * @param value the value
     */
    public void setValueByAttrID(int attrID, Object value) {
        // The value is dropped without notice when there is no column map or the attribute has no
        // column.
        if (this.attrColumnMap != null) {
            // get the columnIndex for the given attrID
            int colIndex = this.attrColumnMap.getColumnIndex(attrID);

            // if we got a columnIxdex greater than -1
            if (colIndex >= 0) {
                //set the value at that columnIndex
                this.setAt(colIndex, value);
            }
        }
    }

    /**** INTERFACE AttributeObjectList ****/

    public boolean isEditable(int attrID) {
        // Reports every attribute as not editable.
        return false;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Convert the list to a string.  Uses the passed column map to tag
     * the fields.
     * @param columnMapper    the column map to use to tag the fields
     * @return    A string representation of this list
     */
	public String toString(Object columnMapper){
		// columnMapper must be an AttributeColumnMap, else a ClassCastException is thrown. It must
		// also be non-null, because its config is read.
		return toString((AttributeColumnMap)columnMapper, null);
	}

	/**
	 * Converts a model to string
	 * @param attrColumnMap		The column map to use when tagging the fields.
	 * @param sortedMap 		The column map that sets the order of the attributes;
	 *                          if null, attrColumnMap is used.
     * @return String the resultant string
	 */
    public String toString(AttributeColumnMap attrColumnMap, AttributeColumnMap sortedMap) {
        StringBuffer buf = new StringBuffer(500);

		buf.append("Model ");
        buf.append(rowIdentifier);

		// Code 0 prints nothing. Codes without a name here, such as DESTROYING, print as their
		// number.
		if (this.error != 0) {
			buf.append("   Error: ");
			buf.append(this.error == DOES_NOT_EXIST ? "DOES_NOT_EXIST"
						: this.error == SERVER_NOT_AVAILABLE ? "SERVER_NOT_AVAILABLE"
						: this.error == DOES_NOT_EXIST_ON_SECONDARY ? "DOES_NOT_EXIST_ON_SECONDARY"
						: this.error == NONE ? "NONE"
						: Integer.toString(this.error));
		}

		// sortedMap only sets the order. Each column is looked up again in attrColumnMap, so
		// attributes missing there are skipped and the value index comes from attrColumnMap.
		if (sortedMap == null)
			sortedMap = attrColumnMap;

		final AttributeConfig attrConfig = attrColumnMap.getAttrConfig();

		buf.append('\n');

		for (int i=0; i < sortedMap.size(); i++){
			AttributeColumn column = sortedMap.get(i);
			column = attrColumnMap.getByAttrID(column.getAttrID());

			if (column != null) {
				buf.append("    ");

				buf.append("Attribute: ");
				final int attrID = column.getAttrID();
				if (attrConfig != null) {
					String name = attrConfig.getAttributeName(attrID);
					buf.append(name == null ? "???" : name)
						.append(" (")
						.append(Attribute.toString(attrID))
						.append(')');
				} else
					buf.append(Attribute.toString(attrID));

				buf.append(" = ");
				Object v = getAt(column.getColumnIndex());
				// A null value is appended as "null".
				buf.append(v == null ? v : ArrayUtils.toString(v));
				buf.append('\n');
			}
		}
		
		return buf.toString();
	}
    
    /**
	 * Converts a model to Sting
	 */
    public String toString() {
		String retString;
		
		// Falls back to the row list's own form when no column map is set.
		if (attrColumnMap != null)
            retString = toString(attrColumnMap);
		else
            retString = super.toString();
		
        return retString;
	}
}
