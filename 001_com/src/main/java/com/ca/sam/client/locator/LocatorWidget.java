package com.ca.sam.client.locator;

import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.search.JSearchResultsPanel;
import com.rendato.spectrum.app.topo.client.search.SearchConfig;
import com.rendato.spectrum.app.topo.client.search.SearchConfigManager;
import com.rendato.spectrum.app.topo.client.search.SearchTabRenderContext;
import com.rendato.spectrum.app.topo.client.search.SearchTreeNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.search.AbstractSearchWidget;
import com.ca.sam.client.service.TabLookup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Thsi class provides the user interface for the locator widget.
 */
public class LocatorWidget extends AbstractSearchWidget {

    /**
     * Constants
     */
    private static final long serialVersionUID = 260;

    private WindowPanel detailsWindow;
    private TabbedPane detailsPanel;

    private JSplitPane hSplitPane;
    private JSplitPane vSplitPane;

    /**
     * Data inclusion for searches. A null value makes triggerSearch fall back to inclusion value
     * 3.
     */
    LocatorSelectionRequestMessage.INCLUSION inclusion;

    /**
     * Constructor for LocatorFrame.
     * 
     * @param applicationContext
     *            application context.
     * @param locale
     *            locale for this instance.
     * @param dataInclusion
     *            data inclusion for the search; null means the default.
     * @param renderContext
     *            context
     * @throws Exception
     *             if the widget cannot be created
     */
    public LocatorWidget(ApplicationContext applicationContext, Locale locale, RenderContext renderContext,
            LocatorSelectionRequestMessage.INCLUSION dataInclusion) throws Exception {
        super(applicationContext, locale, renderContext);
        // This is stored before createUI, so it is already set when any search runs.
        this.inclusion = dataInclusion;
        createUI();
    }

    /**
     * Creates UI of this Frame
     */
    private void createUI() {
        // The widget stays hidden while the panes are built. initializePanes runs right before it
        // is shown.
        this.setVisible(false);
        setLayout(new BorderLayout());

        // Define Border type
        Border emptyBorder = BorderFactory.createEmptyBorder();

        // Tab size
        Dimension minSize = new Dimension(50, 50);

        // Get tab name strings
        String SELECTION = LocatorMainFrame.class.getName() + ".Selection";
        String RESULTS = LocatorMainFrame.class.getName() + ".Results";
        String DETAILS = LocatorMainFrame.class.getName() + ".Details";
        // These keys also serve as the tab container IDs below, so renaming one changes both the
        // label lookup and the container ID.
        String navString = ResourceManager.getString(SELECTION);
        String contentsString = ResourceManager.getString(RESULTS);
        String detailsString = ResourceManager.getString(DETAILS);

        // Create WindowPanels
        navigationWindow = new WindowPanel(appContext, null, navString, false, false, false);
        contentsWindow = new WindowPanel(appContext, null, contentsString, false, false, false);
        detailsWindow = new WindowPanel(appContext, null, detailsString, false, false, false);
        navigationWindow.showHeader(false);
        // Only the results pane shows a header. The selection and details panes stay headerless.
        contentsWindow.showHeader(true);
        detailsWindow.showHeader(false);

        // Create sub-split pane
        vSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, contentsWindow, detailsWindow);
        vSplitPane.setOneTouchExpandable(true);
        // When the split pane is resized, extra height is shared equally between results and
        // details.
        vSplitPane.setResizeWeight(0.5);

