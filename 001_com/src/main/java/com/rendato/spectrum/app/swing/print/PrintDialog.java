/*
 * Shows a modal dialog where the user picks a printer, one of the given printable components, its
 * boolean options and, for multi-view components, a view, then prints it behind a cancellable
 * status dialog. The constructor builds the combo box, checkboxes and radio buttons from the
 * components. Each later list selection re-runs the routines that enable checkboxes, enable and
 * select radio buttons, and put orientation and job name into the shared attribute set. On OK,
 * print() copies checkbox states into the selected item's option map, asks the component for a
 * Printable and submits the job as a queued task. Static fields remember the printer, the chosen
 * component and each component's options for the next dialog.
 */
package com.rendato.spectrum.app.swing.print;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.MutableInt;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.print.CancelablePrintJob;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PrintDialog extends DDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Resource keys are this class name, a dot and a suffix such as title or printing.
	 */
	private static String packageName = PrintDialog.class.getName() + ".";
	
	/**
	 * One entry of the component combo box; its options map is what print() fills from the
	 * checkboxes and stores for reuse.
	 */
	private static class ListItem
	{
		PrintableComponent c;
		String name;
		Map<String, Boolean> options;
		
		ListItem(PrintableComponent c)
		{
			this.c = c;
			name = ResourceManager.getString(c.getPrintableName(), null);
			// A component printed before gets back the very map stored by print(), with the user's
			// last choices. Otherwise the global defaults are laid down first and the component's
			// own defaults override them.
			options = lastOptionsMap.get(c.getPrintableName());
			if (options == null)
			{
				options = new HashMap<String, Boolean>();
				options.putAll(staticOptions);
				Map<String, Boolean> cOptions = c.getPrintOptions();
				if (cOptions != null)
					options.putAll(cOptions);
			}
		}
		
		/**
		 * Entries compare by printable name, the same key lastOptionsMap and lastCompName use.
		 */
		public int hashCode()
		{
			return c.getPrintableName().hashCode();
		}

		public boolean equals(Object o)
		{
			ListItem other = (ListItem)o;
			return c.getPrintableName().equals(other.c.getPrintableName());
		}
		
		public String toString()
		{
			return name;
		}
		
	}
	
	/**
	 * These statics outlive each dialog, so the next dialog reopens on the same printer, component
	 * and options.
	 */
	private static String lastServiceName = null;
	private static Map<String, Map<String, Boolean>> lastOptionsMap = new HashMap<String, Map<String, Boolean>>();
	private static String lastCompName = null;
	/**
	 * Options every non-self-printing component supports; setOptionCBs treats keys found here as
	 * global and all other keys as component-specific.
	 */
	private final static Map<String, Boolean> staticOptions = new HashMap<String, Boolean>();
	static
	{
		staticOptions.put(PrintableComponent.FORCE_BG_TO_WHITE, Boolean.FALSE);
	}
	
	private DocFlavor FLAVOR = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
	private JComboBox whatList;
	private JButton printSetupBtn;
	private JButton printBtn;
	private JButton cancelBtn;
	private JLabel printerLabel;
	private ButtonGroup radioGroup;
	private Box radioBox;
	/**
	 * One checkbox per option key, shared by all list entries.
	 */
	private Map<String, JCheckBox> optionCBMap = new HashMap<String, JCheckBox>(); 
	private PrintService printService;
	/**
	 * One set per dialog holding job name, orientation and whatever the printer setup dialog
	 * writes; job.print receives all of it.
	 */
	private HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
	
	public PrintDialog(
			Component parentComponent, 
			Collection<PrintableComponent> printableComponents) throws PrinterException
	{
		super(	
				JOptionPane.getFrameForComponent(parentComponent),
				ResourceManager.getString(packageName + "title", null), 
				true);

		// With no remembered printer the default service is tried first. Otherwise the list is
		// searched by the remembered name. If that finds nothing, the default service and then
		// the first service are used.
		if (lastServiceName == null)
			printService = PrintServiceLookup.lookupDefaultPrintService();
		if (printService == null)
		{
			PrintService ps[] = PrintServiceLookup.lookupPrintServices(null, null);
			if (ps != null && ps.length > 0)
			{
				if (lastServiceName != null)
				{
					for (int i = 0; i < ps.length; i++)
					{
						if (lastServiceName.equals(ps[i].getName()))
						{
							printService = ps[i];
							break;
						}
					}
				}
				if (printService == null)
					printService = PrintServiceLookup.lookupDefaultPrintService();
				if (printService == null)
					printService = ps[0];
			}
		}
		// showDialog turns this into an error message.
		if (printService == null)
			throw new PrinterException(ResourceManager.getString(packageName + "noPrinters", null));
		
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	    panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		Box setupBox	= Box.createHorizontalBox();
		TitledBorder title = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
				ResourceManager.getString(packageName + "printer", null));

		setupBox.setBorder(new CompoundBorder(title, new EmptyBorder(10,10,10,10)));
		printerLabel = new JLabel(printService.getName());
		printerLabel.setPreferredSize(new Dimension(220, 20));
		printerLabel.setMaximumSize(new Dimension(Short.MAX_VALUE, 20));
		printSetupBtn = new JButton(ResourceManager.getString(packageName + "printSetup", null));
		printSetupBtn.setEnabled(true);
		printSetupBtn.addActionListener(this);
		printSetupBtn.setToolTipText(ResourceManager.getString(packageName + "printSetupTip", null));
		setupBox.add(printerLabel);
		setupBox.add(Box.createRigidArea(new Dimension(0,20)));
		setupBox.add(printSetupBtn);
	    panel.add(setupBox);
	    
	    panel.add(Box.createRigidArea(new Dimension(20,0)));
	    
		Box whatBox = Box.createVerticalBox();
		title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), ResourceManager.getString(packageName + "what", null));
		whatBox.setBorder(new CompoundBorder(title, new EmptyBorder(10,10,10,10)));
	    
	    // Stays true only if every listed component prints itself, and in that case the global
	    // background option gets no checkbox.
	    boolean bSelfPrintableOnly = true;
		ListItem itemToSelect = null;
	    ArrayList<ListItem> listModel = new ArrayList<ListItem>();
	    for (Iterator<PrintableComponent> iter = printableComponents.iterator(); iter.hasNext();)
	    {
	    	PrintableComponent c = iter.next();
	    	// Components without a printable name are not listed, though their options and views
	    	// still add checkboxes and radio buttons below.
	    	if (c.getPrintableName() != null)
	    	{
	    		ListItem item = new ListItem(c);
	    		listModel.add(item);
	    		if (lastCompName != null && lastCompName.equals(c.getPrintableName()))
	    			itemToSelect = item;
	    		bSelfPrintableOnly = bSelfPrintableOnly && (c instanceof SelfPrintableComponent);
	    	}
	    }
	    whatList = new JComboBox(listModel.toArray());
	    // The listener is attached after the initial selection, so that selection fires no action
	    // event; the constructor therefore calls the refresh methods itself below.
	    if (listModel.size() > 0)
	    {
		    if (itemToSelect == null)
		    	whatList.setSelectedIndex(0);
		    else
		    	whatList.setSelectedItem(itemToSelect);
	    	whatList.addActionListener(this);
	    	whatList.setPreferredSize(new Dimension(150, 20));
	    	whatList.setMaximumSize(new Dimension(Short.MAX_VALUE, 20));
	    }
		whatBox.add(whatList);
		
		whatBox.add(Box.createRigidArea(new Dimension(0,15)));
	    	
		Box outerBox = Box.createHorizontalBox();
		
		Box optionsBox = Box.createVerticalBox();
		optionsBox.add(Box.createHorizontalGlue());
		
		// Checkboxes must exist before setOptionCBs reads optionCBMap; orientation and job name go
		// into attributes for the initial selection.
		initOptionCBs(printableComponents, optionsBox, !bSelfPrintableOnly);
		setOptionCBs();
		setOrientation();
		setJobName();
		
		outerBox.add(optionsBox);

		// Group and box are created before initRadioButtons, which adds buttons to both.
		radioGroup = new ButtonGroup();	
		radioBox = Box.createVerticalBox();
		initRadioButtons(printableComponents);
		setRadioButtons();
		outerBox.add(radioBox);
		
		whatBox.add(outerBox);
		
	    panel.add(whatBox);	    
	    
	    panel.add(Box.createRigidArea(new Dimension(0,20)));
	    
	    JPanel buttonBox = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
	    printBtn = new JButton(StandardLabels.OK);
	    printBtn.addActionListener(this);
	    cancelBtn = new JButton(StandardLabels.CANCEL);
	    cancelBtn.addActionListener(this);
	    buttonBox.add(printBtn);
	    buttonBox.add(cancelBtn);
	    panel.add(buttonBox);
	    
	    getContentPane().add(panel);
	    
	    setResizable(false);
	    
	    setIconImage(ClientAppBase.getAppImage().getImage());
	    pack();
	    
		setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
		getRootPane().setDefaultButton(printBtn);
		whatList.requestFocusInWindow();
	}
	
	/**
	 * The option key serves as action command, map key and resource key for the label.
	 */
	private void addOptionCB(String option, Box box)
	{
		JCheckBox cb = new JCheckBox(ResourceManager.getString(option, null));
		cb.setAlignmentX(Box.LEFT_ALIGNMENT);
		cb.setVisible(true);
		cb.setActionCommand(option);
		box.add(cb);
		optionCBMap.put(option, cb);
	}
	
	/**
	 * Each option key gets exactly one box, however many components share it; the global
	 * background box comes first when wanted.
	 */
	private void initOptionCBs(Collection<PrintableComponent> printableComponents, Box box, boolean bAddDefaultOptions)
	{
		if (bAddDefaultOptions)
			addOptionCB(PrintableComponent.FORCE_BG_TO_WHITE, box);

		for (Iterator<PrintableComponent> iter = printableComponents.iterator(); iter.hasNext();)
	    {
	    	PrintableComponent c = iter.next();
	    	Map<String, Boolean> options = c.getPrintOptions();
	    	if (options != null)
	    	{
	    		for (Iterator<String> iter2 = options.keySet().iterator(); iter2.hasNext();)
	    		{
	    			String name = iter2.next();
	    			if (optionCBMap.get(name) == null)
	    			{
		    			addOptionCB(name, box);
	    			}
	    		}
	    	}
	    }
		
	}
	
	/**
	 * Worked case: a non-self-printing item with options {background false, fit true} gets both
	 * boxes enabled with only fit checked, while an option that only another component offers
	 * stays disabled. Global boxes keep their earlier enabled state until this item's own keys
	 * re-enable them.
	 */
	private void setOptionCBs()
	{
		for (Iterator<String> iter = optionCBMap.keySet().iterator(); iter.hasNext();)
		{
			String name = iter.next();
			JCheckBox cb = optionCBMap.get(name);
			// Disable if option is not available globally.
			if (staticOptions.get(name) == null)
				cb.setEnabled(false);
		}
		ListItem item = (ListItem)whatList.getSelectedItem();
		if (item != null)
		{
			for (Iterator<String> iter = item.options.keySet().iterator(); iter.hasNext();)
			{
				String name = iter.next();
				JCheckBox cb = optionCBMap.get(name);
				if (cb != null)
				{
					cb.setEnabled(true);
					Boolean value = item.options.get(name);
					cb.setSelected(value);
				}
			}
			if (item.c instanceof SelfPrintableComponent)
			{
				for (Iterator<String> iter = optionCBMap.keySet().iterator(); iter.hasNext();)
				{
					String name = iter.next();
					JCheckBox cb = optionCBMap.get(name);
					// Self-printing components don't use the global options.
					if (null != staticOptions.get(name))
						cb.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * View names are cut at their first @ and deduplicated across components, so ALL@true and
	 * ALL@false share one button whose action command is ALL.
	 */
	private void initRadioButtons(Collection<PrintableComponent> printableComponents)
	{
		Set<String> nameSet = new HashSet<String>();
		for (Iterator<PrintableComponent> iter = printableComponents.iterator(); iter.hasNext();)
	    {
	    	Object obj = iter.next();
	    	if (obj instanceof MultiPrintableComponent)
	    	{
	    		MultiPrintableComponent c = (MultiPrintableComponent)obj;
	    		String viewNames[] = c.getViewNames();
	    		for (int i = 0; viewNames != null && i < viewNames.length; i++)
	    		{
	    			String name = viewNames[i];
	    			int index = viewNames[i].indexOf('@');
	    			if (index >= 0)
	    				name = viewNames[i].substring(0, index);
	    			if (!nameSet.contains(name))
	    			{
	    				JRadioButton b = new JRadioButton(ResourceManager.getString(name, null));
	    				b.setVisible(true);
	    				b.setActionCommand(name);
		    			radioGroup.add(b);
		    			radioBox.add(b);
		    			nameSet.add(name);
	    			}
	    		}
	    	}
	    }
	}
	
	private void setRadioButtons()
	{
		for (Enumeration<AbstractButton> e = radioGroup.getElements(); e.hasMoreElements();)
		{
			e.nextElement().setEnabled(false);
		}
		ListItem item = (ListItem)whatList.getSelectedItem();
		if (item != null && item.c instanceof MultiPrintableComponent)
		{
			MultiPrintableComponent c = (MultiPrintableComponent)item.c;
    		String viewNames[] = c.getViewNames();
    		boolean first = true;
    		for (int i = 0; viewNames != null && i < viewNames.length; i++)
    		{
    			String name = viewNames[i];
    			boolean enabled = true;
    			int index = viewNames[i].indexOf('@');
    			if (index >= 0)
    			{
    				name = viewNames[i].substring(0, index);
    				enabled = "@true".equals(viewNames[i].substring(index));
    			}
    	    	for (Enumeration<AbstractButton> e = radioGroup.getElements(); e.hasMoreElements();)
    			{
    	    		AbstractButton b = e.nextElement();
    				if (b.getActionCommand().equals(name))
    				{
    					b.setEnabled(enabled);
    					if (first)
    					{
    						first = false;
    						b.setSelected(true);
    					}
    				}
    			}
    		}
		}
		
	}
	
	/**
	 * The attribute set holds one attribute per category, so this replaces any earlier JobName.
	 */
	private void setJobName()
	{
		ListItem item = (ListItem)whatList.getSelectedItem();
		if (item != null)
			attributes.add( new JobName(item.name, null) );
	}
	
	/**
	 * Maps PageFormat constants to print attributes, and any other value falls back to portrait.
	 * The new orientation replaces the earlier one, including one chosen in the printer setup
	 * dialog.
	 */
	private void setOrientation()
	{
		ListItem item = (ListItem)whatList.getSelectedItem();
		if (item == null)
			return;
		int orient = item.c.getPrintOrientation();
		OrientationRequested orientReq = OrientationRequested.PORTRAIT;
		switch(orient)
		{
		case PageFormat.LANDSCAPE:
			orientReq = OrientationRequested.LANDSCAPE;
			break;
		case PageFormat.PORTRAIT:
			orientReq = OrientationRequested.PORTRAIT;
			break;
		case PageFormat.REVERSE_LANDSCAPE:
			orientReq = OrientationRequested.REVERSE_LANDSCAPE;
			break;
		}
		attributes.add(orientReq);	
	}
	
	/**
	 * Runs on OK. It remembers printer and component, saves the option flags and builds the
	 * Printable. When there is one, it queues the print task while the modal status dialog blocks
	 * here until it closes.
	 */
	private void print()
	{
		// Recorded before the null check, so the printer is remembered even when nothing is
		// selected.
		lastServiceName = printService.getName();
		ListItem item = (ListItem)whatList.getSelectedItem();
		if (item == null)
			return;
		lastCompName = item.c.getPrintableName();
		Map<String, Boolean> options = item.options;
		// Each option takes its checkbox's checked state, a disabled box included; an option with
		// no box is set to false.
		for (Iterator<Map.Entry<String, Boolean>> iter = options.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry<String, Boolean> entry = iter.next();
			String name = entry.getKey();
			JCheckBox cb = optionCBMap.get(name);
			if (cb != null && cb.isSelected())
				entry.setValue(Boolean.TRUE);
			else
				entry.setValue(Boolean.FALSE);
		}
		// Stores the same map object the item holds, which the next ListItem for this name picks
		// up.
		lastOptionsMap.put(item.c.getPrintableName(), options);
		
		Printable pc = null;
		// The selected radio button's action command is the suffix-free view name built in
		// initRadioButtons.
		if (item.c instanceof MultiPrintableComponent)
		{
			ButtonModel bm = radioGroup.getSelection();
			pc = ((MultiPrintableComponent)item.c).getPrintable(bm.getActionCommand(), options);
		}
		else
			pc = item.c.getPrintable(options);
		final Printable printable = pc; 
		
		// With no Printable nothing is printed and the dialog simply closes.
		if (printable != null)
		{
			// Page counter and format arguments are shared with the wrapper and the error path;
			// the message starts on page 1.
			final MutableInt page = new MutableInt(1);
			final Object[] fo = new Object[] {item.name, page};
			// The only option is a localized Cancel button, so a value that is neither null nor
			// uninitialized after closing means it was pressed.
			final JOptionPane statusPane = new JOptionPane(
					ResourceManager.formatString(packageName + "printing", fo, null), 
					JOptionPane.PLAIN_MESSAGE, 
					JOptionPane.DEFAULT_OPTION, null, 
					new Object[] {UIManager.get("OptionPane.cancelButtonText", LocaleManager.getApplicationLocale())});
			
			final JDialog statusDialog = statusPane.createDialog(this, ResourceManager.getString(packageName + "statusTitle", null));
			statusDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			
			statusDialog.setIconImage(ClientAppBase.getAppImage().getImage());
		
			// Called during job.print, possibly more than once per page. lastPage holds the
			// message back until a higher index appears: index 0 keeps the initial page 1, and
			// index 1 shows page 2. invokeLater moves the update onto the event thread.
			final Printable printWrapper = new Printable()
			{
				int lastPage = 0; 
				public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
				{
					int ret = printable.print(g, pageFormat, pageIndex);
					if (ret == Printable.PAGE_EXISTS && pageIndex > lastPage)
					{
						lastPage = pageIndex;
						page.setValue(pageIndex + 1);
						fo[0] = item.name;
						fo[1] = page;
						final String msg = ResourceManager.formatString(packageName + "printing", fo);
						SwingUtilities.invokeLater(
								new Runnable()
								{
									public void run()
									{
										statusPane.setMessage(msg);
									}
								});
					}
					return ret;
				}
			};
			// Created here rather than in the task, so the cancel branch below can reach the same
			// job.
			final DocPrintJob job = printService.createPrintJob();
			ThreadPool.addToGlobalQueue(
				new ThreadTask()
				{
					public void performTask()
					{
					try
					{
							PrintJobListener pjListener = new PrintJobAdapter() 
							{
								// When the service has taken all the data, the completion message
								// is shown and the status dialog disposed, which releases the
								// setVisible call below.
								public void printDataTransferCompleted(PrintJobEvent e)
								{
									SwingUtilities.invokeLater(
											new Runnable()
											{
												public void run()
												{
													statusPane.setMessage(ResourceManager.getString(packageName + "completed"));
													Disposer.dispose(statusDialog);
												}
											});
								}
							};
							// Self-printing Printables drive the job and listener themselves;
							// others are wrapped in a SimpleDoc with the page-tracking wrapper and
							// this dialog's attributes.
							if (printable instanceof SelfPrintable)
							{
								((SelfPrintable)printable).print(job, pjListener);
							}
							else
							{
								job.addPrintJobListener(pjListener);
								DocAttributeSet das = new HashDocAttributeSet();
								Doc doc = new SimpleDoc(printWrapper, FLAVOR, das);
								job.print(doc, attributes);
							}
					}
					catch(Throwable e)
					{
						// The error text reuses the shared argument array, and the status dialog
						// stays open showing it until the user closes it.
						fo[0] = e.getMessage();
						final String msg = ResourceManager.formatString(packageName + "error", fo);
						SwingUtilities.invokeLater(
								new Runnable()
								{
									public void run()
									{
										statusPane.setMessage(msg);
									}
								});
					}
					}
					public String getName()
					{
						return "PringDialog.print";
					}
				});
			// Blocks until the completion listener disposes the dialog, the user closes its
			// window, or the user presses Cancel.
			statusDialog.setVisible(true);
			// The dialog from createDialog sets the value to null on window close, leaves it
			// uninitialized when closed from code, and sets it to the button text when Cancel is
			// pressed. Only the last case cancels the job, and only if the job is a
			// CancelablePrintJob.
			Object selectedValue = statusPane.getValue();
			if (selectedValue != null)
			{
				if (!selectedValue.equals(JOptionPane.UNINITIALIZED_VALUE) &&
						(job instanceof CancelablePrintJob) )
				{
					ThreadPool.addToGlobalQueue(
							new ThreadTask()
							{
								public void performTask()
								{
								try
								{
										((CancelablePrintJob)job).cancel();
								}
								catch(Throwable e)
								{
									e.printStackTrace();
								}
							}
							public String getName()
							{
								return "PrintDialog.print";
							}
					});
				}
			}
			else
				Disposer.dispose(statusDialog);			
		}
		
		// Reached after the status dialog closes, or at once when there is no Printable.
		Disposer.dispose(this);
	}
	
	/**
	 * A new list selection refreshes radio buttons, checkboxes, orientation and job name together,
	 * as the constructor does.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == whatList)
		{
			setRadioButtons();
			setOptionCBs();
			setOrientation();
			setJobName();
		}
		else if (e.getSource() == printSetupBtn)
		{
		    // ServiceUI.printDialog writes the user's choices into attributes and returns null
		    // when cancelled, which leaves the current printer unchanged.
		    PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
		    PrintService ps = ServiceUI.printDialog(null, 50, 50, services, printService, FLAVOR, attributes);
		    if (ps != null)
		    {
		    	printService = ps;
		    	printerLabel.setText(printService.getName());
		    }
		}
		else if (e.getSource() == printBtn)
		{
			print();
		}
		else if (e.getSource() == cancelBtn)
		{
			Disposer.dispose(this);
		}
	}
	
	/**
	 * A null or empty collection, or a PrinterException such as no printers, becomes an error
	 * message instead of a dialog. The dialog is modal, so setVisible returns only once it is
	 * closed.
	 */
	public static void showDialog(
			Component parentComponent, 
			Collection<PrintableComponent> printableComponents)
	{
		if (printableComponents != null && printableComponents.size() > 0)
		{
			try
			{
				PrintDialog dialog = new PrintDialog(parentComponent, printableComponents);
				dialog.setVisible(true);
			} 
			catch(PrinterException e)
			{
				WindowUtils.showMessageDialog(parentComponent, e.getMessage(), StandardLabels.PRINT, JOptionPane.ERROR_MESSAGE);
			}
			catch(SecurityException e)
			{
				WindowUtils.showMessageDialog(parentComponent, "Printing is not available due to security restrictions", StandardLabels.PRINT, JOptionPane.ERROR_MESSAGE);
			}
		}
		else
			WindowUtils.showMessageDialog(parentComponent, ResourceManager.getString(PrintDialog.class, "noPrintItems", null), StandardLabels.PRINT, JOptionPane.ERROR_MESSAGE);
	}
}
