/*
 * Builds the search results tool bar and keeps its components in a fixed slot order. The
 * constructor fills a ten-entry list with placeholder objects and inserts the time label, glue,
 * refresh button and progress bar at slots 5 to 8. The overridden add rebuilds the whole bar from
 * that list on every call, so the table search panel added later at slot 4 appears in front of the
 * label. The refresh button's action routes back into actionPerformed, which asks the search
 * listener to rerun the search. updateToolBar must run once before the search text getter and
 * setter have any effect.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.util.resource.LocaleManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

/**
 * Tool bar for the search results: table search field, search time,
 * refresh button and progress indicator.
 */
public class SearchResultsToolBar extends AbstractToolBar implements
        Disposable
{
    private static final long serialVersionUID = 1L;

    private static Icon REFRESH_ICON = MenuConfigFactory
            .getToolBarIcon("com/rendato/spectrum/app/images/refresh.png");

    private static Icon REFRESH_DISABLED_ICON = MenuConfigFactory
            .getToolBarIcon("com/rendato/spectrum/app/images/refreshDisabled.png");

    private static Icon REFRESH_ROLLOVER_ICON = MenuConfigFactory
            .getToolBarIcon("com/rendato/spectrum/app/images/refreshRollover.png");

    private static String REFRESH_ACTION_COMMAND = "DoSearch";

    private StandardProgressBar progressBar = null;
    private DefaultSearchListener searchListener = null;

    private JTableSearchPanel tableSearch = null;

    public JToolBarButton ncmCreateTaskButton;

    /**
     * Slot for the table search panel; with placeholders still at slots 0 to 3, it becomes the
     * first visible component.
     */
    private static final int TABLE_SEARCH_INDEX = 4;

    private JLabel searchTimeLabel = null;
    /**
     * Holds both real components and plain Object placeholders; only Component entries reach the
     * Swing container, so placeholders reserve positions without showing anything.
     */
    private ArrayList toolBarComps = new ArrayList(10);
    private DateFormat dtf = null;

    public SearchResultsToolBar(DefaultSearchListener searchListener)
    {
        // Placeholder slots so components can be inserted at fixed indexes
        for (int x = 0; x < 10; x++)
            toolBarComps.add(new Object());

        this.searchListener = searchListener;

        searchTimeLabel = new JLabel();
        dtf = DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.FULL, LocaleManager.getApplicationLocale());

        // Each add inserts into the list and shifts later entries up, so incrementing the index
        // keeps the order label 5, glue 6, refresh 7, progress 8, and pushes the old placeholders
        // 5 to 9 to slots 9 to 13.
        int buttonIndex = 5;

        this.add(this.searchTimeLabel, buttonIndex++);

        JToolBarButton refreshButton = createButton(
                "com.rendato.spectrum.app.topo.client.search.refresh",
                REFRESH_ICON, REFRESH_ROLLOVER_ICON, REFRESH_DISABLED_ICON,
                "com.rendato.spectrum.app.topo.client.search.refresh_tooltip",
                REFRESH_ACTION_COMMAND, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 0);

        refreshButton.setEnabled(false);

        // The glue takes the spare width, pushing the refresh button and progress bar to the far
        // end of the bar.
        this.add(Box.createHorizontalGlue(), buttonIndex++);
        this.add(refreshButton, buttonIndex++);

        this.progressBar = new StandardProgressBar();
        this.add(progressBar, buttonIndex++);

    }

    @Override
    public Component add(Component comp, int index)
    {
        Component retComp = null;
        // Nothing is ever removed from the list, so index counts placeholders as well as
        // components, and an index past the list size throws.
        toolBarComps.add(index, comp);

        removeAll();

        int ignoreCount = 0;
        Object[] comps = toolBarComps.toArray();

        for (int x = 0; x < comps.length; x++)
        {
            if (comps[x] instanceof Component)
            {
                // The container position is the list index minus the placeholders skipped so far;
                // for example, the label at list slot 5 goes to position 0 with five placeholders
                // before it, or to position 1 once the search panel sits at slot 4.
                Component c = super.add((Component) comps[x], x - ignoreCount);
                if (index == x)
                    retComp = c;
            }
            else
                ignoreCount++;
        }

        // Null if comp was null, because a null entry is skipped like a placeholder.
        return retComp;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // Matches by reference, which holds for the command that createButton stores from this
        // same constant.
        if (ae.getActionCommand() == REFRESH_ACTION_COMMAND)
        {
            this.searchListener.refreshSearch();
        }
    }

    /**
     * Method that enables or disables the input widgets in the configuration
     * panel to which this tool bar is attached. This method is usually called
     * when a search has been invoked to disable user input once the search
     * has begun or to enable user input once the search has completed in some
     * manner.
     */
    public void setEnabledOnInputWidgets(boolean enabled)
    {
        this.getButton(REFRESH_ACTION_COMMAND).setEnabled(enabled);
    }

    /**
     * Method that enables or disables the progress indicator for this
     * configuration panel. If enabled, a progress indicator is presented when
     * a search is engaged and is disabled once the search is completed in some
     * manner.
     */
    public void setProgressIndicator(boolean offOrOn)
    {
        this.progressBar.setIndeterminate(offOrOn);
    }

    public void updateToolBar(ManagedTableModel managedTableModel)
    {
        // The first call creates the search panel bound to the model; later calls reuse it,
        // dropping the old search text before binding the new model.
        if (this.tableSearch == null)
        {
            this.tableSearch = new JTableSearchPanel(managedTableModel);
            add(this.tableSearch, TABLE_SEARCH_INDEX);
        }
        else
        {
            this.tableSearch.clearText();
            this.tableSearch.setManagedTableModel(managedTableModel);
        }

        // Stamps the label with the current date and time in the full date and time styles of the
        // application locale.
        this.searchTimeLabel.setText(dtf.format(new Date()));

    }

    private JToolBarButton createButton(String textTag, Icon icon,
                                        Icon iconRollover, Icon iconDisabled, String toolTipTag,
                                        String actionCommand, KeyStroke accelerator, int mnemonic)
    {
        JToolBarButton button = new JToolBarButton(textTag, icon,
                iconRollover, iconDisabled, toolTipTag, LocaleManager
                .getApplicationLocale());
        button.setAccelerator(accelerator);
        // A mnemonic of 0 sets no mnemonic key.
        button.setMnemonic(mnemonic);

        //
        // Create an action for buttons which should share actions with their
        // menu item siblings.
        //
        Action action = new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                SearchResultsToolBar.this.actionPerformed(e);
            }
        };
        // setAction copies this disabled state to the button, so refresh stays off until it is
        // enabled through setEnabledOnInputWidgets.
        action.setEnabled(false);
        action.putValue(Action.ACTION_COMMAND_KEY, actionCommand);
        action.putValue(Action.ACCELERATOR_KEY, accelerator);
        // setAction configures the button from these values, so the button's own icon and tooltip
        // are stored here first to keep them.
        action.putValue(Action.SMALL_ICON, button.getIcon());
        action.putValue("RolloverIcon", button.getRolloverIcon());
        action.putValue("DisabledIcon", button.getDisabledIcon());
        action.putValue(Action.LONG_DESCRIPTION, button.getToolTipText());
        action.putValue(Action.SHORT_DESCRIPTION, button.getToolTipText());
        button.setAction(action);

        // setAction also sets the text from the action's name, which is never set here, so the
        // menu text has to be applied afterward.
        button.setText(button.getMenuText());

        return button;
    }

    void setSearchInput(String text)
    {
        if (this.tableSearch != null)
            this.tableSearch.setText(text);
    }

    String getSearchInput()
    {
        // Null until updateToolBar has created the search panel.
        return tableSearch != null ? tableSearch.getText() : null;
    }

    public void dispose()
    {
        // Drops the placeholders and component references kept for rebuilding the bar.
        this.toolBarComps.clear();

        // Stops the indeterminate animation before the default disposal runs.
        this.setProgressIndicator(false);
        Disposer.defaultDispose(this);
    }

}
