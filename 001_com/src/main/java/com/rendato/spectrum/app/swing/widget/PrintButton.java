package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.print.PrintDialog;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 *  This class implements a print button that can be added to any window.
 *
 *
 */
public class PrintButton extends JCommonButton implements ActionListener, Disposable {

    private static final long serialVersionUID = 1L;

    private Component parentComponent = null;

    private List<PrintableComponent> printableComponentList = null;

    /**
     * Loaded once, when the class is initialised, and shared by all instances.
     */
    private static Icon PRINTER_ICON = MenuConfigFactory.getToolBarIcon(
        "com/rendato/spectrum/app/images/printer.png");
    private static Icon PRINTER_DISABLED_ICON = MenuConfigFactory.getToolBarIcon(
        "com/rendato/spectrum/app/images/printerDisabled.png");
    private static Icon PRINTER_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon(
        "com/rendato/spectrum/app/images/printerRollover.png");

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param pc the PrintableComponent to print, must not be null.
     */
    public PrintButton(Component parent, PrintableComponent pc) {
        // singletonList(null) is a one-element list, so it passes the emptiness check in doPrint
        // and the null reaches PrintDialog; hence pc must not be null.
        this(parent, Collections.singletonList(pc), StandardLabels.PRINT_TOOLTIP, true, true);
    }

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param pc the PrintableComponent to print, must not be null.
     * @param use_icon true if it uses a small icon.
     */
    public PrintButton(Component parent, PrintableComponent pc, boolean use_icon) {
        this(parent, Collections.singletonList(pc), StandardLabels.PRINT_TOOLTIP, true, use_icon);
    }

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param pc_list the List of PrintableComponents to print, if the list is null or
     * empty, error dialog will be displayed.
     */
    public PrintButton(Component parent, List<PrintableComponent> pc_list) {
        this(parent, pc_list, StandardLabels.PRINT_TOOLTIP, true, true);
    }

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param pc_list the List of PrintableComponents to print, if the list is null or
     * empty, error dialog will be displayed.
     * @param use_icon true if it uses a small icon.
     */
    public PrintButton(Component parent, List<PrintableComponent> pc_list, boolean use_icon) {
        this(parent, pc_list, StandardLabels.PRINT_TOOLTIP, true, use_icon);
    }

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param pc the PrintableComponent to print, must not be null.
     * @param tip the ToolTip for this button
     * @param enabled true if this button is enabled
     */
    public PrintButton(Component parent, PrintableComponent pc, String tip, boolean enabled) {
        this(parent, Collections.singletonList(pc), tip, enabled, true);
    }

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param pc the PrintableComponent to print, must not be null.
     * @param tip the ToolTip for this button
     * @param enabled true if this button is enabled
     * @param use_icon true if it uses a small icon.
     */
    public PrintButton(Component parent, PrintableComponent pc, String tip,
                boolean enabled, boolean use_icon) {
        this(parent, Collections.singletonList(pc), tip, enabled, use_icon);
    }

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param pc_list the list of PrintableComponents to print. If the list is null or
     * empty, error dialog will be displayed.
     * @param tip the ToolTip for this button
     * @param enabled true if this button is enabled
     * @param use_icon true if it uses a small icon.
     */

    public PrintButton(Component parent, List<PrintableComponent> pc_list,
                 String tip, boolean enabled, boolean use_icon) {
        parentComponent = parent;
        // Stored as given; the list is read only when the button is clicked.
        printableComponentList = pc_list;
        if(use_icon) {
            setIcon(PRINTER_ICON);
            setRolloverIcon(PRINTER_ROLLOVER_ICON);
            setDisabledIcon(PRINTER_DISABLED_ICON);
        }
        else {
            setText(StandardLabels.PRINT);
            setBackground(getBackground());
            setForeground(getForeground());
            // A text-only button draws no border.
            setBorderPainted(false);
        }
        setToolTipText(tip);
        setEnabled(enabled);
        addActionListener(this);
    }

    /**
     * ActionPerformed method.  If the print button is clicked, this method
     * will handle the event.
     *
     * @param action_event the event to be checked.
     */
    public void actionPerformed(ActionEvent action_event) {
        Object source_object = action_event.getSource();
        // Only events from this button trigger printing, in case this listener is registered on
        // other sources.
        if (source_object == this) {
             doPrint();
        }
    }

    /**
     * Prints the PrintableComponent.
     * Bring up PrintDialog.
     */
    private void doPrint() {
        // A null or empty list shows an error dialog instead of the print dialog.
        if(printableComponentList != null && printableComponentList.size() > 0) {
            PrintDialog.showDialog(parentComponent, printableComponentList);
        }
        else {
            String err_msg = ResourceManager.getString(PrintButton.class, "NoPrintableComponents", null);
            String title = ResourceManager.getString(PrintButton.class, "NoPrintableComponentsTitle", null);
            WindowUtils.showMessageDialog(this, err_msg, title, JOptionPane.OK_OPTION);
        }
    }

    public void dispose() {
        // After this, clicks no longer reach this button's print handling.
        removeActionListener(this);
    }

}
