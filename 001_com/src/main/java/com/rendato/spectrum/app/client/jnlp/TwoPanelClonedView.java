/*
 * Builds a window that stacks clones of two content panels in a vertical split pane, the first
 * above the second, and can save and rebuild that layout as XML. setViewContext reads the two
 * source panels from the view context, clones their content, wraps each clone in a new WindowPanel
 * with its own check-box item in the View menu, and sizes the split. display then applies the
 * remembered panel states once the window is shown, and itemStateChanged maps the two menu items
 * to opening and closing the panels. toXml writes both panels with sizes as screen fractions, and
 * fromXml rebuilds panels from those elements and opens a new view through the registry.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.panel.ContentPanel;
import com.rendato.spectrum.app.swing.panel.PersistableContentPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.PersistableView;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.lang.reflect.Constructor;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdom.Element;

/**
 * Implements a two panel view built from cloned content panels.
 * It also provides a method to persist/restore itself.
 */
public class TwoPanelClonedView extends RegisteredSpectrumApplicationWindow implements RegisteredView, PersistableView {
    
    private static final long serialVersionUID = 1L;

	/**
	 * Registry name under which fromXml opens the rebuilt view.
	 */
	public static final String VIEW_NAME = "com.rendato.spectrum.app.TwoPanelClonedView";
	
	/**
	 * Key used for undocked WindowPanels to save a reference to their
	 * second sub-WindowPanel in a ViewContext
	 */
	public static final String SECOND_WINDOW_PANEL = "com.rendato.TwoPanelClonedView.SECOND_WINDOW_PANEL";
	
	/**
	 * Check-box items made for the top and bottom panels; null when the source panel had no menu
	 * item, and matched by identity in itemStateChanged.
	 */
	protected JMenuItem topMenu;
	protected JMenuItem bottomMenu;
	protected WindowPanel bottomPanel;
	protected WindowPanel topPanel;
    /**
     * States copied from the source panels in setViewContext and read later by the task queued in
     * display, where 2 undocks and 3 closes a panel; state 1 only affects how the split is sized.
     */
    private int initialBottomPanelState;
    private int initialTopPanelState;
    /**
     * Set to the top clone's content and given focus after the panel states are applied.
     */
    private Component panelToGetFocus;
	
	
	/**
	 * Creates a clone of the window panel's content panel, sized like the original.
	 */
    private ContentPanel createContentPanel(WindowPanel windowPanel) {
        final ContentPanel contentPanel = windowPanel.getContentPanel();
        ContentPanel newContentPanel = (ContentPanel) contentPanel.clone();
        // The preferred size comes from the source's current on-screen size, so a source that was
        // never laid out gives 0 by 0.
        newContentPanel.setPreferredSize(new Dimension(contentPanel.getWidth(), contentPanel.getHeight()));
        return newContentPanel;
    }

