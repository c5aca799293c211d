/*
 * Shows the problems found by a ValidationInspector in a single-selection table and passes the
 * selected problem's TestResult to a GraphProblemDisplay so it can be diagnosed on the graph. The
 * constructor stores the display and inspector before building the GUI, because the table panel is
 * created over the inspector. Selection changes and the "fit" checkbox both go through
 * diagnoseProblem. The Run button starts validation on a worker thread behind a progress dialog,
 * and Reset clears the selection. Closing or disposing the window clears the display and drops the
 * display and inspector references, which turns later diagnoses into no-ops.
 */
package com.ca.sam.client.topology.chart;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.JCommonTabbedPane;
import com.rendato.spectrum.app.swing.table.TableListSelectionModel;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.validation.GraphProblemDisplay;
import com.ca.sam.client.topology.validation.TestResult;
import com.ca.sam.client.topology.validation.ValidationInspector;
import com.tomsawyer.application.swing.docking.TSEDockableDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Window that lists graph validation problems.
 */
public class ValidationResWindow extends TSEDockableDialog implements ListSelectionListener
{
    private static final long serialVersionUID = 1L;

    /** The context name of the subapp */
    private static final String SUBAPPCONTEXT = "sam";

    /** Window width */
    public static int         WND_WIDTH       = 460;
    /** Window height */
    public static int         WND_HEIGHT      = 250;

    /** Interface to diagnose the problems in the graph. */
    GraphProblemDisplay       m_display;

    /** The ValidationInspector we are monitoring for problems */
    ValidationInspector       m_inspector;
    /** The actual Panel that shows the validation problems */
    JTablePanel               m_problemList;


    /** The checkbox to fit results */
    JCheckBox                 m_cbFitResults;

    //===========================================================================
    /**
     * Constructor / Creator of the Validation Results Window
     *
     * @param owner to set as owner
     * @param strTitle to set as title
     * @param display interface to diagnose problems
     * @param inspector to monitor problems
     **/
    //===========================================================================
    public ValidationResWindow(Frame owner, String strTitle,
            GraphProblemDisplay display, ValidationInspector inspector) {
        super(owner, strTitle, false);

        m_display = display;
        m_inspector = inspector;

        // This must come after the fields are assigned, because initGUI passes m_inspector to the
        // JTablePanel; calling it earlier would build the table over null.
        initGUI();
    }

    //===========================================================================
    /**
     * Dispose window
     **/
    //===========================================================================
    @Override
    public void dispose()
    {
        // Reset the interfaces
        clearInterfaces();

        // Kill the problem list
        if ( null != m_problemList )
        {
            // The selection model is reached through m_problemList, so the listener has to be
            // removed before the panel is disposed and nulled; this also stops valueChanged from
            // reaching a disposed window.
            TableListSelectionModel selModel = getSelectionModel();
            if ( null != selModel )
            {
                selModel.removeListSelectionListener( this );
            }
            m_problemList.dispose();
            m_problemList = null;
        }

        super.dispose();
    }

    //===========================================================================
    /**
     * Clear interfaces
     **/
    //===========================================================================
    private void clearInterfaces()
    {
        // Closing the window and then disposing it calls this twice; on the second call m_display
        // is already null and only the inspector reference is reset. Any Throwable from the
        // display is swallowed so that dispose still finishes.
        try
        {
            if ( null != m_display )
            {
                // Passing a null result clears whatever the display currently shows before the
                // reference is dropped.
                m_display.displayResult( null, false );
                m_display = null;
            }
            m_inspector = null;
        }
        catch ( Throwable e )
        {
        }
    }

