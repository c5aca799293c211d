/*
 * Stand-in for WizardDisplayer of the NetBeans Wizard library (org.netbeans.api.wizard), which no
 * reachable registry serves. Shows a wizard in a modal dialog or inside a container: the list of
 * steps on the left, the current page in the middle, the problem text under it, and Back, Next,
 * Finish and Cancel buttons. A DeferredWizardResult returned by finish is run off the Swing thread
 * with a progress bar.
 */
package org.netbeans.api.wizard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;

/**
 * Builds the wizard's panel in the constructor, which also starts the wizard, and then every Back,
 * Next, Finish or Cancel click and every problem change from the wizard re-derives the enabled
 * buttons from the wizard's state plus three flags: a deferred result still running, the wizard
 * closed, or a failure with no way back. In showWizard, setVisible blocks on the modal dialog
 * until the receiver disposes it, so the result slot is read only after finish or cancel. A
 * DeferredWizardResult runs on a daemon thread, and its progress handle hands each update back to
 * the Swing thread through invokeLater before it touches any component or flag.
 */
public final class WizardDisplayer {

    private final Wizard wizard;
    private final WizardResultReceiver receiver;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JPanel pageHolder = new JPanel(new BorderLayout());
    private final JLabel stepsLabel = new JLabel();
    private final JLabel problemLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton finish = new JButton("Finish");
    private final JButton cancel = new JButton("Cancel");
    private DeferredWizardResult running;
    private boolean closed;
    private boolean failed;

    private WizardDisplayer(Wizard wizard, Action help, Map initialProperties, WizardResultReceiver receiver) {
        this.wizard = wizard;
        this.receiver = receiver;
        stepsLabel.setVerticalAlignment(JLabel.TOP);
        stepsLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
        problemLabel.setForeground(java.awt.Color.RED.darker());
        progressBar.setVisible(false);
        JPanel south = new JPanel(new BorderLayout());
        JPanel status = new JPanel(new BorderLayout());
        status.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        status.add(problemLabel, BorderLayout.NORTH);
        status.add(progressBar, BorderLayout.SOUTH);
        south.add(status, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (help != null) {
            south.add(new JButton(help), BorderLayout.WEST);
        }
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        south.add(buttons, BorderLayout.CENTER);
        panel.add(stepsLabel, BorderLayout.WEST);
        panel.add(pageHolder, BorderLayout.CENTER);
        panel.add(south, BorderLayout.SOUTH);

        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (WizardDisplayer.this.wizard.back()) {
                    showPage();
                }
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (WizardDisplayer.this.wizard.next()) {
                    showPage();
                }
            }
        });
        finish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finish();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        wizard.setListener(new Runnable() {
            public void run() {
                updateButtons();
            }
        });
        wizard.start(initialProperties);
        showPage();
    }

    /** Shows the wizard in a modal dialog; returns its result, or null if it was cancelled. */
    public static Object showWizard(Wizard wizard, Rectangle bounds) {
        return showWizard(wizard, bounds, null, null);
    }

    public static Object showWizard(Wizard wizard, Rectangle bounds, Action help, Map initialProperties) {
        final JDialog dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                wizard.getTitle(), JDialog.DEFAULT_MODALITY_TYPE);
        final Object[] result = new Object[1];
        final WizardDisplayer displayer = new WizardDisplayer(wizard, help, initialProperties, new WizardResultReceiver() {
            public void finished(Object r) {
                result[0] = r;
                dialog.dispose();
            }

            public void cancelled(Map settings) {
                dialog.dispose();
            }
        });
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                displayer.cancel();
            }
        });
        dialog.getContentPane().add(displayer.panel);
        if (bounds != null) {
            dialog.setBounds(bounds);
        } else {
            dialog.pack();
        }
        dialog.setVisible(true);
        return result[0];
    }

    /** Shows the wizard inside target; the receiver is told how it ends. */
    public static void installInContainer(Container target, Object constraint, Wizard wizard, Action help,
            Map initialProperties, WizardResultReceiver receiver) {
        WizardDisplayer displayer = new WizardDisplayer(wizard, help, initialProperties, receiver);
        target.add(displayer.panel, constraint);
        target.validate();
    }

    private void showPage() {
        pageHolder.removeAll();
        pageHolder.add(wizard.getCurrentPanel(), BorderLayout.CENTER);
        StringBuilder sb = new StringBuilder("<html><ol>");
        List<String> steps = wizard.getStepDescriptions();
        for (int i = 0; i < steps.size(); i++) {
            String s = String.valueOf(steps.get(i)).replace("&", "&amp;").replace("<", "&lt;");
            sb.append(i == wizard.getCurrentIndex() ? "<li><b>" + s + "</b>" : "<li>" + s);
        }
        stepsLabel.setText(sb.append("</ol></html>").toString());
        updateButtons();
        pageHolder.revalidate();
        pageHolder.repaint();
    }

    private void updateButtons() {
        boolean idle = running == null && !closed && !failed;
        problemLabel.setText(wizard.getProblem() == null ? " " : wizard.getProblem());
        back.setEnabled(idle && wizard.canGoBack());
        next.setEnabled(idle && wizard.canGoNext());
        finish.setEnabled(idle && wizard.canFinish());
        cancel.setEnabled(!closed && (running == null || running.canAbort()));
    }

    private void finish() {
        if (!wizard.allowFinish()) {
            return;
        }
        Object result;
        try {
            result = wizard.finish();
        } catch (WizardException e) {
            problemLabel.setText(e.getMessage());
            return;
        }
        if (result instanceof DeferredWizardResult) {
            run((DeferredWizardResult) result);
        } else {
            close();
            receiver.finished(result);
        }
    }

    private void cancel() {
        if (running != null) {
            if (running.canAbort()) {
                running.abort();
            }
        } else if (wizard.cancel()) {
            close();
            receiver.cancelled(wizard.getData());
        }
    }

    private void close() {
        closed = true;
        updateButtons();
    }

    private void run(final DeferredWizardResult work) {
        running = work;
        updateButtons();
        progressBar.setIndeterminate(work.isUseBusy());
        progressBar.setVisible(true);
        final ResultProgressHandle handle = new ResultProgressHandle() {
            public void setProgress(final String description, final int currentStep, final int totalSteps) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        problemLabel.setText(description);
                        progressBar.setMaximum(totalSteps);
                        progressBar.setValue(currentStep);
                    }
                });
            }

            public void finished(final Object result) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        running = null;
                        progressBar.setVisible(false);
                        close();
                        receiver.finished(result);
                    }
                });
            }

            public void failed(final String message, final boolean canNavigateBack) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        running = null;
                        progressBar.setVisible(false);
                        // without a way back only Cancel is left, and it closes the wizard
                        failed = !canNavigateBack;
                        updateButtons();
                        problemLabel.setText(message);
                    }
                });
            }
        };
        Thread t = new Thread(new Runnable() {
            public void run() {
                work.start(wizard.getData(), handle);
            }
        }, "wizard-result");
        t.setDaemon(true);
        t.start();
    }
}
