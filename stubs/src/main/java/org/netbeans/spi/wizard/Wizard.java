/*
 * Stand-in for Wizard of the NetBeans Wizard library (org.netbeans.spi.wizard), which no reachable
 * registry serves. Holds a wizard's steps and, while it is shown, its data map, current step and
 * problem text; the public methods are what WizardDisplayer drives it with.
 */
package org.netbeans.spi.wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public final class Wizard {

    /** Makes the component of one step. */
    interface PanelFactory {
        JComponent create(int index, Map data);
    }

    private static final class Step {
        final Wizard owner;
        final int index;

        Step(Wizard owner, int index) {
            this.owner = owner;
            this.index = index;
        }
    }

    private final String title;
    private final String[] steps;
    private final String[] descriptions;
    private final PanelFactory factory;
    private final WizardPage.WizardResultProducer producer;
    private final WizardBranchController branch;
    private final JComponent[] panels;

    private Map<Object, Object> data;
    private List<Step> path;
    private int current;
    private Wizard branchWizard;
    private int branchAt = -1;
    private String problem;
    private Runnable listener;

    Wizard(String title, String[] steps, String[] descriptions, PanelFactory factory,
            WizardPage.WizardResultProducer producer, WizardBranchController branch) {
        this.title = title;
        this.steps = steps;
        this.descriptions = descriptions;
        this.factory = factory;
        this.producer = producer;
        this.branch = branch;
        this.panels = new JComponent[steps.length];
    }

    public String getTitle() {
        return title;
    }

    /** Starts at the first step with a copy of the initial data. */
    public void start(Map initialData) {
        data = new HashMap<Object, Object>();
        if (initialData != null) {
            data.putAll(initialData);
        }
        current = 0;
        computePath();
        enterStep();
    }

    /** Called when the problem text changes. */
    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    public Map getData() {
        return data;
    }

    public List<String> getStepDescriptions() {
        List<String> list = new ArrayList<String>();
        for (Step s : path) {
            list.add(s.owner.descriptions[s.index]);
        }
        return list;
    }

    public int getCurrentIndex() {
        return current;
    }

    public String getCurrentStep() {
        Step s = path.get(current);
        return s.owner.steps[s.index];
    }

    public JComponent getCurrentPanel() {
        return panel(path.get(current));
    }

    public String getProblem() {
        return problem;
    }

    public boolean canGoBack() {
        return current > 0;
    }

    public boolean canGoNext() {
        return problem == null && current < path.size() - 1;
    }

    public boolean canFinish() {
        return problem == null && current == path.size() - 1;
    }

    /** Asks the page to let go and moves one step on; false if it stays. */
    public boolean next() {
        if (!canGoNext() || ask(0) == WizardPanelNavResult.REMAIN_ON_PAGE) {
            return false;
        }
        if (path.get(current).owner == this) {
            computePath();
        }
        current++;
        enterStep();
        return true;
    }

    public boolean back() {
        if (!canGoBack() || ask(1) == WizardPanelNavResult.REMAIN_ON_PAGE) {
            return false;
        }
        current--;
        enterStep();
        return true;
    }

    /** Asks the last page whether the wizard may finish. */
    public boolean allowFinish() {
        return canFinish() && ask(2) == WizardPanelNavResult.PROCEED;
    }

    /** The result of the producer of the current step's wizard; the data map if it has none. */
    public Object finish() throws WizardException {
        WizardPage.WizardResultProducer p = path.get(current).owner.producer;
        return p == null ? data : p.finish(data);
    }

    /** True if the wizard may close. */
    public boolean cancel() {
        WizardPage.WizardResultProducer p = path.get(current).owner.producer;
        return p == null || p.cancel(data);
    }

    void setProblem(String problem) {
        this.problem = problem;
        if (listener != null) {
            listener.run();
        }
    }

    boolean isCurrent(JComponent page) {
        return path != null && getCurrentPanel() == page;
    }

    private WizardPanelNavResult ask(int what) {
        Step s = path.get(current);
        JComponent c = panel(s);
        if (!(c instanceof WizardPage)) {
            return WizardPanelNavResult.PROCEED;
        }
        WizardPage page = (WizardPage) c;
        String id = s.owner.steps[s.index];
        WizardPanelNavResult r = what == 0 ? page.allowNext(id, data, this)
                : what == 1 ? page.allowBack(id, data, this) : page.allowFinish(id, data, this);
        return r == null ? WizardPanelNavResult.PROCEED : r;
    }

    private void enterStep() {
        JComponent c = getCurrentPanel();
        if (c instanceof WizardPage) {
            ((WizardPage) c).shown();
        } else {
            setProblem(null);
        }
    }

    private JComponent panel(Step s) {
        Wizard w = s.owner;
        if (w.panels[s.index] == null) {
            w.panels[s.index] = w.factory.create(s.index, data);
            if (w.panels[s.index] instanceof WizardPage) {
                ((WizardPage) w.panels[s.index]).attach(this);
            }
        }
        return w.panels[s.index];
    }

    /** This wizard's steps, then, from the first step a branch controller names a wizard for, that wizard's steps. */
    private void computePath() {
        List<Step> list = new ArrayList<Step>();
        for (int i = 0; i < steps.length; i++) {
            list.add(new Step(this, i));
            Wizard sub = branch == null ? null : branch.getWizardForStep(steps[i], data);
            if (sub != null) {
                // the same steps as before keep their pages and what was entered on them
                if (branchWizard == null || branchAt != i || !Arrays.equals(branchWizard.steps, sub.steps)) {
                    branchWizard = sub;
                    branchAt = i;
                }
                for (int j = 0; j < branchWizard.steps.length; j++) {
                    list.add(new Step(branchWizard, j));
                }
                path = list;
                return;
            }
        }
        branchWizard = null;
        path = list;
    }

    static Wizard fromPages(String title, final Class[] pages, WizardPage.WizardResultProducer producer) {
        String[] ids = new String[pages.length];
        String[] descriptions = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            ids[i] = pages[i].getName();
            try {
                descriptions[i] = String.valueOf(pages[i].getMethod("getDescription").invoke(null));
            } catch (Exception e) {
                descriptions[i] = pages[i].getSimpleName();
            }
        }
        return new Wizard(title, ids, descriptions, new PanelFactory() {
            public JComponent create(int index, Map data) {
                try {
                    java.lang.reflect.Constructor<?> c = pages[index].getDeclaredConstructor();
                    c.setAccessible(true);
                    return (JComponent) c.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create wizard page " + pages[index].getName(), e);
                }
            }
        }, producer, null);
    }
}
