package com.rendato.util.expression.type;

/**
 * A dynamic expression exception.
 */
public class TypeException extends Exception {


	private static final long serialVersionUID = 1L;
    
    /**
     * DefaultTag value.
     */
    protected static final String DEFAULT_TAG = "com.rendato.util.expression.type.TypeException.DEFAULT";


    /**
     * Tag for property lookup.
     */
    protected String tag;

    /**
     * Nested exception.
     */
    protected Throwable nestedException;
    
    /**
     * Property argmument list.
     */
    protected Object[] argList;


    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'TypeException' with the given properties.
     *
     * @param newTag String Message string for property lookup.
     */
    public TypeException(String newTag) {

        // The superclass gets no message and no cause, so getMessage() and getCause() return null.
        // The tag, arguments and nested exception are reachable only through the fields,
        // getNestedException and toString.
        super();

        this.tag = newTag;
        this.nestedException = null;
        this.argList = null;

        return;

    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String, Throwable)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'TypeException' with the given properties.
     *
     * @param newTag String Message string for property lookup.
     * @param newNestedException Exception Detailed exception.
     */
    public TypeException(String newTag, Throwable newNestedException) {

        super();

        this.tag = newTag;
        this.nestedException = newNestedException;
        this.argList = null;

        return;

    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String, Object[])
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'TypeException' with the given properties.
     *
     * @param newTag String Message string for property lookup.
     * @param newArgList Object[] Message arguments for property string.
     */
    public TypeException(String newTag, Object[] newArgList) {

        super();

        this.tag = newTag;
        // The array is stored as given, not copied, so later changes to it show up in toString.
        this.argList = newArgList;
        this.nestedException = null;

        return;

    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String, Object[], Throwable)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'TypeException' with the given properties.
     *
     * @param newTag String Message string for property lookup.
     * @param newArgList Object[] Message arguments for property string.
     * @param newNestedException Exception Detailed exception.
     */
    public TypeException(String newTag, Object[] newArgList, Throwable newNestedException) {

        super();

        this.tag = newTag;
        this.nestedException = newNestedException;
        this.argList = newArgList;

        return;

    }

    /**
     * Returns the nestedException.
     * 
     * @return Throwable
     */
    public Throwable getNestedException() {
        return nestedException;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // toString()
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Converts the exception to a string.
     *
     * @return String Exception string.
     */
    @Override
	public String toString() {

        StringBuffer buffer = new StringBuffer();

        // Output is the tag, then " args: " with the arguments comma-separated, then the nested
        // exception. Tag T with args {"x", 3} and no nested exception gives "T args: x, 3". A
        // non-null empty array still prints " args: ".
        buffer.append(this.tag);

        if (null != this.argList) {

            buffer.append(" args: ");

            for (int index = 0; index < this.argList.length; index++) {
                if (index > 0) {
                    buffer.append(", ");
                }
                buffer.append(this.argList[index]);
            }

        }

        if (null != this.nestedException) {

            buffer.append(" Detailed exception: ");
            // Uses the nested exception's own toString, so a nested TypeException prints its tag
            // and arguments here as well.
            buffer.append(this.nestedException);

        }

        return buffer.toString();

    }

}
