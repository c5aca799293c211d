package com.rendato.spectrum.app.topo.common.topology;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * AnnotationType identifies the different types of TopologyAnnotation's.
 */
public class AnnotationType implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String type;

    /**
     * The constructor is private, so the five constants below are the only lasting instances;
     * readResolve swaps deserialized copies for them.
     */
    private AnnotationType(String t)
    {
        type = t;
    }

    public String toString()
    {
        return type;
    }

    /**
     * Compares by type string, so a copy that has not yet been resolved still equals its constant.
     */
    public boolean equals(Object obj)
    {
        return (obj instanceof AnnotationType) &&
               ((AnnotationType)obj).type.equals(type);
    }


    /**
     * Called by serialization after de-serializing.  We must convert the de-serialized object
     * into one of the static instances.  Otherwise, equals() operations would fail.
     * @throws ObjectStreamException
     */
    private Object readResolve() throws ObjectStreamException
    {
        Object obj = null;

        // The string alone picks the constant. Any string not matching a constant fails the stream
        // with InvalidObjectException.
        if (type.equals(BOX.type))
            obj = BOX;
        else if (type.equals(CIRCLE.type))
            obj = CIRCLE;
        else if (type.equals(LINE.type))
            obj = LINE;
        else if (type.equals(TEXT.type))
            obj = TEXT;
        else if (type.equals(UNDEFINED.type))
            obj = UNDEFINED;
        else
            throw new InvalidObjectException("Invalid type");

        return obj;
    }

    /**
     * These constants are set when the class loads, before any instance can be deserialized, even
     * though they are declared after readResolve.
     */
    public static final AnnotationType BOX       = new AnnotationType("BOX");
    public static final AnnotationType CIRCLE    = new AnnotationType("CIRCLE");
    public static final AnnotationType LINE      = new AnnotationType("LINE");
    public static final AnnotationType TEXT      = new AnnotationType("TEXT");
    public static final AnnotationType UNDEFINED = new AnnotationType("UNDEFINED");



}

/*
 Local Variables:
 Mode: jde
 End:
*/
