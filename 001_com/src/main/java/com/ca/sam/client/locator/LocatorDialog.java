/*
 * Wraps the locator widget in a dialog, modal or not, with OK and Cancel buttons and a status
 * label fed by the widget. OK broadcasts a LocatorSelectionRequestMessage on the window bus with
 * the dialog's inclusion and attribute IDs. It keeps the first list-shaped reply as the
 * selections, then shuts the widget down and closes. Cancel and the window-closing event skip the
 * broadcast, so the selections stay empty. Callers read the result through getLocatorSelections
 * after the dialog has closed.
 */
package com.ca.sam.client.locator;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Modal dialog for locating CIs.
 * This wrapper allows the Locator Widget to be used in modal and non-modal
 * sections.
 * 
 */
public class LocatorDialog extends DDialog
{
	private static final long serialVersionUID = 260L;

	private LocatorWidget locatorPanel;
	private JButton okButton;
    private JButton cancelButton;
	private JCommonLabel statusLabel;

	/**
	 * Starts as an empty list, so a cancelled dialog or a broadcast with no usable reply yields no
	 * selections, not null.
	 */
	private java.util.List<ObjRowList<CsModelHandle>> selList = new ArrayList<ObjRowList<CsModelHandle>>();
    private java.util.List<Integer> attrIDs;

	private LocatorSelectionRequestMessage.INCLUSION dataIncl;
	
	public LocatorDialog(Component parent, ApplicationContext ctx, Locale loc, boolean modal, 
		RenderContext renderContext,
		LocatorSelectionRequestMessage.INCLUSION dataInclusion,
		java.util.List<Integer> attrIDs)
	{
		super(parent, ResourceManager.getString(LocatorMainFrame.class, "Title"), modal);
	
		// dataIncl and attrIDs must be set before createUI, because the widget and the OK handler
		// built there read them.
		dataIncl = dataInclusion;
        this.attrIDs = attrIDs;
		createUI(parent, ctx, loc, renderContext);
		setLocationRelativeTo(parent);
	}
	
	public java.util.List<ObjRowList<CsModelHandle>> getLocatorSelections()
	{ return selList; }
	

	private void createUI(Component parent, ApplicationContext appContext, Locale loc,
		RenderContext renderContext)
	{
		setVisible(false);
		setLayout(new BorderLayout());
		try
		{
			// statusLabel is assigned later, in createButtonPanel, so this override can write to
			// it only after that panel has been built.
			locatorPanel = new LocatorWidget(appContext, loc, renderContext, dataIncl)
			{
				public void setStatusText(String text)
				{
					statusLabel.setText(text);
				}
			};
			
			locatorPanel.setPreferredSize(LocatorWidget.getPreferredSize(parent));

		    add(locatorPanel, BorderLayout.CENTER);
			add(createButtonPanel(), BorderLayout.SOUTH);
			locatorPanel.setVisible(true);
            
		    pack();
			locatorPanel.initializePanes();
		}
		catch(Exception ex)
		{
			// On failure the exception is logged and the dialog is left partly built; exit copes
			// with a null locatorPanel.
			ErrorLog.logException("", ex, true);
		}
	}

	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());

        cancelButton = new JCommonButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener
        (
        	new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
                    exit();
                    closeDialog();
        		}
        	}

        );

		
		okButton = new JCommonButton(StandardLabels.OK);
        okButton.setMnemonic(StandardLabels.OKMNEMONIC.byteValue());
        okButton.setToolTipText(ResourceManager.getString(this.getClass(), "ok_sel.tooltip"));
        okButton.addActionListener
        (
        	new ActionListener()
        	{
	    		public void actionPerformed(ActionEvent e)
	    		{
					// send out the message.
					//
					Object res = WindowBus.broadcast(okButton, 
						new LocatorSelectionRequestMessage(dataIncl, attrIDs));
					// The bus result is treated as a list of replies, and only the first entry is
					// used, and only when it is itself a list. For example, a result [[rowA,
					// rowB]] sets selList to [rowA, rowB].
					if(null != res &&
					   res instanceof java.util.List &&
					   ((java.util.List)res).size() > 0)
					{
						Object obj = ((java.util.List)res).get(0);
						if(obj instanceof java.util.List)
							selList = (java.util.List<ObjRowList<CsModelHandle>>)obj;
					}
                    exit();
                    closeDialog();
	    		}
	        }
        );

    	Box buttonBox = new Box(BoxLayout.X_AXIS);

		statusLabel = new JCommonLabel(); 
		
		buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(okButton);
		buttonBox.add(cancelButton);
		panel.add(statusLabel, BorderLayout.WEST);
		panel.add(buttonBox, BorderLayout.EAST);

		// Uses the look and feel's divider insets for the border when they are defined, otherwise
		// a fixed empty border of 3, 5, 5, 10 (top, left, bottom, right).
		Insets insets = UIManager.getInsets
		(
			"ApplicationPaneDivider.insets"
		);

		if(null != insets)
		{
			panel.setBorder
			(
				BorderFactory.createEmptyBorder
				(
					insets.top, insets.left, 
					insets.bottom, insets.right
				)
			);
		}
		else
		{
			panel.setBorder
			(
				BorderFactory.createEmptyBorder(3,5,5,10)
			);
		}

		return panel;
	}
	
	/**
	 * Diverts window events to our application exit handler.
	 *
	 * @param evt event
	 */

    protected void processWindowEvent(WindowEvent evt)
    {
        // Closing from the window frame shuts the widget down only when okToClose allows it, and
        // the event still reaches the superclass either way.
        if(evt.getID() == WindowEvent.WINDOW_CLOSING && okToClose())
        {
			exit();
        }
	
		super.processWindowEvent(evt);
    }

	/**
	 * Always returns true; the widget's own exit result is ignored here, unlike in
	 * LocatorMainFrame.
	 */
	public boolean exit()
	{
		if(null != locatorPanel)
			locatorPanel.exit();
		return true;
	}
}
