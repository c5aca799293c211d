package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.awt.Component;

import javax.swing.JDialog;

/**
 * Builds attribute selection dialogs. To read the choice, the caller passes the same dialog it got
 * from createDialog to getSelectedAttrID. That method returns -1 when nothing is selected. In the
 * second createDialog, a non-null includeceAttrIds list makes includeNumeric ignored.
 */
public interface AttributeSelector extends ContextObject
{
    /**
     * Code that looks up or registers a selector must use exactly this scope and this name to
     * match.
     */
    public static final String ATTRIBUTE_SCOPE = "global";
    public static final String ATTRIBUTE_NAME = "com.rendato.AttributeSelector";

    /**
     * Create an Attribute selection dialog. This will create the dialog and
     * fill it with the current list of Attributes. The dialog will be sized
     * and initially placed relative to the specified parent component.
     *
     * @param parent The dialog parent component. This determines the
     * dialog's initial size and position.
     * @param context The application context for the selection
     * @param includeNumeric If true, then numeric attributes are included
     * in the dialogs list.
     * @return JDialog newly create attribute selection dialog.
     */
    public JDialog createDialog(Component parent, ApplicationContext context,
        boolean includeNumeric);

    /**
     * Create an Attribute selection dialog. This will create the dialog and
     * fill it with the current list of Attributes. The dialog will be sized
     * and initially placed relative to the specified parent component.
     *
     * @param parent The dialog parent component. This determines the
     * dialog's initial size and position.
     * @param context The application context for the selection
     * @param includeceAttrIds List of integers identifying the list of attribute
     * identifiers to include in the dialog's selection. If list is specified,
     * then includeNumeric is ignored. Set to null to disable.
     * @param multiple If true, multiple attributes may be selected.
     * @param includeNumeric When true, include numeric attributes
     * @return JDialog newly create attribute selection dialog.
     */
    public JDialog createDialog(Component parent, ApplicationContext context,
        int[] includeceAttrIds, boolean multiple, boolean includeNumeric);

    /**
     * Get the currently selected Attribute.
     *
     * @param attributeDialog The dialog whose current selection is
     * to be retrieved.
     * @return int The currently selected attribute ID. Returns -1 if
     * no attribute is selected.
     */
    public int getSelectedAttrID(JDialog attributeDialog);
}