    /**
     * Wraps a cloned content panel in a new WindowPanel mirroring the source. If the source has a
     * menu item, a check-box copying its text, mnemonic, accessible description and selection is
     * added to the View menu and routed to this window's itemStateChanged; otherwise the new panel
     * has no item. Undocking is allowed only when the source has an undock view context, and the
     * new panel gets a fresh context with the same registry name and application context.
     */
    private WindowPanel createPanel(WindowPanel windowPanel, ApplicationContext appContext, ContentPanel contentPanel, JMenu viewMenu, boolean cloneable) {
	    JMenuItem myMenuItem = null;
        JMenuItem mi = windowPanel.getMenuItem();
        if(mi != null) {
            myMenuItem = new JCheckBoxMenuItem(mi.getText(), true);
            myMenuItem.addItemListener(this);
            myMenuItem.setMnemonic(mi.getMnemonic());
            myMenuItem.getAccessibleContext().setAccessibleDescription(mi.getAccessibleContext().getAccessibleDescription());
            myMenuItem.setSelected(mi.isSelected());
            viewMenu.add(myMenuItem);
        }

        ViewContext undockViewContext = windowPanel.getUndockedViewContext();
        WindowPanel outerPanel = new WindowPanel(appContext, myMenuItem, windowPanel.getWindowLabel(), cloneable, undockViewContext != null, false);
        if (undockViewContext != null) {
            outerPanel.setUndockedViewContext(new ViewContext(undockViewContext.getViewRegistryName(), undockViewContext.getApplicationContext()));
        }
        // Content and panel are linked in both directions before the panel is returned.
        contentPanel.setWindowPanel(outerPanel);
        outerPanel.setContentPanel(contentPanel);
        return outerPanel;
    }
    
	
	/**
	 * Expects init parameters for the parent Window, the top source WindowPanel under
	 * WindowPanel.class and the bottom source under SECOND_WINDOW_PANEL; both sources are used
	 * without null checks. The parameters are read before super.setViewContext runs.
	 */
	public void setViewContext(ViewContext viewContext) {
		Window parent = (Window) viewContext.getInitParameter(Window.class);
		WindowPanel subAppPanel = (WindowPanel) viewContext.getInitParameter(WindowPanel.class);
		WindowPanel secondSubAppPanel = (WindowPanel) viewContext.getInitParameter(SECOND_WINDOW_PANEL);
		super.setViewContext(viewContext);
		setTitle(subAppPanel.getWindowLabel() + " - " + subAppPanel.getDetailLabel());

    	StandardSpectrumApplicationMenu menuBar = (StandardSpectrumApplicationMenu) getJMenuBar();
        JMenu viewMenu = menuBar.getViewMenu();
        // A separator goes in only when the View menu already has items and at least one source
        // panel contributes a menu item.
        if(viewMenu.getItemCount() > 0 && (subAppPanel.getMenuItem() != null || secondSubAppPanel.getMenuItem() != null)) {
            viewMenu.addSeparator();
        }
        
        ContentPanel topContent = createContentPanel(subAppPanel);
        ContentPanel bottomContent = createContentPanel(secondSubAppPanel);
        // The bottom clone is parented to the top clone.
        bottomContent.setParentContentPanel(topContent);
        
        // The top clone is always cloneable; the bottom one only when its source has a clone view
        // context.
        topPanel = createPanel(subAppPanel, viewContext.getApplicationContext(), topContent, viewMenu, true);
        topMenu = topPanel.getMenuItem();
        
        boolean bottomCloneable = secondSubAppPanel.getCloneViewContext() != null;
        bottomPanel = createPanel(secondSubAppPanel, viewContext.getApplicationContext(), bottomContent, viewMenu, bottomCloneable);
        bottomMenu = bottomPanel.getMenuItem();

        // Set the clone view context of the top window panel to this view/context and pointing to
        // the second window panel as its initialization parameter.
        ViewContext cloneViewContext = new ViewContext(getViewRegistryName(),
                viewContext.getApplicationContext());
       	cloneViewContext.setInitParameter(SECOND_WINDOW_PANEL, bottomPanel);
       	topPanel.setCloneViewContext(cloneViewContext);
       	
        JSplitPane vSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, bottomPanel);
        // Each panel learns its split pane and which side, top or bottom, it occupies.
        topPanel.setSplitPane(vSplitPane, "top");
        bottomPanel.setSplitPane(vSplitPane, "bottom");

        initialTopPanelState = subAppPanel.getPanelState();
        initialBottomPanelState = secondSubAppPanel.getPanelState();
        // Split size: if only the bottom state is 1 the bottom panel's preferred size is used, if
        // only the top state is 1 the top's, if both are 1 nothing is set, and if neither is 1 the
        // top's. Example: top 0, bottom 1 gives the bottom panel's size.
        if(initialTopPanelState == 1 || initialBottomPanelState == 1) {
            if(initialTopPanelState != 1) {
                vSplitPane.setPreferredSize(bottomPanel.getPreferredSize());
            }
            else if(initialBottomPanelState != 1) {
                vSplitPane.setPreferredSize(topPanel.getPreferredSize());
            }
        }
        else {
            vSplitPane.setPreferredSize(topPanel.getPreferredSize());
        }

		// Border colour and per-side thickness come from the look-and-feel keys for the
		// application pane divider.
		Color color = (Color)UIManager.get("ApplicationPaneDivider.background");
		Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
		vSplitPane.setBorder(BorderFactory.createMatteBorder(insets.top,
													   insets.left,
													   insets.bottom,
													   insets.right,
													   color));
		setContentPane(vSplitPane);
		panelToGetFocus = topPanel.getContentPanel();
		
		// Render state is inherited only from a RegisteredSpectrumApplicationWindow parent: its
		// current context is cloned and applied through windowContextChanged, and that same clone
		// becomes the default context unless the top source's content is a TabbedPane, in which
		// case a clone of the tab pane's current context is used instead.
		if (parent instanceof RegisteredSpectrumApplicationWindow) {
			RegisteredSpectrumApplicationWindow w = (RegisteredSpectrumApplicationWindow)parent;
			RenderContext rc = w.getCurrentContext();
			if (rc != null) {
				rc = (RenderContext)rc.clone();
			}
			defaultContext = rc;
			ContentPanel cp = subAppPanel.getContentPanel();
			if (cp instanceof TabbedPane) {
				defaultContext = ((TabbedPane)cp).getCurrentContext();
				if (defaultContext != null) {
					defaultContext = (RenderContext)defaultContext.clone();
				}
			}
			windowContextChanged(rc, null);
		}
		
