/*
 * Shows XML as plain, editable text. setText parses the given string with one shared
 * non-validating SAXBuilder and displays it re-serialized with four-space indents and normalized
 * text, or displays a parse error report instead. getCondensedXML reparses whatever the pane
 * currently holds, serializes it with a second outputter, and throws when that text no longer
 * parses.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.xml.UnicodeXMLOutputter;

import java.io.StringReader;

import javax.swing.JEditorPane;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JXMLEditor extends JEditorPane {
    private static final long serialVersionUID = 1L;

    private SAXBuilder saxBuilder;
    private XMLOutputter userXMLOutputter;
    private XMLOutputter condXMLOutputter;
    
    public JXMLEditor() {
        this("");
    }
    
    public JXMLEditor(String xmlString) {
        // The super constructor already calls the overridden setText before the builder exists.
        // The empty text takes the branch that never touches saxBuilder.
        super("text/plain", "");
        
        saxBuilder = new SAXBuilder(false);
        // do not resolve external entities
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        Format f = Format.getRawFormat();
        f.setIndent("    ");
        // NORMALIZE collapses runs of whitespace inside text content, so layout whitespace from
        // the input is not kept on display.
        f.setTextMode(Format.TextMode.NORMALIZE);
        userXMLOutputter = new XMLOutputter(f);
        
        condXMLOutputter = new UnicodeXMLOutputter();
        f = condXMLOutputter.getFormat();
        f.setTextMode(Format.TextMode.NORMALIZE);
        // The changed format is installed with setFormat rather than relied on through the object
        // that getFormat returned.
        condXMLOutputter.setFormat(f);
        
        this.setText(xmlString);
    }
    
    public void setText(String xmlString) {
        String readableText;
        
        // Null and empty input are shown as given, without parsing.
        if (xmlString == null || "".equals(xmlString))
            readableText = xmlString;
        else
            try {
                Document doc = saxBuilder.build(new StringReader(xmlString));
                readableText = userXMLOutputter.outputString(doc);
            } catch (Exception e) {
                // Parse failures are not thrown from here. The report, holding the original text
                // and the stack frames, becomes the pane's content.
                StringBuffer sb = new StringBuffer();
                sb.append("Unable to parse XML String with error: ")
                .append(e.getMessage())
                .append(" for XML String: \n\n")
                .append(xmlString)
                .append("\n\n with exception: ");
                    
                StackTraceElement[] trace = e.getStackTrace();
                for (int i = 0 ; i < trace.length ; ++i)
                    sb.append("\tat ").append(trace[i]);
                
                readableText = sb.toString();
            }

        super.setText(readableText);
    }
    
    public String getCondensedXML() throws Throwable {
        String retString = null;
        // Reads the displayed text, so after a failed setText this parses the error report and
        // throws.
        String xmlString = super.getText();
        
        try {
            Document doc = saxBuilder.build(new StringReader(xmlString));
            retString = condXMLOutputter.outputString(doc);
        } catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append("Unable to parse XML String with error: ")
            .append(e.getMessage())
            .append(" for XML String: \n\n")
            .append(xmlString)
            .append("\n\n with exception: ");
                
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0 ; i < trace.length ; ++i)
                sb.append("\tat ").append(trace[i]);
            
            throw new Throwable(sb.toString());
        }
        
        return retString;
    }

}
