/*
 * Checks that PenStroke survives Java serialization. A custom stroke and the shared Dash2x1x3
 * stroke are written to bytes and read back through copy. The test then compares the copies' name,
 * 3D effect, width, cap, join and dash array with the expected values.
 */
package com.rendato.spectrum.app.awt.stroke;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/** A pen stroke written out and read back keeps its width, cap, join and dash. */
class PenStrokeTest {

    @Test
    void serializedStrokeKeepsItsShape() throws Exception {
        PenStroke solid = new PenStroke("Round3", PenStroke.RIDGE, 3, BasicStroke.CAP_ROUND);
        PenStroke read = copy(solid);
        assertEquals("Round3", read.getName());
        assertEquals(PenStroke.RIDGE, read.get3Deffect());
        assertEquals(3f, read.getLineWidth());
        assertEquals(BasicStroke.CAP_ROUND, read.getEndCap());
        // No join is passed to the constructor above, so miter is what the stroke reports for it.
        assertEquals(BasicStroke.JOIN_MITER, read.getLineJoin());

        PenStroke dashed = copy(PenStrokeManager.Dash2x1x3);
        assertTrue(dashed.isDashedLine());
        assertEquals(2f, dashed.getLineWidth());
        assertEquals(BasicStroke.JOIN_BEVEL, dashed.getLineJoin());
        // The expected dash pattern is 2 then 6.
        assertArrayEquals(new float[] {2, 6}, dashed.getDashArray());
    }

    /**
     * Round-trips through an in-memory buffer, so the result is a new object built only from the
     * serialized state.
     */
    private static PenStroke copy(PenStroke stroke) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(stroke);
        out.close();
        return (PenStroke) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
