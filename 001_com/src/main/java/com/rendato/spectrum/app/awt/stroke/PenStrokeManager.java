package com.rendato.spectrum.app.awt.stroke;

import java.awt.BasicStroke;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * This class provides a static factory to create pen strokes. Instances of the
 * stroke are cached for re-use if the stroke has been previously created.
 */
public class PenStrokeManager implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Must be declared before the stroke constants below. Static initializers run in textual
     * order, and each constant calls createPenStroke, which would see a null map if this line came
     * later. The name is the only cache key, and the first stroke created under a name is kept for
     * good.
     */
    private static Hashtable penStrokeMap = new Hashtable();

    /** Dashed separator - used by grids */
    public static final PenStroke DashedSeparator = createPenStroke("DashedSeparator",
                                                                    PenStroke.DASH, new float[] {1, 6}, 1,
                                                                    BasicStroke.CAP_SQUARE);
    /** Zero width flat stroke */
    public static final PenStroke Invisible = createPenStroke("Invisible", PenStroke.FLAT, 0);
    /** Single pixel weight */
    public static final PenStroke Solid1 = createPenStroke("Solid1", PenStroke.FLAT, 1);
    /** Two pixel weight */
    public static final PenStroke Solid2 = createPenStroke("Solid2", PenStroke.FLAT, 2);
    /** Three pixel weight */
    public static final PenStroke Solid3 = createPenStroke("Solid3", PenStroke.FLAT, 3);
    /** Single pixel weight - on Windows this renders as Solid2 */
    public static final PenStroke Bump1 = createPenStroke("Bump1", PenStroke.BUMP, 1);
    /** Double pixel weight - on Windows this renders as solid 2 dbl dash */
    public static final PenStroke Bump2 = createPenStroke("Bump2", PenStroke.BUMP, 2);
    /** Single pixel weight - on Windows this renders as Solid1 */
    public static final PenStroke Hole1 = createPenStroke("Hole1", PenStroke.HOLE, 1);
    /** Two pixel weight - on Windows this renders as Solid2 */
    public static final PenStroke Hole2 = createPenStroke("Hole2", PenStroke.HOLE, 2);
    /** Single pixel weight with a 1 - 1 dash segment */
    public static final PenStroke Dash1x1x1 = createPenStroke("Dash1x1x1", PenStroke.DASH,
                                                              new float[] {2, 2}, 1,
                                                              BasicStroke.CAP_SQUARE);
    /** Single pixel weight with a 1 - 3 dash segment */
    public static final PenStroke Dash1x1x3 = createPenStroke("Dash1x1x3", PenStroke.DASH,
                                                              new float[] {2, 6}, 1,
                                                              BasicStroke.CAP_SQUARE);
    /** Single pixel weight with a 2 - 2 dash segment */
    public static final PenStroke Dash1x2x2 = createPenStroke("Dash1x2x2", PenStroke.DASH,
                                                              new float[] {4, 4}, 1,
                                                              BasicStroke.CAP_SQUARE);
    /** Single pixel weight with a 3 1 dash segment */
    public static final PenStroke Dash1x3x1 = createPenStroke("Dash1x3x1", PenStroke.DASH,
                                                              new float[] {6, 2}, 1,
                                                              BasicStroke.CAP_SQUARE);
    /** Double pixel weight with a 1 - 1 dash segment */
    public static final PenStroke Dash2x1x1 = createPenStroke("Dash2x1x1", PenStroke.DASH,
                                                              new float[] {2, 2}, 2,
                                            BasicStroke.CAP_SQUARE);
    /** Double pixel weight with a 1 - 3 dash segment */
    public static final PenStroke Dash2x1x3 = createPenStroke("Dash2x1x3", PenStroke.DASH,
                                                              new float[] {2, 6}, 2,
                                                              BasicStroke.CAP_SQUARE);
    /** Double pixel weight with a 2 - 2 dash segment */
    public static final PenStroke Dash2x2x2 = createPenStroke("Dash2x2x2", PenStroke.DASH,
                                                              new float[] {4, 4}, 2,
                                                              BasicStroke.CAP_SQUARE);
    /** Double pixel weight with a 3 - 1 dash segment */
    public static final PenStroke Dash2x3x1 = createPenStroke("Dash2x3x1", PenStroke.DASH,
                                                              new float[] {6, 2}, 2,
                                                              BasicStroke.CAP_SQUARE);
    /** Plain dash-dot stroke */
    public static final PenStroke DashDot = createPenStroke("DashDot", PenStroke.DASH,
                                                            new float[] {6, 2, 2, 2}, 1,
                                                            BasicStroke.CAP_SQUARE);
    /** Plain dash-dot-dot stroke */
    public static final PenStroke DashDotDot = createPenStroke("DashDotDot", PenStroke.DASH,
                                                               new float[] {6, 2, 2, 2, 2, 2}, 1,
                                                               BasicStroke.CAP_SQUARE);
    /** Just the upper 1 bit of a 3d ditch */
    public static final PenStroke Ditch1 = createPenStroke("Ditch1", PenStroke.DITCH, 1);
    /** Just the upper 2 bits of a 3d ditch */
    public static final PenStroke Ditch2 = createPenStroke("Ditch2", PenStroke.DITCH, 2);
    /** Just the upper 4 bits of a 3d ditch */
    public static final PenStroke Ditch4 = createPenStroke("Ditch4", PenStroke.DITCH, 4);
    /** Just the lower 2 bits of a 3d ridge */
    public static final PenStroke Ridge2 = createPenStroke("Ridge2", PenStroke.RIDGE, 2);
    /** Just the lower 4 bits of a 3d ridge */
    public static final PenStroke Ridge4 = createPenStroke("Ridge4", PenStroke.RIDGE, 4);
    /** Single pixel on windows, dashed line on X11 */
    public static final PenStroke StepBump1 = createPenStroke("StepBump1", PenStroke.STEP_BUMP, 1);
    /** Double pixel on windows, dashed line on X11 */
    public static final PenStroke StepBump2 = createPenStroke("StepBump2", PenStroke.STEP_BUMP, 2);
    /** Double pixel solid on windows, 3d line on X11 */
    public static final PenStroke StepHole2 = createPenStroke("StepHole2", PenStroke.STEP_HOLE, 2);


    /**
     * Create a single dimension pen stroke with the given name or retrieve the
     * cached instance.
     * 
     * @param strokeName The name to give this pen stroke.
     * @param effect Effect
     * @param width Stroke width
     * @return The newly created PenStrokes or the one found in the Hashtable if a
     *     PenStroke already exists with the given name.
     */
    static public PenStroke createPenStroke(String strokeName,
                                            int effect,
                                            int width) {
        PenStroke penStroke = null;
        // A later call with an existing name returns the cached stroke unchanged and ignores
        // effect and width. For example, createPenStroke("Solid1", PenStroke.DASH, 5) returns the
        // FLAT width-1 Solid1. A null strokeName throws NullPointerException from Hashtable.
        if (penStrokeMap.containsKey(strokeName)) {
            penStroke = (PenStroke) penStrokeMap.get(strokeName);
        } else {
            penStroke = new PenStroke(strokeName, effect, width);
            penStrokeMap.put(strokeName, penStroke);
        }
        return penStroke;
    }

    /**
     * Create a single dimension pen stroke with the given effect and width. Also
     * prepend the strokeNamePrefix parameter to the beginning of names is
     * specifying units from different sources (for example DPanel starts with "O"
     * while XPanel starts with "X".).
     * 
     * @param strokeNamePrefix A String to prepend to the beginning of a stroke's
     *     name.
     * @param effect The shelLook.Style defined for this pen stroke.
     * @param width The width of the pen stroke.
     * 
     * @return The newly created PenStroke or the one found in the Hashtable if a
     *     PenStroke already exists with the given effect and width.
     */
    static public PenStroke createPenStrokeWithNamePrefix(String strokeNamePrefix,
                                                          int effect,
                                                          int width) {
        // Example: prefix "X", effect PenStroke.FLAT (1) and width 2 give "X_1_2". A null prefix
        // becomes "null_1_2" through string concatenation.
        String strokerName = strokeNamePrefix + "_" + effect + "_" + width;
        // Uses the three-argument factory, so the stroke gets CAP_SQUARE and JOIN_MITER.
        return createPenStroke(strokerName, effect, width);
    }

    /**
     * Create a single dimension pen stroke with the given name or retrieve the
     * cached instance.
     * 
     * @param strokeName The name to give this pen stroke.
     * @param effect Effect
     * @param width Stroke width
     * @param cap See BasicStroke Options
     * @return The newly created PenStrokes or the one found in the Hashtable if a
     *     PenStroke already exists with the given name.
     */
    static public PenStroke createPenStroke(String strokeName,
                                            int effect,
                                            int width,
                                            int cap) {
        PenStroke penStroke = null;
        // Cap is not part of the key. A stroke already cached under this name is returned even
        // when it was made with a different cap.
        if (penStrokeMap.containsKey(strokeName)) {
            penStroke = (PenStroke) penStrokeMap.get(strokeName);
        } else {
            penStroke = new PenStroke(strokeName, effect, width, cap);
            penStrokeMap.put(strokeName, penStroke);
        }
        return penStroke;
    }

    /**
     * Create a dashed dimension pen stroke with the given name or retrieve the
     * cached instance.
     * 
     * @param strokeName The name to give this pen stroke.
     * @param effect Effect
     * @param dashArray a dash array, defined as {dash_on count, dash_on_count,
     *     dash_off count, dash_off_count}, using the CosmoCraft interval, i.e.,
     *     number of segments in a pen dash. Must be even length.
     * @param width Stroke width
     * @param cap See BasicStroke Options
     * @return The newly created PenStrokes or the one found in the Hashtable if a
     *     PenStroke already exists with the given name.
     */
    static public PenStroke createPenStroke(String strokeName,
                                            int effect,
                                            float[] dashArray,
                                            int width,
                                            int cap) {
        PenStroke penStroke = null;
        // Dash entries are lengths in user-space units, alternating on and off. The constants
        // above use 2 units per segment, so Dash1x1x3's {2, 6} draws 2 on and then 6 off.
        if (penStrokeMap.containsKey(strokeName)) {
            penStroke = (PenStroke) penStrokeMap.get(strokeName);
        } else {
            // The argument order changes here. This factory takes (dashArray, width, cap), while
            // the PenStroke constructor takes (cap, dashArray, width).
            penStroke = new PenStroke(strokeName, effect, cap, dashArray, width);
            penStrokeMap.put(strokeName, penStroke);
        }
        return penStroke;
    }

    /**
     * Create a dashed dimension pen stroke with the given effect, dashArray,
     * width and cap. Also prepend the strokeNamePrefix parameter to the beginning
     * of names is specifying units from different sources (for example, DPanel
     * starts with "O" while XPanel starts with "X".).
     * 
     * @param strokeNamePrefix A String to prepend to the beginning of a stroke's
     *     name.
     * @param effect The shelLook.Style defined for this pen stroke.
     * @param dashArray a dash array, defined as {dash_on count, dash_on_count,
     *     dash_off count, dash_off_count}, using the CosmoCraft interval, i.e.,
     *     number of segments in a pen dash. Must be even length.
     * @param width Stroke width
     * @param cap See BasicStroke Options
     * @return The newly created PenStroke or the one found in the Hashtable if a
     *     PenStroke already exists with the given effect, dashArray, width and cap
     *     parameter.
     */
    static public PenStroke createPenStrokeWithNamePrefix(String strokeNamePrefix,
                                                          int effect,
                                                          float[] dashArray,
                                                          int width,
                                                          int cap) {
        // Each dash value is appended in float form. For example, {6, 2} adds "_6.0_2.0". A null
        // or empty dashArray adds nothing, so the key then matches a dashless stroke with the same
        // prefix, effect, width and cap.
        String dashArrayName = "";
        if (dashArray != null) {
            for (float v : dashArray) {
                dashArrayName += "_" + v;
            }
        }

        // Example: prefix "O", PenStroke.DASH (8), width 1, CAP_SQUARE (2) and {6, 2} give
        // "O_8_1_2_6.0_2.0". The key includes cap and dashes, unlike the unprefixed factories.
        String strokerName = strokeNamePrefix + "_"
                             + effect
                             + "_"
                             + width
                             + "_"
                             + cap
                             + dashArrayName;
        PenStroke penStroke = createPenStroke(strokerName, effect, dashArray, width,
                                              cap);
        return penStroke;
    }

    /**
     * Gets the PenStroke associated with the param name. This method does not
     * create the Stroke if it doesn't already exist, like the others do.
     * 
     * @param penStrokeName The Name of the PenStroke to retrieve.
     * @return The PenStroke associated with the name. If the name doesn't exist,
     *     then null is returned.
     * @see createPenStroke
     */
    static public PenStroke findPenStroke(String penStrokeName) {
        // Returns null on a miss. A null penStrokeName throws NullPointerException from Hashtable.
        return (PenStroke) penStrokeMap.get(penStrokeName);
    }

    /**
     * Gets the PenStroke associated with the param name. This method does not
     * create the Stroke if it doesn't already exist, like the others do.
     * 
     * @param penStrokeName The Name of the PenStroke to retrieve.
     * @param defaultPenStroke The default PenStroke to return if the Name doesn't
     *     exist.
     * @return The PenStroke associated with the name. If the name doesn't exist,
     *     then returns defaultPenStroke.
     * @see createPenStroke
     */
    static public PenStroke findPenStroke(String penStrokeName,
                                          PenStroke defaultPenStroke) {
        PenStroke ps;

        ps = (PenStroke) penStrokeMap.get(penStrokeName);
        // The default is only returned, never added to the cache, so later lookups of the same
        // name still miss.
        if (ps == null) {
            ps = defaultPenStroke;
        }
        return ps;
    }
}
