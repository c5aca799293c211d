package com.rendato.spectrum.app.awt.stroke;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A color independent pen stroke. May be included in a CosmoCraft style (which
 * includes color).
 */
public class PenStroke extends BasicStroke implements Serializable {
    private static final long serialVersionUID = 1L;

    /** uninitialized - no appearance defined */
    public static final int INVISIBLE = 0;
    /** a 1 or 2 pixel wide plain line */
    public static final int FLAT = 1;
    /** increased width on windows, dashed line, possible on unix */
    public static final int BUMP = 2;
    /** solid line on windows, odd pattern, possible on unix */
    public static final int HOLE = 3;
    /** solid line on windows, dashed line, possible on unix */
    public static final int STEP_BUMP = 4;
    public static final int STEP_HOLE = 5;
    /** 3d ditch look - top half missing */
    public static final int DITCH = 6;
    /** 3d ridge look - bottom half missing */
    public static final int RIDGE = 7;
    /** dashed line with even spacing */
    public static final int DASH = 8;
    /** dashed line with odd spacing */
    public static final int DBL_DASH = 9;

    private String myName; // name used for sharing strokes
    /**
     * Holds one of the effect constants above. The value is stored as given and never
     * range-checked.
     */
    private int my3Deffect = 0; // create one of these with new strokes.
    private boolean isDashedLine = false;
    /** The stroke read back by readObject, returned by readResolve. */
    private transient PenStroke myReadStroke;

    /**
     * Create a three dimensional pen with the given stroke (no dashes).
     * 
     * @param name The Name for this stroke
     * @param effect 3d Effect
     * @param width Stroke width
     */
    PenStroke(String name, int effect, int width) {
        // The constructors have package access, so outside this package strokes come only from
        // PenStrokeManager. BasicStroke accepts width 0 and throws IllegalArgumentException for a
        // negative width.
        super(width, CAP_SQUARE, JOIN_MITER);
        myName = name;
        isDashedLine = false;
        my3Deffect = effect;
    }

    /**
     * Create a three dimensional pen with the given stroke (no dashes).
     * 
     * @param name The Name for this stroke
     * @param effect effect
     * @param width Stroke width
     * @param cap See BasicStroke Options
     */
    PenStroke(String name, int effect, int width, int cap) {
        // Cap must be one of the BasicStroke CAP_ constants, or BasicStroke throws
        // IllegalArgumentException.
        super(width, cap, BasicStroke.JOIN_MITER);
        myName = name;
        isDashedLine = false;
        my3Deffect = effect;
    }

    /**
     * Create a three dimensional pen with the given stroke (dashed).
     * 
     * @param name The Name for this stroke
     * @param effect effect
     * @param width Stroke width
     * @param cap See BasicStroke Options
     * @param dashArray a dash array, defined as {dash_on count, dash_on_count,
     *     dash_off count, dash_off_count}, using the CosmoCraft interval, i.e.,
     *     number of segments in a pen dash. Must be even length.
     */
    PenStroke(String name,
              int effect,
              int cap,
              float[] dashArray,
              int width) {
        // Arguments are (width, cap, join, miterlimit, dash, dash_phase). A miter limit of 0 is
        // accepted only because the join is JOIN_BEVEL; BasicStroke rejects a limit below 1 with
        // JOIN_MITER. This constructor takes cap before dashArray and width last, unlike the other
        // two. A null dashArray gives a solid BasicStroke, but isDashedLine still reports true.
        super(width, cap, JOIN_BEVEL, 0, dashArray, 0);
        my3Deffect = effect;
        myName = name;
        isDashedLine = true;
    }

    @Override
    public boolean equals(Object obj) {
        // This replaces BasicStroke.equals. Equality depends only on the name, so width, cap,
        // join, dash and effect are ignored.
        return (obj instanceof PenStroke) && equals((PenStroke) obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: depends only on the name.
        return myName == null ? 0 : myName.hashCode();
    }

    /**
     * Are two pen strokes the same? Test name associated with stroke.
     * 
     * @param pen The pen to compare.
     * @return <i>true</i> if the PenStroke name's are equal, <i>false</i>
     *     otherwise.
     */
    public boolean equals (PenStroke pen) {
        // A null name on this stroke, or a null pen, throws NullPointerException.
        return myName.equals(pen.myName);
    }

    /**
     * Gets the name associated with this stroke.
     * 
     * @return The name of this stroke.
     */
    public String getName() {
        return myName;
    }

    /**
     * Gets the three dimensional effect associated with this stroke.
     * 
     * @return The 3D Effect on this PenStroke.
     */
    public int get3Deffect() {
        return my3Deffect;
    }

    /**
     * Returns whether or not this is a dashed stroke.
     * 
     * @return <i>true</i> if this stroke is a dashed line, <i>false</i> otherwise.
     */
    public boolean isDashedLine() {
        return isDashedLine;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // BasicStroke is not serializable, so its width, cap and dash are written here. The join,
        // miter limit and dash phase follow from isDashedLine, as in the constructors.
        out.defaultWriteObject();
        out.writeInt((int) getLineWidth());
        out.writeInt(getEndCap());
        out.writeObject(getDashArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int width = in.readInt();
        int cap = in.readInt();
        float[] dashArray = (float[]) in.readObject();
        myReadStroke = isDashedLine ? new PenStroke(myName, my3Deffect, cap, dashArray, width)
                                    : new PenStroke(myName, my3Deffect, width, cap);
    }

    private Object readResolve() {
        return myReadStroke;
    }
}
