package com.rendato.spectrum.app.util.common.search;

import com.rendato.spectrum.app.util.attribute.AttributeID;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This defines additional functionality related to Audit
 * filtering specialized to work with TopoSearchExpressions.
 * Audit attributes will not work with Model Attribute, Relationship
 * or other attribute based Search Expressions.
 */
public abstract class AuditSearchExpression extends SearchExpression 
{

    /*
     * Audit destination table & column names
     */
    public enum AUDIT_FIELD
    {
        //ID                (id, searchable, dbField, java.class of data)
        ID                  (AttributeID.AUDIT_ID, false, "id",           Long.class),
        /**
         * The id, searchable flag, column name and storage class are fixed per constant. The
         * searchable flag alone decides membership in SEARCHABLE_ATTRS.
         */
        TYPE                (AttributeID.AUDIT_TYPE, true,  "type",         Integer.class),
        TYPE_DETAIL         (AttributeID.AUDIT_TYPE_DETAIL, true,  "typeDetail",   String.class),
        INTERNAL_ID         (AttributeID.AUDIT_INTERNAL_ID, true,  "internalID",   Long.class),
        TENANT_ID           (AttributeID.AUDIT_TENANT_ID, true,  "tenantid",     Long.class),
        ACTION              (AttributeID.AUDIT_ACTION, true,  "action",       Integer.class),
        ACTION_DETAIL       (AttributeID.AUDIT_ACTION_DETAIL, true,  "actionDetail", String.class),
        COMPONENT           (AttributeID.AUDIT_COMPONENT, true,  "component",    String.class),
        USER_NAME           (AttributeID.AUDIT_USER_NAME, true,  "userName",     String.class),
        TIME_STAMP          (AttributeID.AUDIT_TIME_STAMP, true,  "timestamp",    Date.class);
        
        private int id;
        private boolean searchable;
        private String dbField;
        private Class<?> storage;


        /**
         * Linear scan over the constants. Returns null for an unknown id. By contrast, the
         * built-in valueOf(String) throws IllegalArgumentException for an unknown name.
         */
        public static AUDIT_FIELD valueOf(int id)
        {
            for (AUDIT_FIELD f : AUDIT_FIELD.values())
            {
                if (id == f.getId())
                    return f;
            }
            return null;
        }

        /**
         * Initialize the enumerated value.
         * 
         * @param id        the attribute id for the table field.
         * @param searchable whether the field is searchable.
         * @param dbField   the field/column name in the database.  Can also be used in user interfaces.
         * @param storage   the java (JDBC) type that is used to store the field. 
         */
        private AUDIT_FIELD(int id, boolean searchable, String dbField, Class<?> storage)
        {
            this.id = id;
            this.searchable = searchable;
            this.dbField = dbField;
            this.storage = storage;
        }
        
        public int getId()
        {
            return id;
        }
        
        public boolean isSearchable()
        {
            return searchable;
        }
        
        public String getDbField()
        {
            return dbField;
        }
        
        public Class<?> getStorage()
        {
            return storage;
        }
    }
    
    public static final Set<AUDIT_FIELD> SEARCHABLE_ATTRS;
    public static final Set<Integer> SEARCHABLE_ATTR_IDS;
    /**
     * Derived from isSearchable(), so ID is excluded and a new constant marked true is picked up
     * automatically. The enum's constants exist before this block runs.
     */
    static
    {
        SEARCHABLE_ATTRS = new HashSet<AuditSearchExpression.AUDIT_FIELD>();
        SEARCHABLE_ATTR_IDS = new HashSet<Integer>();
        for (AUDIT_FIELD f : AUDIT_FIELD.values())
        {
            if (f.isSearchable())
            {
                SEARCHABLE_ATTRS.add(f);
                SEARCHABLE_ATTR_IDS.add(f.getId());
            }
        }
    }

	private static final long serialVersionUID = 3200L;

    public static Set<Integer> getSearchableAttributeIDs()
    {
        return SEARCHABLE_ATTR_IDS;
    }	

	/**
	 * Hides the base class's null tag. The audit filter tag differs from the model filter tag, so
	 * audit and attribute filters can be told apart.
	 */
	public static String getTopLevelFilterTag()
    {
        return "filtered-audit";
    }
}
