package com.ca.sam.client.audit;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.topo.client.search.SearchTabRenderContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This class is the main view window for the audit log viewer.
 */
public final class AuditorMainFrame
    extends DefaultRegisteredView
{
    /** Default serial version uid */
    private static final long serialVersionUID      = 260L;

    /**
     * The single shared window. It is cleared in exit() once the widget agrees to close, so the
     * next getInstance builds a new window.
     */
    private static AuditorMainFrame instance = null;

    private AuditorWidget auditorPanel;
    private javax.swing.JButton   cancelButton; // uses JCommonButton to set label on button
    private JCommonLabel   statusLabel;

    /**
     * Returns the audit log window, creating it if needed.
     *
     * @param parent         parent component
     * @param appContext     the app context that the window lives in
     * @param locale         default locale to be used
     * @param createMenu     true to create a menu bar for the window
     * @param renderContext  render context
     * @throws Exception     thrown on an initialization error
     */
    public static AuditorMainFrame getInstance( java.awt.Component parent, ApplicationContext appContext, Locale locale,
                                                boolean createMenu, com.rendato.spectrum.app.util.render.RenderContext renderContext )
        throws Exception
    {
    	// Only the first call's locale, createMenu and renderContext are used. Later calls only
    	// update the app context and the tab lookup component.
    	if ( instance == null  )
    	{
    		synchronized ( AuditorMainFrame.class )
    		{
    			instance = new AuditorMainFrame( parent, appContext, locale, createMenu, renderContext );
    		}
    	}
    	else
    	{
    		instance.setContext( appContext );
    		instance.setTabLookup( parent );
    	}
    	return instance;
    }

    /**
    * This constructor creates the audit log window.
    *
    * @param parent         parent component
    * @param appContext     the app context that the window lives in
    * @param locale         default locale to be used
    * @param createMenu     true to create a menu bar for the window
    * @param renderContext  render context
    */
   private AuditorMainFrame( java.awt.Component parent, ApplicationContext appContext, Locale locale,
                                         boolean createMenu, com.rendato.spectrum.app.util.render.RenderContext renderContext )
       throws Exception
   {
	   super( ResourceManager.getString(AuditorMainFrame.class, "Title"), locale, createMenu );
       // The window becomes visible at the end of construction.
       createUI( parent, appContext, locale, createMenu, renderContext );   
       setTabLookup( parent );
       setLocationRelativeTo(parent); 
       setVisible(true);
   }

        
    private void createUI(java.awt.Component parent, ApplicationContext appContext, Locale loc, boolean createMenu,
                          com.rendato.spectrum.app.util.render.RenderContext renderContext )
        throws Exception
    {        
        // Create the widget panel
        auditorPanel = new com.ca.sam.client.audit.AuditorWidget( appContext, loc, renderContext )
        {
			// Status text goes to statusLabel, which is created only later in createBottomPanel.
			// setStatusText must not be called before createUI reaches that point.
			@Override
			public void setStatusText( String text ) 
			{
				statusLabel.setText( text );
			}
        };
		
        // The widget's preferred size is derived from the parent component.
        auditorPanel.setPreferredSize( com.ca.sam.client.audit.AuditorWidget.getPreferredSize( parent ) );
        
        JPanel mainPanel = new JCommonPanel(new java.awt.BorderLayout());
        mainPanel.add( auditorPanel, java.awt.BorderLayout.CENTER );
        mainPanel.add(createBottomPanel(), java.awt.BorderLayout.SOUTH);
        
        // Add main panel as content
        this.setContentPane( mainPanel );
        auditorPanel.setVisible(true);
        
        // Panes are filled only after pack(), once the frame has been laid out.
        pack();

        // This fills in its panes
        auditorPanel.initializePanes();
    }

    private JPanel createBottomPanel() 
    {
        JPanel panel = new JPanel(new java.awt.BorderLayout());

        cancelButton  = new JCommonButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        statusLabel = new JCommonLabel();

        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(cancelButton);

        panel.add(statusLabel, java.awt.BorderLayout.WEST);
        panel.add(buttonBox, java.awt.BorderLayout.EAST);

        // Falls back to a 3, 5, 5, 10 empty border when the look and feel defines no divider
        // insets.
        Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
        if (insets != null)
        {
            panel.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        }
        else
        {
            panel.setBorder(BorderFactory.createEmptyBorder(3, 5, 5, 10));
        }

        // With DO_NOTHING_ON_CLOSE, the close box only calls exit(), which may decline to close
        // the window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                exit();
            }
        });

        return panel;
    }
   
    private void setContext(ApplicationContext appContext) 
    {
    	auditorPanel.setContext( appContext );
    }
    private void setTabLookup( java.awt.Component component )
    {
    	auditorPanel.setTabLookup( component );
    }

	public static boolean isAvailable() {
		return instance != null;
	}

    
    @Override
    public boolean exit()
    {
    	// The window is disposed and the singleton cleared only when the widget's exit returns
    	// true. Otherwise the window stays open and false is returned.
    	boolean bRes;
    	bRes = auditorPanel.exit();
        if ( bRes ) 
        {
            this.dispose();
            instance = null;
        }
        return bRes;
    	
    }

	/**
	 * launch an audit search
	 * 
	 * @param searchName
	 *            title of the searcy
	 * @param contextVal
	 *            - a context with the table config and results
	 */
    public void launchSearch(String searchName, SearchTabRenderContext contextVal )
    {
        // Any Throwable from the widget is logged and not passed on. searchName is not used.
        try
        {
        	auditorPanel.setRenderContext( contextVal );
        }
        catch ( Throwable ex )
        {
            ErrorLog.logExceptionWithStack( ex );
        }
    }
    
	
}
