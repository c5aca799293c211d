package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class WindowUtils
{
    /**
     * Pre-order walk: the parent is processed before its children. With justVisible set, a hidden
     * component skips its entire subtree, even where descendants are flagged visible.
     */
    public static void traverseChildren(Component parent,
                                        Traverser t,
                                        boolean justVisible)
    {
        if (!justVisible || parent.isVisible())
        {
            t.processComponent(parent);
            if (parent instanceof Container)
            {
                Component[] children = ((Container) parent).getComponents();
                for (int i = 0; i < children.length; i++)
                {
                    traverseChildren(children[i], t, justVisible);
                }
            }
        }
    }

    public static interface Traverser
    {
        public void processComponent(Component component);
    }


    /**
     * Return the window for component c
     */
    public static Window windowForComponent(Component c)
    {
        // The search starts from the parent, so passing a Window returns the window containing it
        // (or null), not the window itself.
        if (c == null)
            return null;
        Container p = c.getParent();
        while (p != null)
        {
            if (p instanceof Window)
                return (Window) p;

            // Special handling for JPopupMenu... treat it as if it
            // was a child of the invoker Component.

            if (p instanceof JPopupMenu)
            {
                // A null invoker, or one that is not a Container, ends the search with null.
                Component i = ((JPopupMenu) p).getInvoker();
                p = (i instanceof Container) ? (Container) i : null;
            } else
            {
                p = p.getParent();
            }
        }
        return null;
    }


    public static Window windowFromActionEvent(ActionEvent e)
    {
        Window window = null;
        Object source = e.getSource();
        if (source instanceof Component)
            window = windowForComponent((Component) source);
        return window;
    }

    /**
     * Accepts either a window or any component inside one. Only JFrame windows have a menu bar to
     * return.
     */
    public static JMenuBar getMenuBar(Component c)
    {
        Window w = null;
        if (c instanceof Window)
            w = (Window) c;
        else
            w = windowForComponent(c);

        return (w instanceof JFrame) ? ((JFrame) w).getJMenuBar() : null;
    }

    public static void addStandardPopupItems(JPopupMenu popup, Component c)
    {
        addStandardPopupItems(popup, c, null);
    }

    public static void addStandardPopupItems(JPopupMenu popup, Component c, RenderContext renderContext)
    {
        // Factory items are added only when a render context is given. Any failure there is
        // printed, and the menu-bar items are still added.
        if (renderContext != null)
        {
            try
            {
                MenuConfigFactory menuFactory =
                    (MenuConfigFactory) ContextFactory.getContextObject(
                        "com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory",
                        "global",
                        renderContext.getApplicationContext());
                menuFactory.addMenus(popup, c, renderContext);
            }
            catch(Throwable ex)
            {
                ex.printStackTrace();
            }
        }


        JMenuBar mb = getMenuBar(c);
        // Menu-bar items are added after the factory's, so they follow them in the popup.
        if (mb instanceof StandardSpectrumApplicationMenu)
            ((StandardSpectrumApplicationMenu) mb).addToPopupMenu(popup, c);
    }

    /**
     * Creates a fixed-width message object for a message dialog if
     * message is a String or Object[].
     * Otherwise, just returns the message.
     *
     * @param message The message, could be any object.
     * @return Fixed width JLabel, array of JLabels, or input message.
     */
    private static Object createFixedWidthMessage(Object message)
    {
        return createFixedWidthMessage(message, true);
    }

    /**
     * Creates a fixed-width message object for a message dialog if
     * message is a String or Object[].
     * Otherwise, just returns the message.
     *
     * @param message The message, could be any object.
     * @return Fixed width JLabel, array of JLabels, or input message.
     */
    private static Object createFixedWidthMessage(Object message,
                                                  boolean makeAnchorsFromLinks)
    {
        // A String becomes a single fixed-width label; objects other than String and Object[] pass
        // through unchanged.
        if (message instanceof String)
        {
            message = ComponentUtils.createFixedWidthLabel(message, makeAnchorsFromLinks);
        }
        else if (message instanceof Object[])
        {
            // Strings in an array are wrapped to the widest JComponent in it. For example,
            // components 300 and 450 pixels wide give labels 450 wide. Non-String elements are
            // copied as they are, and the caller's array is not modified.
            Object[] oa = (Object[]) message;
            Object[] newObjs = new Object[oa.length];
            int w;
            int maxWidth = 0;

            for(int i = 0; i < oa.length; i++)
            {
                if (oa[i] instanceof JComponent)
                {
                    w = ((JComponent) oa[i]).getPreferredSize().width;
                    if (w > maxWidth)
                    {
                        maxWidth = w;
                    }
                }
            }

            for(int i = 0; i < oa.length; i++)
            {
                newObjs[i] = oa[i];
                if (oa[i] instanceof String)
                {
                    newObjs[i] = ComponentUtils.createFixedWidthLabel(oa[i], maxWidth, makeAnchorsFromLinks);
                }
            }

            message = newObjs;
        }

        return message;
    }

    /**
     * Show an INFORMATION_MESSAGE JOptionPane dialog modal to parentComponent.  If parentComponent
     * is not showing on the screen, this method will use the main application frame.
     * <p/>
     * This prevents the modal dialog from being shown in the upper-left hand corner
     * of the screen caused by a parent Component not being showing on the screen.
     *
     * @param parentComponent the parentComponent of the dialog window.
     * @param message         message for the dialog window.
     * @param title           title for the dialog window.
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message,
                                         String title)
    {
        showMessageDialog(parentComponent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Show an modal JOptionPane dialog modal to parentComponent.  If parentComponent
     * is not showing on the screen, this method will use the main application frame.
     * <p/>
     * This prevents the modal dialog from being shown in the upper-left hand corner
     * of the screen caused by a parent Component not being showing on the screen.
     *
     * @param parentComponent the parentComponent of the dialog window.
     * @param message         message for the dialog window.
     * @param title           title for the dialog window.
     * @param messageType     type of modal dialog.
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message,
                                         String title,
                                         int messageType)
    {
        showMessageDialog(parentComponent, message, title, messageType, true);
    }

    /**
     * Show an modal JOptionPane dialog modal to parentComponent.  If parentComponent
     * is not showing on the screen, this method will use the main application frame.
     * <p/>
     * This prevents the modal dialog from being shown in the upper-left hand corner
     * of the screen caused by a parent Component not being showing on the screen.
     *
     * @param parentComponent the parentComponent of the dialog window.
     * @param message         message for the dialog window.
     * @param title           title for the dialog window.
     * @param messageType     type of modal dialog.
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message,
                                         String title,
                                         int messageType,
                                         boolean makeAnchorsFromLinks)
    {
        message = createFixedWidthMessage(message, makeAnchorsFromLinks);
        // A null parent, one not showing, or one at a negative x or y is replaced by the main
        // window, so the dialog centers over that window instead of the screen corner.
        parentComponent = (parentComponent == null ||
                           !parentComponent.isShowing() ||
                           parentComponent.getX() < 0 ||
                           parentComponent.getY() < 0) ?
                          ViewRegistry.getMainWindow() :
                          parentComponent;

        JOptionPane messagePane = new JOptionPane(message, messageType);
        JDialog messageDialog = messagePane.createDialog(
                parentComponent,
                title);
        // DOCUMENT_MODAL blocks only windows sharing the dialog's root owner, not other top-level
        // windows.
        messageDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        messageDialog.setLocationRelativeTo(parentComponent);
        // setVisible blocks until the modal dialog closes, so dispose runs after the user is done.
        messageDialog.setVisible(true);
        messageDialog.dispose();
    }


    /**
     * Shows a modal question dialog and waits for a Yes/No answer.
     * This is a convenience method for showConfirmDialog using Yes/No and returning
     * a boolean value.
     *
     * @param parentComponent the parent component for the dialog.
     * @param prompt          prompt to display to the user.  This should be an Object
     *                        recognized by the JOPtion panel (i.e. a String, etc).
     * @param title           title for the dialog window.
     * @return true if Yes chosen.
     */
    public static boolean showConfirmDialog(Component parentComponent,
                                            Object prompt,
                                            String title)
    {
        // Only Yes gives true; No and closing the dialog both give false.
        return (showConfirmDialog(parentComponent, prompt, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
    }


    /**
     * Shows a modal confirm dialog for the given message.
     * This method will return an integer of the selected value.
     *
     * @param parentComponent the parent component for the dialog.
     * @param title           title for the dialog window.
     * @param optionType      type of options to display.  See JOptionPane.
     * @return Integer of the option selected.  If the window is closed without
     *         selecting an option, returns CLOSED_OPTION (-1).
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object prompt,
                                        String title,
                                        int optionType)
    {
        return showConfirmDialog(parentComponent, prompt, title, optionType, JOptionPane.QUESTION_MESSAGE);
    }


    /**
     * Shows a modal confirm dialog for the given message.
     * This method will return an integer of the selected value.
     *
     * @param parentComponent the parent component for the dialog.
     * @param title           title for the dialog window.
     * @param optionType      type of options to display.  See JOptionPane.
     * @param messageType     type of dialog.
     * @return Integer of the option selected.  If the window is closed without
     *         selecting an option, returns CLOSED_OPTION (-1).
     */
    public static int showConfirmDialog(Component parentComponent,
                                        Object prompt,
                                        String title,
                                        int optionType,
                                        int messageType)
    {
        return showOptionDialog(parentComponent, prompt, title, optionType, messageType, null, null, null);
    }


    public static String showInputDialog(Component parentComponent,
                                         Object message,
                                         String title,
                                         int messageType)
    {
        return showInputDialog(parentComponent, message, title, messageType, null, null, null);
    }

    public static String showInputDialog(Component parentComponent,
                                         Object message,
                                         String title,
                                         int messageType,
                                         Icon icon,
                                         Object[] selectionValues,
                                         Object initialSelectionValue)
    {
        message = createFixedWidthMessage(message);

        JOptionPane pane = new JOptionPane(message, messageType,
                                           JOptionPane.OK_CANCEL_OPTION, icon,
                                           null, "");
        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        // With no parent, the orientation comes from JOptionPane's shared root frame.
        pane.setComponentOrientation(((parentComponent == null) ? JOptionPane.getRootFrame() : parentComponent).getComponentOrientation());
        pane.setInitialSelectionValue(initialSelectionValue);
        JDialog dialog = pane.createDialog(parentComponent, title);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setLocationRelativeTo(parentComponent);
        dialog.setVisible(true);
        dialog.dispose();
        Object value = pane.getInputValue();

        // Cancel or closing the dialog leaves the input uninitialized, which is reported as null.
        if (value == JOptionPane.UNINITIALIZED_VALUE)
        {
            return null;
        }
        return (String) value;
    }

    public static int showOptionDialog(Component parentComponent,
                                       Object message,
                                       String title,
                                       int optionType,
                                       int messageType,
                                       Icon icon,
                                       Object[] options,
                                       Object initialValue)
    {
        message = createFixedWidthMessage(message);

        JOptionPane messagePane = new JOptionPane(message,
                                                  messageType,
                                                  optionType,
                                                  icon,
                                                  options, // array of buttons titles.
                                                  initialValue);

        JDialog messageDialog = messagePane.createDialog(
                parentComponent,
                title);
        messageDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        messageDialog.setLocationRelativeTo(parentComponent);
        messageDialog.setVisible(true);
        messageDialog.dispose();

        // Value mapping: null means the dialog was closed (-1). Without options, the Integer
        // option constant is returned. With options, the index of the equal entry is returned; for
        // example, {OK, Cancel} with Cancel clicked gives 1. An unmatched value stays -1.
        Object selectedValue = messagePane.getValue();
        int ret = -1;

        if (selectedValue == null)
        {
            ret = JOptionPane.CLOSED_OPTION;
        }
        else
        {
            if (options == null)
            {
                if (selectedValue instanceof Integer)
                    ret = ((Integer) selectedValue).intValue();
            } else
            {
                for (int i = 0; i < options.length; i++)
                {
                    // Entries of options must be non-null, since equals is called on each.
                    if (options[i].equals(selectedValue))
                    {
                        ret = i;
                        break;
                    }
                }
            }
        }

        return ret;
    }


}
