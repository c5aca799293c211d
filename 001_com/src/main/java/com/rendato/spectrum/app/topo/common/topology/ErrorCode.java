/*
 * Serializable error value identified by a string tag, with public static instances for success,
 * initialization and several failure kinds. toString looks up display text for the tag through
 * ResourceManager, keyed by this class. equals and hashCode compare only the tag, so a new
 * ErrorCode with the same tag equals the static instance. No readResolve is defined, so a
 * deserialized code is a separate object and has to be compared with equals rather than ==.
 */
package com.rendato.spectrum.app.topo.common.topology;

import com.rendato.util.resource.ResourceManager;

import java.io.Serializable;

/**
 * ErrorCode stores different types of link pipe errors
 */
public class ErrorCode implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Only some tags have a matching _STR constant; INITIALIZING, SECURITY_ERROR and the two
     * model-selection errors use literal tags.
     */
    public static final String UNKNOWN_ERROR_STR      = "UnknownError";
    public static final String CONNECTION_LOST_STR    = "ConnectionLost";
    public static final String IO_ERROR_STR           = "IOError";
    public static final String SUCCESS_STR            = "Success";
    public static final String LINK_ERROR_STR         = "LinkError";
    public static final String COLLECTION_DESTROYED_STR = "CollectionDestroyed";

    public static ErrorCode SUCCESS                   = new ErrorCode(SUCCESS_STR);
    /**
     * Built with the no-arg constructor, so it gets the default tag, UNKNOWN_ERROR_STR.
     */
    public static ErrorCode UNKNOWN_ERROR             = new ErrorCode();
    public static ErrorCode INITIALIZING              = new ErrorCode("Initializing");
    public static ErrorCode CONNECTION_LOST           = new ErrorCode(CONNECTION_LOST_STR);
    public static ErrorCode IO_ERROR                  = new ErrorCode(IO_ERROR_STR);
    public static ErrorCode SECURITY_ERROR            = new ErrorCode("SecurityError");
    public static ErrorCode NO_MODEL_SELECTED_ERROR   = new ErrorCode("NoModelSelectedError");
    public static ErrorCode NON_MODEL_SELECTED_ERROR  = new ErrorCode("NotAModelError");
    public static ErrorCode LINK_ERROR                = new ErrorCode(LINK_ERROR_STR);
    public static ErrorCode COLLECTION_DESTROYED      = new ErrorCode(COLLECTION_DESTROYED_STR);

    /**
     * Default tag for codes made through the no-arg constructor.
     */
    private String tag = UNKNOWN_ERROR_STR;

    public ErrorCode() {}

    public ErrorCode(String tag)
    {
        this.tag = tag;
    }

    public String toString()
    {
        return ResourceManager.getString(this.getClass(), tag, null);
    }

    public int hashCode()
    {
        // The hash comes from the tag, in step with equals, so codes can serve as hash keys.
        return tag.hashCode();
    }

    public boolean equals(Object other)
    {
        return other instanceof ErrorCode &&
               ((ErrorCode)other).tag.equals(tag);
    }
}
