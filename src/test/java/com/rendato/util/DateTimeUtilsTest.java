package com.rendato.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Locale;

import com.rendato.util.expression.parse.ExpressionParser;

import org.junit.jupiter.api.Test;

/**
 * The test mains: DateTimeUtils prints the time separator of every locale, the parse contexts'
 * package-private mains print an attribute ID and a parsed expression (and the missing argument's
 * error).
 */
class DateTimeUtilsTest {

    /** What a main prints on standard output and standard error. */
    private static String run(Class<?> c, String... args) throws Exception {
        Method main = c.getDeclaredMethod("main", String[].class);
        main.setAccessible(true);
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buf, true, "UTF-8");
        System.setOut(capture);
        System.setErr(capture);
        try {
            main.invoke(null, (Object) args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString("UTF-8");
    }

    @Test
    void testMainsPrintTheirResults() throws Exception {
        String separators = run(DateTimeUtils.class);
        assertTrue(separators.startsWith(DateTimeUtils.DEFAULT_TIME_SEPERATOR + "\n"), separators);
        assertEquals(Locale.getAvailableLocales().length + 2, separators.split("\n").length);
        assertTrue(separators.contains(DateTimeUtils.getTimeSeperator(Locale.GERMANY) + " DE\n"), separators);

        // AttributeID is known to expressions once the console's start has added the sub-application's imports
        Class<?> renderer = Class.forName("com.rendato.spectrum.app.util.render.RendererParseContext");
        assertTrue(run(renderer).contains("Could not parse attibute ID from AttributeID.DOMAIN_ID"));
        ExpressionParser.addImport("com.rendato.spectrum.app.util.attribute.AttributeID");
        assertEquals("0x129ac", run(renderer).trim());

        String parsed = run(Class.forName("com.rendato.spectrum.app.topo.client.topology.render.TopologyModelParseContext"),
            "attrInt(0x12bef) == 3");
        assertEquals("parse: 'attrInt(0x12bef) == 3'\n(context.attrInt(76783) == 3)", parsed.trim());
        String noArgument = run(Class.forName("com.rendato.spectrum.app.topo.client.topology.render.TopologyModelParseContext"));
        assertTrue(noArgument.contains("ArrayIndexOutOfBoundsException"), noArgument);
    }
}
