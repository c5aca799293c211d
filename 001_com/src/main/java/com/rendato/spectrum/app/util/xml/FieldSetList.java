/*
 * Holds named field sets, each a name plus an ordered list of field names, and marks one of them
 * current. They are written to and read from XML with JDOM: a "sets" root holds one "fs" element
 * per set, with the name in attribute "n" and one "f" child per field, followed by a "current"
 * element holding the current set's name. fromString parses text with external entity and DTD
 * loading turned off, then hands the root to fromXml, which appends to whatever the list already
 * holds.
 */
package com.rendato.spectrum.app.util.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class FieldSetList extends ArrayList implements XmlValueObject
{
	private static final long serialVersionUID = 1L;
	
    private static final String ROOT_TAG = "sets";

    private static final String FS_TAG = "fs";

    private static final String NAME = "n";

    private static final String FIELD_TAG = "f";

    private static final String CURRENT_TAG = "current";

    private FieldSet currentFS;

    /**
     * Equality uses both the name and the field list, and the hash uses the name alone; equal sets
     * have equal names, so the two agree.
     */
    public static class FieldSet implements Cloneable
    {
        public String name;

        public ArrayList fieldNameList = new ArrayList();

        public int hashCode()
        {
            return name.hashCode();
        }

        public boolean equals(Object o)
        {
            FieldSet other = (FieldSet)o;
            return other != null && name.equals(other.name)
                    && fieldNameList.equals(other.fieldNameList);
        }

        public String toString()
        {
            return name;
        }

        public Object clone()
        {
            FieldSet fs = new FieldSet();
            fs.name = this.name;
            // The field list is copied, so adding or removing names in the clone leaves the
            // original unchanged; the name strings themselves are shared.
            fs.fieldNameList = (ArrayList)this.fieldNameList.clone();
            return fs;
        }
    }

    public FieldSetList()
    {
    }

    /**
     * Copies every set. The current set is then looked up by name in the new list, so it points at
     * the copy, not at the other list's instance. other must have a current set, and with
     * duplicate names the first match wins.
     */
    public FieldSetList(FieldSetList other)
    {
        for (int i = 0; i < other.size(); i++)
           add((FieldSet)((FieldSet)other.get(i)).clone());
        currentFS = getFieldSet(other.currentFS.name);
    }

    public FieldSet getCurrentFieldSet()
    {
        return currentFS;
    }

    public void setCurrentFieldSet(FieldSet fs)
    {
        // A null argument is ignored and keeps the previous current set; the set passed need not
        // belong to this list.
        if (fs != null)
           currentFS = fs;
    }

    public FieldSet addFieldSet(String name, Collection fieldNameList)
    {
        FieldSet fs = new FieldSet();
        fs.name = name;
        // The collection is copied into a new list, and no check is made for an existing set with
        // the same name.
        fs.fieldNameList = new ArrayList(fieldNameList);
        add(fs);
        return fs;
    }

    /**
     * Returns the first set whose name equals name exactly, or null when name is null or nothing
     * matches.
     */
    public FieldSet getFieldSet(String name)
    {
        FieldSet fs = null;
        if (name != null)
        {
           for (int i = 0; i < size(); i++)
           {
              FieldSet temp = (FieldSet)get(i);
              if (temp.name.equals(name))
              {
                 fs = temp;
                 break;
              }
           }
        }
        return fs;
    }

    public void fromXml(Element element)
    {
        // A "current" element with whitespace only normalizes to an empty string, which matches no
        // set name.
        String current = element.getChildTextNormalize(CURRENT_TAG);
        List list = element.getChildren(FS_TAG);
        for (int i = 0; list != null && i < list.size(); i++)
           {
               Element fsNode = (Element)list.get(i);

               String name = fsNode.getAttributeValue(NAME);
               // Sets without an "n" attribute are skipped, along with their fields.
               if (name != null)
               {
                  FieldSet fs = new FieldSet();
                  fs.name = name;

                  List fieldList = fsNode.getChildren(FIELD_TAG);
                  for (int j = 0; fieldList != null && j < fieldList.size(); j++)
                  {
                     Element field = (Element)fieldList.get(j);
                     fs.fieldNameList.add(field.getTextNormalize());
                  }

                  add(fs);
                  // If several sets share the current name, the last one read becomes current.
                  if (current != null && current.equals(name))
                     currentFS = fs;
               }
           }

        // If current is null or currentFS list is not in the field sets the
        // first one is current.
        if (currentFS == null)
           currentFS = (FieldSet)get(0);
    }

    /**
     * Field names are written in list order and must be Strings. A current set must exist, since
     * its name is always written.
     */
    public Element toXml()
    {
        Element root = new Element(ROOT_TAG);

        for (int i = 0; i < size(); i++)
           {
               FieldSet fs = (FieldSet)get(i);
               Element fsNode = new Element(FS_TAG);
               fsNode.setAttribute(NAME, fs.name);

               for (int j = 0; j < fs.fieldNameList.size(); j++)
               {
                  String field = (String)fs.fieldNameList.get(j);
                  Element fNode = new Element(FIELD_TAG);
                  fNode.setText(field);
                  fsNode.addContent(fNode);
               }

               root.addContent(fsNode);
           }

        Element current = new Element(CURRENT_TAG);
        current.setText(currentFS.name);
        root.addContent(current);

        return root;
    }

    public void fromString(String xmlStr)
    {
        try
        {
            SAXBuilder saxBuilder = new SAXBuilder();
            // No DTD validation is done.
            saxBuilder.setValidation(false);
            // Do not resolve external entities or DTDs.
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            Document doc = saxBuilder.build(new InputSource(new StringReader(
                    xmlStr)));
            fromXml(doc.getRootElement());
        }
        catch (Throwable e)
        {
        	// Parse failures are printed and passed on to the caller. The list keeps whatever was
        	// added before the failure.
        	e.printStackTrace();
        	throw new RuntimeException("Cannot read field sets", e);
        }
    }
}
