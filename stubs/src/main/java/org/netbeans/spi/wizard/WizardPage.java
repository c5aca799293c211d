/*
 * Stand-in for WizardPage of the NetBeans Wizard library (org.netbeans.spi.wizard), which no
 * reachable registry serves. A page of a wizard: it reads and writes the wizard's shared data map,
 * reports a problem that keeps the wizard from moving on, and is asked before the wizard leaves it.
 * Input in its text fields, buttons, lists, combo boxes, sliders and spinners re-runs its validation;
 * a named text field, combo box or button keeps its value in the data map under its name.
 */
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

public class WizardPage extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Makes the result of a wizard built from pages, or refuses to let it close. */
    public interface WizardResultProducer {

        Object finish(Map settings) throws WizardException;

        /** True if the wizard may close without a result. */
        boolean cancel(Map settings);
    }

    private Wizard wizard;
    private boolean rendering;

    public WizardPage() {
    }

    public WizardPage(String stepDescription) {
        setName(stepDescription);
    }

    /**
     * A wizard of pages of the given classes, made with their no-argument constructors when first
     * shown; each step is described by the class's static getDescription().
     */
    public static Wizard createWizard(String title, Class[] pages, WizardResultProducer producer) {
        return Wizard.fromPages(title, pages, producer);
    }

    public static Wizard createWizard(Class[] pages, WizardResultProducer producer) {
        return Wizard.fromPages(null, pages, producer);
    }

    /** Called each time the page is shown, before it is validated. */
    protected void renderingPage() {
    }

    /** The problem to report, or null if the page's content lets the wizard go on. */
    protected String validateContents(Component component, Object event) {
        return null;
    }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    /** The live data map shared by all pages of the wizard (empty before the page is shown). */
    protected final Map getWizardDataMap() {
        return wizard == null ? new java.util.HashMap() : wizard.getData();
    }

    protected final Object getWizardData(Object key) {
        return getWizardDataMap().get(key);
    }

    protected final void putWizardData(Object key, Object value) {
        if (wizard != null) {
            wizard.getData().put(key, value);
        }
    }

    /** Null clears the problem; any text is shown and disables Next and Finish. */
    protected final void setProblem(String problem) {
        if (wizard != null && wizard.isCurrent(this)) {
            wizard.setProblem(problem);
        }
    }

    /** Re-runs the page's validation. */
    protected void userInputReceived(Component source, Object event) {
        if (wizard != null && !rendering) {
            setProblem(validateContents(source, event));
        }
    }

    /** A named text field, combo box or button keeps its value in the wizard data under its name. */
    private void changed(Component c, Object event) {
        if (wizard != null && c.getName() != null && !(c instanceof JList || c instanceof JSlider || c instanceof JSpinner)) {
            wizard.getData().put(c.getName(), c instanceof JTextComponent ? ((JTextComponent) c).getText()
                : c instanceof JComboBox ? ((JComboBox) c).getSelectedItem() : Boolean.valueOf(((AbstractButton) c).isSelected()));
        }
        userInputReceived(c, event);
    }

    void attach(Wizard wizard) {
        this.wizard = wizard;
        listenTo(this);
    }

    void shown() {
        rendering = true;
        try {
            renderingPage();
        } finally {
            rendering = false;
        }
        revalidate();
        setProblem(validateContents(null, null));
    }

    private void listenTo(final Component c) {
        if (c instanceof JTextComponent) {
            ((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    changed(c, e);
                }

                public void removeUpdate(DocumentEvent e) {
                    changed(c, e);
                }

                public void changedUpdate(DocumentEvent e) {
                    changed(c, e);
                }
            });
        } else if (c instanceof AbstractButton || c instanceof JComboBox) {
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    changed(c, e);
                }
            };
            if (c instanceof AbstractButton) {
                ((AbstractButton) c).addActionListener(l);
            } else {
                ((JComboBox) c).addActionListener(l);
            }
        } else if (c instanceof JList) {
            ((JList) c).addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    changed(c, e);
                }
            });
        } else if (c instanceof JSlider || c instanceof JSpinner) {
            ChangeListener l = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    changed(c, e);
                }
            };
            if (c instanceof JSlider) {
                ((JSlider) c).addChangeListener(l);
            } else {
                ((JSpinner) c).addChangeListener(l);
            }
        }
        if (c instanceof Container && !(c instanceof JComboBox) && !(c instanceof JSpinner)) {
            ((Container) c).addContainerListener(new ContainerAdapter() {
                public void componentAdded(ContainerEvent e) {
                    listenTo(e.getChild());
                }
            });
            for (Component child : ((Container) c).getComponents()) {
                listenTo(child);
            }
        }
    }
}
