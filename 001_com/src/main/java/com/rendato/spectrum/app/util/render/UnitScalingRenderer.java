package com.rendato.spectrum.app.util.render;

import java.text.NumberFormat;

/**
 * Factors out the logic for scaling a number into its "largest unit" form. Subclasses should implement the
 * scaling labels and the scaling multiplier.
 */
public abstract class UnitScalingRenderer extends DefaultRenderer {
    /**
     * Shared by all instances. Uses the default locale and keeps at most two fraction digits.
     */
    private static NumberFormat format = NumberFormat.getNumberInstance();
    static {
        format.setMaximumFractionDigits(2);
    }

    /**
     * Subclasses must provide a list of scaling labels, where the first entry is considered the "base" level scaling
     * factor.
     */
    protected abstract String[] getUnitLabels();

    /**
     * The multiplier used from one level of scaling to another.
     */
    protected abstract long getScalingMultiplier();

    /*
     * @see Renderer#render(Object, RenderContext)
     */
    public Object render(final Object value, final RenderContext context) throws RenderException {

        String result = "";
        long numberToScale = 0;
        boolean rend = false;

        // Only Long and Integer are scaled. Any other value, including null, renders as "".
        if (value instanceof Long) {
            numberToScale = ((Long) value).longValue();
            rend = true;
        } else if (value instanceof Integer) {
            // mask to treat the int as unsigned
            numberToScale = 0x00000000FFFFFFFFL & ((Integer) value).intValue();
            rend = true;
        }

        if (rend) {
            if (numberToScale < 0) {
                result = "Invalid Value";
            } else {

                int i;
                long remainder;
                long base = getScalingMultiplier();
                String[] units = getUnitLabels();
                i = units.length - 1;
                // Starts at the largest unit and steps down. The loop always stops by index 0,
                // where the scale is 1. Example with base 1024 and labels {B, KB, MB}: 1536 gives
                // "1.5 KB", 2048 gives "2 KB", 0 gives "0 B".
                long scale = (long) Math.pow(base, i);

                if (numberToScale > 0) {
                    // Find the largest unit the value reaches
                    while ((numberToScale / scale) == 0) {
                        --i;
                        scale = (long) Math.pow(base, i);
                    }
                } else {
                    i = 0;
                }

                // result is dependant on whether a remainder exists
                remainder = numberToScale % scale;
                if (remainder > 0) {
                    result = format.format((double) numberToScale / (double) scale);
                } else {
                    result = Long.toString(numberToScale / scale);
                }
                result += " " + units[i];
            }
        }
        return result;
    }
}