        // Create root split pane
        hSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigationWindow, vSplitPane);
        hSplitPane.setOneTouchExpandable(true);

        // Add split pane to each window panel
        navigationWindow.setSplitPane(hSplitPane, "left");
        // Each window is told which side of its split pane it occupies. These sides must match the
        // component order given to the split pane constructors above.
        contentsWindow.setSplitPane(vSplitPane, "top");
        detailsWindow.setSplitPane(vSplitPane, "bottom");

        // Create tab containers & add them to the window panel
        navigationPanel = new TabbedPane(appContext, navigationWindow, SELECTION, false);
        // Each container is created with the previous one, chaining selection to results to
        // details, so this creation order is required.
        contentsPanel = new TabbedPane(appContext, contentsWindow, navigationPanel, RESULTS, false);
        detailsPanel = new TabbedPane(appContext, detailsWindow, contentsPanel, DETAILS, false);

        // Set tab border type to be empty
        navigationPanel.setBorder(emptyBorder);
        contentsPanel.setBorder(emptyBorder);
        detailsPanel.setBorder(emptyBorder);
        navigationWindow.setContentPanel(navigationPanel);
        contentsWindow.setContentPanel(contentsPanel);
        detailsWindow.setContentPanel(detailsPanel);

        // Set the min size of each tab
        navigationWindow.setMinimumSize(minSize);
        // The 50 by 50 minimum also limits how far a divider can be dragged, because a split pane
        // respects its children's minimum sizes.
        contentsWindow.setMinimumSize(minSize);
        detailsWindow.setMinimumSize(minSize);

        // Set window pane boundary type to be empty
        navigationWindow.setBorder(emptyBorder);
        contentsWindow.setBorder(emptyBorder);

        // Add root split pane to widget pane
        add(hSplitPane, BorderLayout.CENTER);

    }

    /**
     * Initializations performed right before frame is shown
     */
    @Override
    public void initializePanes() {
        // Set size of main frame
        hSplitPane.setPreferredSize(new Dimension((int) (0.8f * getSize().getWidth()),
                (int) (0.8f * getSize().getHeight())));

        // Adjust divider location on entire frame
        hSplitPane.setDividerLocation((int) (0.25f * hSplitPane.getWidth()));

        // Adjust divider location in contents and details pane
        vSplitPane.setDividerLocation((int) (0.75f * hSplitPane.getHeight()));

        // Reset status message
        setStatusMessage("");

        // Perform initial default search using the current context
        triggerSearchFromCurrentContext();
    }

    /**
     * Builds a search from the filter in the render context and broadcasts it. It returns silently
     * unless the context is an AttributeFilterEvaluationContext whose value is a non-empty list
     * starting with an AttributeFilterNode. Only that first element is used.
     */
    @Override
    public void triggerSearch() throws Exception {
        RendererEvaluationContext reContext = rndContext.getEvaluationContext();
        if (false == reContext instanceof AttributeFilterEvaluationContext) {
            return;
        }

        // Grab the filter node
        Object val = reContext.getValue();
        if (null == val) {
            return;
        }
        if (false == val instanceof List || ((List) val).size() < 1) {
            return;
        }
        if (false == ((List) val).get(0) instanceof AttributeFilterNode) {
            return;
        }
        AttributeFilterNode afNode = (AttributeFilterNode) ((List) val).get(0);

        // Grab the domain and max results
        domainID = (Long) reContext.getAttrValue(AttributeID.DOMAIN_ID);

        // Search criteria xml
        AttributeFilterParserContext parseContext = new AttributeFilterParserContext();
        // The resulting criteria are a search-criteria element holding filtered-models (the
        // filter's own XML), followed by an empty monitored-objects-only element.
        Element root = new Element("search-criteria");
        Element fm = new Element("filtered-models");
        fm.addContent(afNode.toXML(parseContext));
        Element moo = new Element("monitored-objects-only");
        root.addContent(fm);
        root.addContent(moo);
        XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setIndent(" "));
        String strCritXML = outputter.outputString(root);

        // Create a "temporary" search configuration and scope it to the modal workflow
        PreferenceManager prefManager = (PreferenceManager) ContextFactory.getContextObject(
                "com.rendato.PreferenceManager", "global", appContext);
        // The limit is read per sub-application, with 5000 passed as the fallback.
        Integer maxResults = prefManager.getInteger(appContext.getSubAppName(), "locator_search_result_limit",
                5000);

        // get search configuration manager
        SearchConfigManager searchConfigMgr = (SearchConfigManager) ContextFactory.getContextObject(
                SearchConfigManager.generateContextName(appContext.getSubAppName()), "global",
                appContext);

        // prepare data inclusion for the search
        int iDataInclusion = (null == inclusion) ? 3 : inclusion
                .getSearchInclusion();

        // create SearchConfig
        String criteriaID = (new CsUniqueID()).toString();
        String title = "";
        // A new criteria ID is generated on every call, so each search gets its own configuration.
        SearchConfig config = new SearchConfig(appContext.getSubAppName(), criteriaID, true);
        config.setTableConfig(searchConfigMgr.getDefaultTableConfig());
        config.setMaxResults(maxResults);
        config.setLabelTag(title);
        config.setSearchCriteriaXML(strCritXML);
        config.setDataInclusion(iDataInclusion);
        // domainID must hold a non-null Long here. Unboxing it into the boundary array throws
        // NullPointerException otherwise.
        config.setBoundry(new long[] { domainID });
        config.setInputDataReady(true);

        // create SearchTreeNode node
        SearchTreeNode treeNode = new SearchTreeNode(title, config, searchConfigMgr.getAttrColumnMap());
        // create SearchTabRenderContext
        SearchTabRenderContext searchTabRenderContext = new SearchTabRenderContext(appContext);
        searchTabRenderContext.setContext(treeNode);
        searchTabRenderContext.setSourceRenderContext(rndContext);

        // Send the context to the required location
        WindowBus bus = WindowBus.getBus(this);
        // With no bus, the configuration is built and then dropped, and no search is delivered.
        if (null != bus) {
            // Notify tabs within the view canvas that new
            // search context is selected.
            ChangeContextMessage ccMsg = new ChangeContextMessage();
            // Receivers find the search context under the key "Modal".
            ccMsg.setContext("Modal", searchTabRenderContext);
            bus.broadcast(ccMsg);
        }
    }

    /**
     * Locate viewport tablookup and pass it along to the apropriate panel classes (via interface method).
     * 
     * @param c
     *            Some component that's in the viewport... Doesn't have to be the 'root component' as we'll walk up to
     *            find it.
     */
    @Override
    public void setTabLookup(Component c) {
        // Every tab of the results container is visited. Only JSearchResultsPanel tabs receive the
        // lookup, and all other tabs are left unchanged.
        TabLookup tabLookup = findTabLookup(c);
        JTabbedPane contTabPane = contentsPanel.getTabbedPane();
        int nTabs = contTabPane.getTabCount();

        for (int i = 0; i < nTabs; ++i) {
            Component worker = contTabPane.getComponentAt(i);

            if (worker instanceof JSearchResultsPanel) {
                // This is our case
                JSearchResultsPanel result = (JSearchResultsPanel) worker;
                result.setTabLookup(tabLookup);
            }
        }
    }

}
