/*
 * Serializes a DOM document to a writer as indented XML through a new Transformer with no
 * stylesheet, and rethrows transformation failures as IOException.
 */
package com.rendato.util.xml;

import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlHelper
{
    private XmlHelper()
    {
    }

    /**
     * Writes the document as indented XML text.
     */
    public static void writeDocument(Document document, PrintWriter writer) throws IOException
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // With no stylesheet, the transformer copies the tree unchanged into the stream.
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            // The flush pushes buffered text to the underlying output before returning. The writer
            // stays open for the caller.
            writer.flush();
        }
        catch (TransformerException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }
}