    //===========================================================================
    /**
     * Initialize GUI components for the window.
     **/
    //===========================================================================
    boolean initGUI()
    {
        // This becomes false only when the problem table cannot be created; the buttons and layout
        // are still built in that case.
        boolean bRes = true;

        setLayout( new BorderLayout() );

        m_cbFitResults = new JCommonCheckBox( TopoResources.getStr( "valid.win.btn_fit" ) );
        m_cbFitResults.setToolTipText( TopoResources.getStr( "valid.win.btn_fit_short" ) );
        m_cbFitResults.setSelected( true );
        // Ticking the box re-diagnoses the row that is already selected, so fitting takes effect
        // at once; unticking it changes nothing until the next selection.
        m_cbFitResults.addActionListener( new ActionListener(){

            @Override
            public void actionPerformed( ActionEvent e )
            {
                if ( m_cbFitResults.isSelected() )
                {
                    Object problemID = null;

                    // Get selection in the list
                    TableListSelectionModel selectionModel = getSelectionModel();
                    // Acquire ID
                    int iSelIndex = getSelectionModel().getAnchorSelectionIndex();

                    // After clearSelection the anchor can still point at a row that is no longer
                    // selected, so the ID is read only when that index is actually selected.
                    if ( selectionModel.isSelectedIndex( iSelIndex ) )
                    {
                        problemID = m_problemList.getVisibleRowIDByIndex( iSelIndex );

                        if ( null != problemID )
                        {
                            diagnoseProblem( problemID );
                        }
                    }
                }
            }
        } );

        JButton btnRun = new JCommonButton( TopoResources.getStr( "valid.win.btn_run" ) );
        btnRun.setToolTipText( TopoResources.getStr( "valid.win.btn_run_short" ) );
        btnRun.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Deferring runValidation lets the button's own event handling return before the
                // progress dialog is opened.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        runValidation();
                    }
                });
            }
        });

        JButton btnReset = new JCommonButton( TopoResources.getStr( "valid.win.btn_reset" ) );
        btnReset.setToolTipText( TopoResources.getStr( "valid.win.btn_reset_short" ) );
        btnReset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (null != m_problemList) {
                    // Clearing the selection fires valueChanged with no selected row, so
                    // diagnoseProblem receives null and only clears the display.
                    getSelectionModel().clearSelection();
                }
            }
        });

        // Create the ProbList panel
        try
        {
            // The table configuration is looked up through the "sub-application" factory and the
            // "sam" sub-application context. Any exception is logged, leaves m_problemList unset
            // if the panel was not built, and makes initGUI return false.
            ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            ApplicationContext appContext = new ClientApplicationContext();

            TableConfigFactory tableConfigFactory = ( TableConfigFactory ) ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext );
            ApplicationContext subAppContext = appContext.getSubAppContext( SUBAPPCONTEXT );

            TableConfig tableConfig = tableConfigFactory.newInstance(
                "topology-validation-table-config", pc, subAppContext );

            m_problemList = new JTablePanel( m_inspector, tableConfig, subAppContext );

            TableListSelectionModel selectionModel = getSelectionModel();

            // Single selection means the anchor index always names the one selected row, which is
            // what both valueChanged and the fit listener rely on.
            selectionModel.setAutoSelect( false );
            selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            // Clear any selection that might be there.
            selectionModel.clearSelection();
            // Add listener
            selectionModel.addListSelectionListener( this );
        }
        catch ( Exception ex )
        {
            ErrorLog.log( "Failed to create ValidationProblemListPanel.  Msg:" + ex.toString() );
            bRes = false;
        }

        JTabbedPane tabbedPane = new JCommonTabbedPane();
        tabbedPane.addTab( TopoResources.getStr( "valid.win.tab_prob.title" ), null, m_problemList,
            TopoResources.getStr( "valid.win.tab_prob.ttip" ) );

        tabbedPane.setBorder( BorderFactory.createEmptyBorder( 2, 2, 0, 0 ) );

        JPanel btnPanel = new JPanel();
        btnPanel.setLayout( new BoxLayout( btnPanel, BoxLayout.X_AXIS ) );
        // The button row gets an empty border that matches the look-and-feel's divider insets;
        // when that key is not defined, no border is set.
        Insets insets = UIManager.getInsets( "ApplicationPaneDivider.insets" );
        if ( insets != null )
        {
            btnPanel.setBorder( BorderFactory.createEmptyBorder( insets.top, insets.left, insets.bottom, insets.right ) );
        }
        btnPanel.add( m_cbFitResults );
        btnPanel.add( Box.createHorizontalGlue() );
        btnPanel.add( btnRun );
        btnPanel.add( btnReset );

        add( tabbedPane, BorderLayout.CENTER );
        add( btnPanel, BorderLayout.SOUTH );

        // Closing the window clears the diagnosis right away, even before dispose runs.
        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                clearInterfaces();
            }
        } );

        return bRes;
    }

    //===========================================================================
    /**
     * Get the selection model
     * 
     * @return the selection model
     **/
    //===========================================================================
    private TableListSelectionModel getSelectionModel()
    {
        // Callers need m_problemList to exist; the table's model is cast to
        // TableListSelectionModel for its anchor and auto-select methods.
        return ( TableListSelectionModel ) m_problemList.getTable().getSelectionModel();
    }

    //===========================================================================
    /**
     * ListSelectionListener interface
     */
    //===========================================================================
    @Override
    public void valueChanged( ListSelectionEvent e )
    {
        TableListSelectionModel selModel = ( TableListSelectionModel ) e.getSource();

        // Ignore events without a selection model
        if ( null == selModel )
        {
            return;
        }

        // Events sent while the selection is still adjusting are skipped, so there is one
        // diagnosis for each completed change.
        if ( ! e.getValueIsAdjusting() )
        {
            int iSelIndex = selModel.getAnchorSelectionIndex();
            Object rowID = null;

            // If the anchor row is not selected, for example after a reset, rowID stays null and
            // diagnoseProblem just clears the display.
            if ( selModel.isSelectedIndex( iSelIndex ) )
            {
                // Acquire rowID ( problem ID )
                rowID = m_problemList.getVisibleRowIDByIndex( iSelIndex );
            }

            diagnoseProblem( rowID );
        }
    }

    //===========================================================================
    /**
     * Diagnose the problem with the given ID
     * 
     * @param problemID ID of the problem 
     **/
    //===========================================================================
    private void diagnoseProblem( Object problemID )
    {
        // Fitting applies only when there is a problem to show; for a null ID bFit is false
        // whatever the checkbox says.
        boolean bFit = ( null == problemID ) ? false : m_cbFitResults.isSelected();
        TestResult testResult;

        // m_inspector is null once clearInterfaces has run, so selection events that arrive after
        // closing do nothing.
        if ( null != m_inspector )
        {
            // Diagnose
            m_display.displayResult( null, false );

            if ( null != problemID )
            {
                // Acquire the test result
                testResult = m_inspector.getTestResultByID( problemID );

                if ( null != testResult )
                {
                    m_display.displayResult( testResult, bFit );
                }
            }
        }
    }

    //===========================================================================
    /**
     * Run graph validation.
     **/
    //===========================================================================
    private void runValidation()
    {
        // Validation runs on a separate thread, which leaves the event thread free to show the
        // progress dialog; the worker stops the dialog when runValidation returns.
        final ProgressDialog pd = new ProgressDialog( this, TopoResources.getStr( "valid.throb.title" ), false );
        Thread t = new Thread( new Runnable() {
            @Override
            public void run()
            {
                m_inspector.runValidation( null );
                pd.stop();
            }
        } );

        t.start();
        pd.show();
    }
}
