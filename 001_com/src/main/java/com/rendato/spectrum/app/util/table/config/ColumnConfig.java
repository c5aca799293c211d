/*
 * Holds the settings of one table column read from configuration XML: whether it can be filtered,
 * a tooltip, a default width, and whether it can be edited, with either a cell editor class and
 * its parameters or an input verifier. parseElemment handles these child tags itself and passes
 * any other tag to FieldConfig. The copy constructor used by clone copies each field by reference,
 * so copies share the editor class, parameter map and verifier instance. getCellEditorObject
 * builds a new editor from the stored class and map each time it is called.
 */
package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.FieldConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.Map;

import javax.swing.InputVerifier;

import org.jdom.Element;

public class ColumnConfig extends FieldConfig implements ReferenceConfig {

   /**
    * Columns start filterable and not editable; isEditable turns true as soon as an "editable"
    * element is seen, even if no editor class or verifier is then loaded.
    */
   private boolean isFilterable = true, isEditable = false;
   private Class editorClass;
   private Map editorParamMap;
   private InputVerifier verifier;
   private String tooltip = null;
   /**
    * A width of -1 means no "default-width" tag was given.
    */
   public static int UNDEFINED_COLUMN_WIDTH = -1;
   private int defaultColumnWidth = UNDEFINED_COLUMN_WIDTH;
   public ColumnConfig() {}

   /**
    * The map and verifier are assigned, not copied, so changing them through one config also
    * changes them for its clones.
    */
   protected ColumnConfig(ColumnConfig from) {
      super(from);
      defaultColumnWidth = from.defaultColumnWidth;
      isFilterable = from.isFilterable;
      editorClass = from.editorClass;
      editorParamMap = from.editorParamMap;
      verifier = from.verifier;
      isEditable = from.isEditable;
      tooltip = from.tooltip;
   }

   public Object clone() {
      return new ColumnConfig(this);
   }

   protected boolean parseElemment(String childName, Element child, ParseContext parse_context, RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException {

      boolean parsed = false;
      if ("filterable".equals(childName)) {
         parsed = true;
         String is_filterable = child.getTextNormalize();
         // Any text other than exactly "true" or "false" leaves the flag unchanged, but the tag
         // still counts as parsed.
         if ("true".equals(is_filterable)) {
            setFilterable(true);
         }
         else if ("false".equals(is_filterable)) {
            setFilterable(false);
         }
      }
      else if ("tooltip".equals(childName)) {
         parsed = true;
         this.tooltip = child.getTextNormalize();
      }
      else if ("default-width".equals(childName)) {
         parsed = true;
         // Non-numeric text makes Integer.parseInt throw NumberFormatException, which is not
         // caught here and is not a ConfigException.
         setDefaultColumnWidth(Integer.parseInt(child.getTextNormalize()));
      }
      else if ("editable".equals(childName)) {
         // read the cell editor class or the input verifier for this column
         parsed = true;
         isEditable = true;
         String classStr = getValueAsAttrOrChild(child, "class");
         String verifierStr = child.getAttributeValue("verifier");
         Element verifierElem = child.getChild("verifier", child.getNamespace());
         // Only one source is used, in this order: an editor class, then a "verifier" child
         // element, then a "verifier" attribute. For example, <editable class="A" verifier="B">
         // sets only the editor class A and ignores B.
         if (classStr != null && classStr.length() > 0) {
            try {
               editorClass = Class.forName(classStr);
               // If the class cannot be loaded, the error is logged and editorClass stays null, so
               // getCellEditorObject returns null.
               editorParamMap = ParamConfig.getParameterMap(child);
            }
            catch (Exception e) {
               ErrorLog.logException("Column editor class not found " + classStr, e, true);
            }
         }
         else if (verifierElem != null) {
            classStr = getValueAsAttrOrChild(verifierElem, "class");
            if (classStr != null && classStr.length() > 0) {
               try {
                  Class verifierClass = Class.forName(classStr);
                  // The verifier is built with its no-argument constructor; a class that is not an
                  // InputVerifier is logged as a cast failure, not as a missing class.
                  verifier = (InputVerifier) verifierClass.newInstance();
                  // Only the child-element form applies parameters to the verifier; the attribute
                  // form below builds it without any.
                  ParamConfig.setParameters(verifierElem, verifier);
               }
               catch (java.lang.ClassCastException e) {
                       ErrorLog.logException("Column verifier class is not InputVerifer: " + classStr, e, true);
               }
               catch (Exception e) {
                       ErrorLog.logException("Column verifier class not found " + classStr, e, true);
               }
            }
         } else if (verifierStr != null && verifierStr.length() > 0) {
            try {
               Class verifierClass = Class.forName(verifierStr);
               verifier = (InputVerifier) verifierClass.newInstance();
            }
            catch (java.lang.ClassCastException e) {
               ErrorLog.logException("Column verifier class is not InputVerifer: " + verifierStr, e, true);
            }
            catch (Exception e) {
               ErrorLog.logException("Column verifier class not found " + verifierStr, e, true);
            }
         }

      }
      else {
         // Tags not handled here are passed to FieldConfig, which decides the return value.
         parsed = super.parseElemment(childName, child, parse_context, refConfigFactory, imposedSubAppName);
      } // end if-else

      return parsed;
   }

  /**
   * An attribute wins over a child element with the same name; null is returned when neither
   * exists or elem is null.
   */
  private String getValueAsAttrOrChild(Element elem, String name) {
     String returnValue = null;
     if (elem != null) {
        returnValue = elem.getAttributeValue(name);
        if (returnValue == null) {
           Element child = elem.getChild(name);
           if (child != null)
             returnValue = child.getTextNormalize();
        }
     }
     return returnValue;
  }

   public boolean isFilterable() {
      return isFilterable;
   }


   void setFilterable(boolean filterable) {
      isFilterable = filterable;
   }

   public int getDefaultColumnWidth() {
      return defaultColumnWidth;
   }

   public void setDefaultColumnWidth(int width) {
      defaultColumnWidth = width;
   }

   public boolean isEditable() {
      return isEditable;
   }

   public Class getCellEditorClass() {
      return editorClass;
   }

   public Map getEditorParamMap() {
      return editorParamMap;
   }

   public InputVerifier getInputVerifier() {
      return verifier;
   }

   /**
    * Each call builds a new editor and applies the stored parameters; any failure is printed to
    * standard error and null is returned.
    */
   public Object getCellEditorObject() {
      Object editor = null;
      if (editorClass != null) {
         try {
            editor = editorClass.newInstance();
            ParamConfig.setParameters(editor, editorParamMap);
         }
         catch (Throwable e) {
            System.err.println("Error constructing cell editor for " + editorClass);
            e.printStackTrace();
         }
      }
      return editor;
   }

   /**
    * Text for debugging; name and ls are not declared in this class.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("<ColumnConfig>");
      if (name != null) {
         sb.append(" id=" + name + " ");
      }

      sb.append(">");
      sb.append(ls + "name = " + getName());
      sb.append(ls + "content = " + getContent());
      sb.append(ls + "header-template = " + getHeaderTemplate());
      sb.append(ls + "cell-template = " + getCellTemplate());
      sb.append(ls + "filterable = " + (isFilterable() ? "true" : "false"));
      sb.append(ls + "hidden-by-default = " + (isHiddenByDefault() ? "true" : "false"));
      sb.append(ls + "default-width = " + getDefaultColumnWidth());
      sb.append(ls + "authConstraint = " + getAuthConstraint());
      sb.append(ls + "</ColumnConfig>");

      return sb.toString();
   }

   public String getToolTip() {
      return tooltip;
   }
}
