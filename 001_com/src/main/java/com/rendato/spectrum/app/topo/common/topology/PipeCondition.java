/*
 * Type-safe constants for a link pipe's condition, each pairing a name with an int value from
 * CRITICAL at 0 to UNDEFINED at 9. equals compares only the name, value() returns the number, and
 * toString shows both, for example "MAJOR(1)". readResolve replaces any deserialized instance with
 * the static one of the same name, so == and equals agree after transfer and the value comes from
 * the static instance rather than the stream.
 */
package com.rendato.spectrum.app.topo.common.topology;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * PipeCondition identifies the different types of link pipes.
 */
public class PipeCondition implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String condition;
    /**
     * The values follow declaration order, 0 through 9, and are not checked for uniqueness
     * anywhere in this class.
     */
    private int value;

    private PipeCondition(String c, int v)
    {
        condition = c;
        value = v;
    }

    public String toString()
    {
        return condition + "(" + value + ")";
    }

    public boolean equals(Object obj)
    {
        // The value is ignored here. hashCode is not overridden and stays identity-based, which
        // agrees with equals only because the private constructor and readResolve keep one
        // instance per name.
        return (obj instanceof PipeCondition) &&
               ((PipeCondition)obj).condition.equals(condition);
    }

    public int value()
    {
        return value;
    }

    /**
     * Called by serialization after de-serializing.  We must convert the de-serialized object
     * into one of the static instances.  Otherwise, equals() operations would fail.
     * @throws ObjectStreamException
     */
    private Object readResolve() throws ObjectStreamException
    {
        Object obj = null;

        // The branch order (INITIAL before GOOD before DISABLED) differs from the declaration
        // order, but every name is distinct, so the order does not change the result. A name with
        // no match throws InvalidObjectException.
        if (condition.equals(CRITICAL.condition))
            obj = CRITICAL;
        else if (condition.equals(MAJOR.condition))
            obj = MAJOR;
        else if (condition.equals(MINOR.condition))
            obj = MINOR;
        else if (condition.equals(SURPRESSED.condition))
            obj = SURPRESSED;
        else if (condition.equals(INITIAL.condition))
            obj = INITIAL;
        else if (condition.equals(GOOD.condition))
            obj = GOOD;
        else if (condition.equals(DISABLED.condition))
            obj = DISABLED;
        else if (condition.equals(RESOLVED.condition))
            obj = RESOLVED;
        else if (condition.equals(UNRESOLVED.condition))
            obj = UNRESOLVED;
        else if (condition.equals(UNDEFINED.condition))
            obj = UNDEFINED;
        else
            throw new InvalidObjectException("Invalid type");

        return obj;
    }

    /**
     * A new constant also needs a branch in readResolve; without one, deserializing it fails.
     */
    public static final PipeCondition CRITICAL     = new PipeCondition("CRITICAL", 0);
    public static final PipeCondition MAJOR        = new PipeCondition("MAJOR", 1);
    public static final PipeCondition MINOR        = new PipeCondition("MINOR", 2);
    public static final PipeCondition SURPRESSED   = new PipeCondition("SURPRESSED", 3);
    public static final PipeCondition DISABLED     = new PipeCondition("DISABLED", 4);
    public static final PipeCondition INITIAL      = new PipeCondition("INITIAL", 5);
    public static final PipeCondition GOOD         = new PipeCondition("GOOD", 6);
    public static final PipeCondition RESOLVED     = new PipeCondition("RESOLVED", 7);
    public static final PipeCondition UNRESOLVED   = new PipeCondition("UNRESOLVED", 8);
    public static final PipeCondition UNDEFINED    = new PipeCondition("UNDEFINED", 9);
}