        // pack sizes the window from the split's preferred size chosen above.
        pack();
        toFront();
	}


    public void display() {
        super.display();
        
        // The initial panel states are applied after the view has been displayed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs on a later event-queue turn, so the window is already shown. The bottom
                // panel is handled before the top; for each, state 2 sets the content to its
                // preferred size and undocks, state 3 closes, and any other state leaves the panel
                // docked. Focus is requested last.
                if(initialBottomPanelState == 2) {
                    bottomPanel.getContentPanel().setSize(bottomPanel.getContentPanel().getPreferredSize());
                    bottomPanel.undock();
                }
                else if (initialBottomPanelState == 3) {
                    bottomPanel.close();                    
                }
                if(initialTopPanelState == 2) {
                    topPanel.getContentPanel().setSize(topPanel.getContentPanel().getPreferredSize());
                    topPanel.undock();
                }
                else if (initialTopPanelState == 3) {
                    topPanel.close();                    
                }
                if(panelToGetFocus != null) {
                    panelToGetFocus.requestFocusInWindow();
                }
            }
        });
    }

    /**
     * Deselecting one of the two panel items closes that panel; selecting it first closes any
     * undocked view of the panel and then reopens it docked. Items other than these two are passed
     * to the superclass.
     */
    public void itemStateChanged(ItemEvent e) {
        JMenuItem source = (JMenuItem) e.getItemSelectable();
        if(topMenu == source) {
            if(e.getStateChange() == ItemEvent.DESELECTED) {
                topPanel.close();
            }
            else {
                topPanel.closeUndockedView();
                topPanel.open();
            }
        }
        else if(bottomMenu == source) {
            
            if(e.getStateChange() == ItemEvent.DESELECTED) {
                bottomPanel.close();
            }
            else {
                bottomPanel.closeUndockedView();
                bottomPanel.open();
            }
        }
        else {
            super.itemStateChanged(e);
        }
    }

    
    /*
     * For persistence
     */
    private WindowPanel panelFromXml(Element elem, ApplicationContext appContext, Dimension screen) throws Throwable {
        String wl = elem.getChildTextNormalize("wlabel");
        String dl = elem.getChildTextNormalize("dlabel");
        if(dl == null) {
            dl = "";
        }
        int state = Integer.parseInt(elem.getChildTextNormalize("state"));
        
        ViewContext cloneViewContext = null;
        String cloneable = elem.getChildTextNormalize("cloneable");
        if(cloneable != null && Boolean.valueOf(cloneable).booleanValue()) {
            cloneViewContext = new ViewContext(WindowPanel.DEFAULT_CLONE_VIEW_NAME, appContext);
        }
        
        float width = Float.parseFloat(elem.getChildTextNormalize("w"));
        float height = Float.parseFloat(elem.getChildTextNormalize("h"));
        
        JCheckBoxMenuItem mi = null;
        String menuName = elem.getChildTextNormalize("m-text");
        if(menuName != null) {
            mi = new JCheckBoxMenuItem(menuName, true);
            // m-mn must be present whenever m-text is, or parseInt throws.
            mi.setMnemonic(Integer.parseInt(elem.getChildTextNormalize("m-mn")));
            mi.getAccessibleContext().setAccessibleDescription(elem.getChildTextNormalize("m-desc"));
            mi.setSelected(Boolean.valueOf(elem.getChildTextNormalize("m-sel")).booleanValue());
        }
        
        Element content = elem.getChild("content");
        Class contextClass = Class.forName(content.getAttributeValue("class"));
        Class argClassList[] = new Class[] {ApplicationContext.class};
        Constructor factoryConstructor = contextClass.getConstructor(argClassList);
        Object argList[] = new Object[]{appContext};
        PersistableContentPanel contentPanel = (PersistableContentPanel) factoryConstructor.newInstance(argList);
        contentPanel.fromXml((Element)content.getChildren().get(0));
        // Stored fractions are scaled by the current screen size; e.g. w 0.25 on a 1600-pixel-wide
        // screen gives 400.
        contentPanel.setSize(new Dimension(((int)(width * screen.getWidth())), ((int)(height * screen.getHeight()))));

        WindowPanel panel = new WindowPanel(mi, wl, dl, state, contentPanel);
        if(cloneViewContext != null) {
            panel.setCloneViewContext(cloneViewContext);
        }
        return panel;
    }
    
    /**
     * 
     * @see com.rendato.spectrum.app.swing.window.PersistableView#fromXml(com.rendato.spectrum.app.util.context.ApplicationContext, org.jdom.Element)
     */
    public void fromXml(ApplicationContext appContext, Element element) {
        try {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Element topElem = element.getChild("top");
            Element bottomElem = element.getChild("bottom");
            // Nothing is opened unless both top and bottom children exist.
            if(topElem != null && bottomElem != null) {
                WindowPanel top = panelFromXml(topElem, appContext, screen);
                WindowPanel bottom = panelFromXml(bottomElem, appContext, screen);
                ViewContext viewContext = new ViewContext(VIEW_NAME, appContext);
                // The rebuilt panels go into the same init parameters that setViewContext reads.
                viewContext.setInitParameter(WindowPanel.class, top);
                viewContext.setInitParameter(SECOND_WINDOW_PANEL, bottom);
                ViewRegistry.openView(viewContext,  this);
            }
        }
        catch(Throwable e) {
            // Any failure, including reflection errors, is only printed.
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the content is not a PersistableContentPanel or, for the top panel, when
     * the content reports its context as not persistable. Only the top writes dlabel and only the
     * bottom writes cloneable, so on reload the top gets no clone context and the bottom an empty
     * detail label. Children follow the order wlabel, dlabel or cloneable, state, w, h, content,
     * then the four menu children when an item exists.
     */
    private Element panelToXML(String name, WindowPanel panel, JMenuItem mi, Dimension screen) {
        if(!(panel.getContentPanel() instanceof PersistableContentPanel)) {
            return null;
        }
        PersistableContentPanel cp = (PersistableContentPanel)panel.getContentPanel();
        if(panel == topPanel && (!cp.isContextPersistable())) {
            return null;
        }
        
        Element pe = new Element(name);
        Element e = new Element("wlabel");
        e.setText(panel.getWindowLabel());
        pe.addContent(e);

        if(panel == topPanel) {
            e = new Element("dlabel");
            e.setText(panel.getDetailLabel());
            pe.addContent(e);
        }

        if(panel == bottomPanel) {
            e = new Element("cloneable");
            e.setText(Boolean.toString(panel.getCloneViewContext() != null));
            pe.addContent(e);
        }
        
        e = new Element("state");
        e.setText(Integer.toString(panel.getPanelState()));
        pe.addContent(e);
        
        e = new Element("w");
        // Sizes are written as screen fractions; e.g. 400 pixels on a 1600-pixel-wide screen
        // becomes 0.25.
        e.setText(Float.toString(((float)cp.getWidth()) / ((float)screen.getWidth())));
        pe.addContent(e);
        e = new Element("h");
        e.setText(Float.toString(((float)cp.getHeight()) / ((float)screen.getHeight())));
        pe.addContent(e);
    
        Element context = new Element("content");
        context.setAttribute("class", cp.getClass().getName());
        context.addContent(cp.toXml());
        pe.addContent(context);
        
        if(mi != null) {
            e = new Element("m-text");
            e.setText(mi.getText());
            pe.addContent(e);
            e = new Element("m-mn");
            e.setText(Integer.toString(mi.getMnemonic()));
            pe.addContent(e);
            e = new Element("m-desc");
            e.setText(mi.getAccessibleContext().getAccessibleDescription());
            pe.addContent(e);
            e = new Element("m-sel");
            e.setText(Boolean.toString(mi.isSelected()));
            pe.addContent(e); 
        }
        
        return pe;
    }
    
    /**
     * @see com.rendato.spectrum.app.swing.window.PersistableView#toXml(org.jdom.Element)
     */
    public boolean toXml(Element root) {
        boolean result = false;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Element top = panelToXML("top", topPanel, topMenu, screen);
        Element bot = panelToXML("bottom", bottomPanel, bottomMenu, screen);
        // Both elements are added only when both panels serialized; otherwise root is untouched
        // and false is returned.
        if(top != null && bot != null) {
            root.addContent(top);
            root.addContent(bot);
            result = true;
        }
        return result;
    }

    public boolean close() {
    	// Visibility is sampled before super.close runs, so it reflects the window before closing.
    	// Only panels not showing at that point are disposed, and only if super.close succeeds.
    	boolean disposeTop = topPanel != null && (!topPanel.isShowing());
    	boolean disposeBottom = bottomPanel != null && (!bottomPanel.isShowing());
        boolean result = super.close();
    	if (result) {
    		if (disposeBottom) {
    			Disposer.dispose(bottomPanel);
    		}
    		if (disposeTop) {
    			Disposer.dispose(topPanel);
    		}
    	}
    	return result;
    }								
}
