package com.ca.sam.common.catalyst;

import com.rendato.spectrum.app.util.attribute.Attribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class is an attribute (property) of a SheetData object as specified by the
 * AAA Catalyst Notebook definitions. A property has a name, ID, data type and value.
 * It also makes use of the co-located Attribute class to define the
 * property ID and value. This object works to encapsulate all of the metadata of the usm-model java code.
 *
 * @param <T> the type of the property value
 */
public class PropertyData<T> extends Attribute<T> {

    /** serialVersionUID. */
    private static final long serialVersionUID = 2500L;

    private static final NullObj s_nullObj = new NullObj();

    /**
     * ID of this property, specified by usm-model.
     */
    protected int propID;
    
    /** 
     * The name of the property.
     */
    protected String name;
    
    /**
     * The String value of the type of the property when assigned to the local model code.
     */
    protected String type;
    

    /**
     * Creates a property. A null value sets the type to "null".
     * 
     * @param propID
     * @param name
     * @param type
     * @param attrID
     * @param value
     */
    public PropertyData(final int propID, final String name, final String type, final int attrID, final T value) {
        super(attrID, value);
        this.propID = propID;
        this.name = name;
        this.type = null == value ? "null" : type;
    }

    /** Returns the propID. */
    public int getPropID() {
        return propID;
    }

    /**  Sets the propID to the specified value. */
    public void setPropID(final int propID) {
        this.propID = propID;
    }

    /** Returns the name. */
    public String getName() {
        return name;
    }

    /**  Sets the name to the specified value. */
    public void setName(final String name) {
        this.name = name;
    }

    /** Returns the type. */
    public String getType() {
        return type;
    }

    /**  Sets the type to the specified value. */
    public void setType(final String type) {
        this.type = type;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(propID);
        out.writeInt(attrID);
        out.writeObject(null == value ? s_nullObj : value);
        out.writeUTF(name);
        out.writeUTF(type);
    }
    
    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        propID = in.readInt();
        attrID = in.readInt();
        final Object val = in.readObject();
        if (val instanceof NullObj) {
            value = null;
        } else {
            value = (T)val;
        }
        name = in.readUTF();
        type = in.readUTF();
    }
    
    /**
     * Returns a new PropertyData object with appropriate constructor and value.
     * 
     * @param propID
     * @param name
     * @param type
     * @param attrID
     * @param value
     * @return the new property data instance.
     */
    public static <T> PropertyData<T> valueOf(final int propID, final String name,
            final String type, final int attrID, final T value) {
        return new PropertyData<T>(propID, name, type, attrID, value);
    }
}
