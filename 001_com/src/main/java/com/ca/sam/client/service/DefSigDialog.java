/*
 * Lets the user pick a domain, shows one slider per class of that domain, and writes back only the
 * sliders that were moved as class significance values. The constructor resolves the domain first.
 * init then builds a description header, a scrollable two-column grid of slider rows sorted by
 * class name, and a button row. The sliders, value labels and changed flags are three parallel
 * arrays indexed in class-lookup order, and m_ix2id maps each index to its class ID. The slider
 * listeners, the reset action and the OK action all share this state. OK queues a task that posts
 * the repository update to the event thread, and the dialog closes only when the update reports no
 * error.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.LegacyClassMap;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.topology.util.CIClassLookup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * 
 * This panel allows the user to change Definition significance values
 * by displaying a slider and its value for each class name in a
 * scrollable two-column grid. 
 */
public class DefSigDialog extends DDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Domain returned by ServiceMainFrame.selectDomain. A negative value means no domain, and the
	 * dialog closes before any content is built.
	 */
	private final long domainID;
	private JSlider[] sigSlider;
	private JLabel[]  valLabel;
	private boolean[] bValChanged;
	/**
	 * Class count reported by CIClassLookup for the domain. It sizes the parallel arrays and
	 * bounds every loop over them.
	 */
	int totClasses;
	/**
	 * Maps a slider index (its position in getClassIDs order) to the class ID. The grid is sorted
	 * by name, so the on-screen position says nothing about the array index.
	 */
	private Map<Integer, Integer> m_ix2id;
	
	private JButton cancelButton;
	private JButton createOKButton;
	private JButton resetDefButton;
	
	public DefSigDialog(Component parent) 
	{
		super( JOptionPane.getFrameForComponent(parent), "", true );
		domainID = ServiceMainFrame.selectDomain(parent);
		// On a negative domain ID the dialog closes and returns before init, so the arrays and
		// buttons are never created.
		if(domainID <0)
		{ cleanClose(); return; }//error
		setMinimumSize(new Dimension(640,550));
		setMaximumSize(new Dimension(1024,768));
		setLocationRelativeTo( parent );
		init();
		setVisible(true);
	}
	
	private void init() {
		setTitle(ResourceManager.getString(getClass(), "DefSignifiEditor"));

		// Create the sub panels
        final JPanel titlePanel   = createTitlePanel();
        final JScrollPane contentPanel = createContentPanel();
        final JPanel buttonPanel  = createButtonPanel();

        // Add the panels to this
        setLayout(new BorderLayout());
		add(titlePanel,   BorderLayout.NORTH );
		add(contentPanel, BorderLayout.CENTER);
		add(buttonPanel,  BorderLayout.SOUTH );
	}
	
	/**
     * Create a title panel.
     */
    @SuppressWarnings("serial")
	private JPanel createTitlePanel() {
        // Create a dummy label to pick up the correct background and
        // foreground colors and the correct font
        final JLabel dummyLabel = new JLabel();

        // Create the description text area.
        final JTextArea descTextArea = new JTextArea(
        								ResourceManager.getString(getClass(),"DescText"));
        descTextArea.setEditable(false);
        descTextArea.setLineWrap(true);
        descTextArea.setRows(2);
        descTextArea.setFont(dummyLabel.getFont());
        descTextArea.setForeground(dummyLabel.getForeground());
        descTextArea.setBackground(dummyLabel.getBackground());
        descTextArea.setWrapStyleWord(true);
        descTextArea.setBorder(new EmptyBorder(0, 4, 0, 0));

        // Set the description area inside the panel
        final JPanel retPanel = new JPanel(new BorderLayout());
        retPanel.add(descTextArea);
        retPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        return retPanel;
    }

    /**
     * Create the scrollable panel holding a significance slider for each class.
     */
    private JScrollPane createContentPanel() 
    {
		JPanel retPanel = new JPanel();
		retPanel.setLayout(new GridBagLayout());

		totClasses = CIClassLookup.getClassCount(domainID);
		
		sigSlider = new JSlider[totClasses];
		valLabel  = new JLabel[totClasses];
		bValChanged= new boolean[totClasses];
		// Capacity equals the class count and the load factor is 1.0, so the table should hold
		// every index without rehashing.
		m_ix2id = new Hashtable<Integer, Integer>(totClasses, 1.0F);
		
		//create a class name sorted tree set using a tree map
		TreeMap<String,JPanel>	tm = new TreeMap<String,JPanel>();	
		int iClassIndex = 0;
		for ( Integer classID : CIClassLookup.getClassIDs(domainID) ) 
		{
			m_ix2id.put(iClassIndex, classID);
			String clsName = CIClassLookup.getClassName(domainID, classID.intValue());
			tm.put( clsName, createSigSlider( iClassIndex,
							      CIClassLookup.getSignificance(domainID, classID),
							      clsName ) );
			iClassIndex++;
		}

		//assign two columns and number to half the size of the tree set
		Collection<JPanel> sliders = tm.values();
		// half is the last row index of the first column, tested after y is incremented. With 7
		// panels, half=2: rows 0-2 go to column 0 and the other 4 go to column 1. With 8 panels,
		// half=3, giving 4 and 4. With 1 panel, half=-1, so the single panel lands in column 1.
		int half = (sliders.size()/2)-1, x=0, y=0;
		GridBagConstraints c = new GridBagConstraints();
		for ( JPanel slider : sliders ) 
		{
			// x never returns to 0, so the switch to the second column happens at most once.
			if(x==0 && y>half)
			{
				x=1;//second column
				y=0;//start from top
			}
			c.gridx = x;
			c.gridy = y++;
			retPanel.add( slider, c);
		}
		// The panels now belong to retPanel, so the sorting map is no longer needed.
		tm.clear();

		//create scroll pane and add panel to it and return it
		JScrollPane sp = new JScrollPane(retPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
												   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return sp;
    }
    
    /**
     * Fills slot iClassIndex of the slider, label and flag arrays and returns the row panel.
     * JSlider(1,10,iValue) rejects a significance outside 1..10 with an IllegalArgumentException.
     */
    private JPanel createSigSlider( final int iClassIndex, int iValue, String clsName )
    {
    		JLabel labelClass = new JLabel( clsName );
    		labelClass.setHorizontalAlignment(SwingConstants.RIGHT);
    		sigSlider[iClassIndex] = new JSlider(1,10,iValue);
    		valLabel[iClassIndex] = new JLabel(String.valueOf(iValue));
			bValChanged[iClassIndex] = false;

			// The slider model fires only when its value actually changes. So a reset to the same
			// value leaves the flag false, while any real change sets it for good, even if the
			// slider is moved back later.
			sigSlider[iClassIndex].addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				valLabel[iClassIndex].setText( String.valueOf(sigSlider[iClassIndex].getValue()) );
				bValChanged[iClassIndex] = true;
			}
		});

		// Three columns of 140, 100 and 60 for the name, slider and value, in one row that fills
		// the height. The constraints "c,r" below select column and row.
		final double[][] SIZE = {{140, 100, 60},
														 {TableLayout.FILL}};
		JPanel retPanel = new JPanel();
		retPanel.setLayout(new TableLayout(SIZE));

		retPanel.add( labelClass, "0,0" );
		retPanel.add( sigSlider[iClassIndex], "1,0");
		retPanel.add( valLabel[iClassIndex], "2,0");
		return retPanel;
    }

	/**
     * Create a button panel.
     */
	private final JLabel statusLabel = new JLabel();
	
    private JPanel createButtonPanel() {
        // Create the panel
        final JPanel bottomPanel = new JPanel(new BorderLayout());
		
		createOKButton = new JButton(StandardLabels.OK);
		createOKButton.addActionListener(this);
		createOKButton.setMnemonic(StandardLabels.OK_HOTKEY);
		
		cancelButton = new JButton(StandardLabels.CANCEL);
		cancelButton.addActionListener(this);
		cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		
		resetDefButton = new JButton(StandardLabels.RESET_DEFAULTS);
		resetDefButton.setToolTipText(StandardLabels.RESET_DEFAULTSTT);
		resetDefButton.addActionListener(this);

        // Assemble the button panel
        final Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(Box.createHorizontalGlue());		
		buttonBox.add(resetDefButton);
		buttonBox.add(Box.createHorizontalStrut(3));		
        buttonBox.add(createOKButton);
        buttonBox.add(Box.createHorizontalStrut(20));
		buttonBox.add(cancelButton);
        bottomPanel.add(statusLabel, BorderLayout.CENTER );
        bottomPanel.add(buttonBox, BorderLayout.EAST);

		// Set the insets of the panel to be the same as the keys divider
		final Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
		// Falls back to a fixed 5,5,5,10 border when the look and feel defines no divider insets.
		if (insets != null) {
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(insets.top,
				insets.left, insets.bottom, insets.right ));
		}
		else {
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,10));
		}

        return bottomPanel;
    }

	/**
	 * All buttons are disabled first, so the same action cannot be started twice. Cancel keeps
	 * bClose true and closes. OK closes at once only when nothing was changed. Reset re-enables
	 * the buttons and keeps the dialog open.
	 */
	public void actionPerformed(ActionEvent e) {
		Object eventSource = e.getSource();
			boolean bClose = true;
			buttonsEnabled(false);
			
			if (eventSource != cancelButton) {
				if (eventSource == createOKButton){
    				// processOKButton returns false when a save is queued. The buttons then stay
    				// disabled until that save fails or the dialog closes.
    				bClose = processOKButton();
				} 
				else if (eventSource == resetDefButton)
				{
					// The default is 6, unless the class ID is a legacy ID, in which case
					// LegacyClassMap supplies the default.
					for(int iClassIndex=0; iClassIndex<totClasses; iClassIndex++)
					{
						int iSig = 6;
						Integer classID = m_ix2id.get(iClassIndex);
						if(null != classID && false != LegacyClassMap.isLegacyID(classID.intValue()) )
						{
							iSig = LegacyClassMap.getDefaultSignificance(classID.intValue()); 
						}
						// setValue fires the slider listener, so each slider whose value really
						// changes is flagged and saved on OK.
						sigSlider[iClassIndex].setValue(iSig);
					}
					buttonsEnabled(true);
					bClose = false;
				}
			}
			
			if (bClose) 
			{
				cleanClose();
			}
	}
	
	private void cleanClose() 
    {
		// The constructor, Cancel, OK without changes and a successful save all close the dialog
		// through this method.
		closeDialog();
	}

	private void buttonsEnabled(boolean bEnable)
	{
		createOKButton.setEnabled(bEnable);
		cancelButton.setEnabled(bEnable);
		resetDefButton.setEnabled(bEnable);
	}
	
	/** Collects the values of the changed Sliders. If there are any,
	 * they are written to the database in the background, the dialog
	 * closes itself afterwards and false is returned; otherwise true
	 * is returned to let the calling function know that it can exit.
	 */
	private final HashMap<Number,Number> changedValueMap = 
								new HashMap<Number, Number>(10);

	/**
	 * Flagged sliders are copied into changedValueMap as class ID to slider value. changedValueMap
	 * is a field that is never cleared and the flags never reset, so a retry after a failure sends
	 * the same classes again with their current values.
	 */
	private boolean processOKButton() 
	{
		boolean canExit = true;
		
		for(int iClassIndex=0; iClassIndex<totClasses; iClassIndex++)
		{
			if(bValChanged[iClassIndex])
				changedValueMap.put(
						m_ix2id.get(iClassIndex), 
						sigSlider[iClassIndex].getValue());
		}
		
		if(changedValueMap.size() > 0) {
			// The pool thread only sets the status text. The repository update itself is posted to
			// the event dispatch thread with invokeLater.
			ThreadPool.addToGlobalQueue(new ThreadTask() {
				@Override
				public void performTask() {
					statusLabel.setText(ResourceManager.getString(DefSigDialog.class.getName()+".WriteDatabase"));
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try
							{
								// The type repository is fetched from the "global" context of the
								// sam client application.
								TypeRepository typRepo = (TypeRepository) ContextFactory.getContextObject(
								        "com.rendato.topo.TypeHierarchyRepository", "global", new ClientApplicationContext("sam"));
										
							    ModelActionResults<?> mar =
							    		typRepo.updateClassSignificance(domainID, changedValueMap, LocaleManager.getApplicationLocale().getLanguage());
							    
							    // A null result gets a generic error message, and the buttons come
							    // back on with the dialog still open.
							    if(mar == null)
								{
							        showErrorMsg("Error in creating the staged CI process");
							        buttonsEnabled(true);
									return;
								}
								else
								{		
								    // showErrorMsg returns false for a null or empty errorMsg, so
								    // that case counts as success and falls through to close.
								    if(showErrorMsg(mar.errorMsg))
								    {
								        buttonsEnabled(true);
										return;
										
								    }
								}
							}
							catch(Exception ex)
							{
								// An exception is logged and shown; the dialog stays open with
								// buttons enabled so the user can retry.
								ErrorLog.logException("Failed to save significance values", ex, true);
								showErrorMsg("Failed to save significance values");
								buttonsEnabled(true);
								return;
							}
							// Success path: clear the status text and close.
							statusLabel.setText("");
							cleanClose();
						}});
				}
				@Override
				public String getName() {
					// Name under which the task is queued in the global thread pool.
					return "DefSigDialog.processOKButton";
				}
			});
			
			// Returning false stops actionPerformed from closing the dialog now; the task closes
			// it later if the save succeeds.
			canExit= false;
		}
		
		return canExit;
	}
	
	/**
	 * Returns false and shows nothing for a null or empty message. Otherwise it shows an error
	 * dialog titled "<results> - <dialog title>" and returns true.
	 */
	private boolean showErrorMsg(String errMsg) 
	{
		if(errMsg == null || errMsg.length() < 1) return false;
		String resultsTitle = ResourceManager.getString(getClass(), "results");
		String windowTitle = resultsTitle + " - " + getTitle();
		WindowUtils.showMessageDialog(this, errMsg, windowTitle, JOptionPane.ERROR_MESSAGE);
		return true;
	}
	
}
