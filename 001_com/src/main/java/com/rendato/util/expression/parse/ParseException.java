package com.rendato.util.expression.parse;

import com.rendato.util.expression.type.TypeException;

/**
 * A dynamic expression parsing exception.
 */
public class ParseException extends TypeException {

    /**
     * Adds no state of its own; every constructor stores its values through TypeException, so
     * toString and getNestedException behave as there.
     */
    private static final long serialVersionUID = 1L;

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'ParseException' with the given properties.
     *
     * @param newTag String Message string for property lookup.
     */
    public ParseException(String newTag) {
        // No arguments and no nested exception, so toString prints the tag alone.
        super(newTag);
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String, Object[])
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'ParseException' with the given properties.
     *
     * @param newTag        String Message string for property lookup.
     * @param newArgList    Object[] Message arguments for property string.
     */
    public ParseException(String newTag, Object[] newArgList) {
        super(newTag, newArgList);
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String, Object[], Exception)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'ParseException' with the given properties.
     *
     * @param newTag                String Message string for property lookup.
     * @param newArgList            Object[] Message arguments for property string.
     * @param newNestedException    Exception Detailed exception.
     */
    public ParseException(String newTag, Object[] newArgList, Exception newNestedException) {
        // The nested exception is held only by TypeException. toString shows it after the
        // arguments.
        super(newTag, newArgList, newNestedException);
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String, String, int, int, Exception)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'ParseException' with the given properties.
     *
     * @param newTag                String Message string for property lookup.
     * @param newTokenText          The text of the current token.
     * @param newLineNumber         The number of the current line.
     * @param newColumnNumber       The number of the current column.
     * @param newNestedException    Exception Detailed exception.
     */
    public ParseException(String newTag, String newTokenText, int newLineNumber, int newColumnNumber, Exception newNestedException) {
        // Token text, line and column become argument slots 0, 1 and 2, in that order. For token
        // "foo" at line 3, column 12, toString prints "tag args: foo, 3, 12".
        super(newTag, createArgList(newTokenText, newLineNumber, newColumnNumber), newNestedException);
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String, String, int, int)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'ParseException' with the given properties.
     *
     * @param newTag                String Message string for property lookup.
     * @param newTokenText          The text of the current token.
     * @param newLineNumber         The number of the current line.
     * @param newColumnNumber       The number of the current column.
     */
    public ParseException(String newTag, String newTokenText, int newLineNumber, int newColumnNumber) {
        // Same argument layout as the constructor above, with no nested exception.
        super(newTag, createArgList(newTokenText, newLineNumber, newColumnNumber));
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // createArgList(String, int, int)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates an argument list for the base 'TypeException' from the
     * given token text, line number, and column number.
     *
     * @param newTokenText      The text of the current token.
     * @param newLineNumber     The number of the current line.
     * @param newColumnNumber   The number of the current column.
     */
    private static Object[] createArgList(String newTokenText, int newLineNumber, int newColumnNumber) {
        // The order is fixed: token text, then line, then column. The numbers are boxed because
        // the list holds Objects. A null token text prints as "null".
        Object[] argList = {
            newTokenText, new Integer(newLineNumber), new Integer(newColumnNumber)
        };
        return argList;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // Constructor(String, Exception)
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new 'ParseException' with the given properties.
     *
     * @param newTag                String Message string for property lookup.
     * @param newNestedException    Exception Detailed exception.
     */
    public ParseException(String newTag, Exception newNestedException) {
        // Leaves the argument list null, so toString prints no " args: " part.
        super(newTag, newNestedException);
    }

}
