/*
 * Renders a panel of table-cell buttons, where each button runs its own model action against the
 * row's model. Every property is a semicolon-separated list, and each entry applies to the button
 * at the same position. setText creates the buttons, while tool tips, prompts, action IDs and
 * success flags are looked up by button index when needed. A click finds the button's index,
 * confirms if that button has a prompt, and runs its action on the global thread pool behind a
 * progress dialog. Errors or success are reported on the Swing event thread.
 */
package com.rendato.spectrum.app.topo.client.render;

import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ModelAPI;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ActionButtonPanelCellRenderer extends JPanel implements FieldCellRenderer, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	protected CsModelHandle mh;
    /**
     * Each ...Str field keeps the raw string for its getter, and the array beside it holds the
     * entries by position. For example, text "Start;Stop" with two action IDs gives two buttons:
     * the first runs the first ID, and the second runs the other.
     */
    protected String promptStr, prompt[];
    protected String actionIDStr;
    protected int actionID[];
    protected String toolTipTextStr, toolTipText[];
    protected String textStr, text[];
    protected String confirmSuccessStr;
    protected boolean confirmSuccess[];
    /**
     * Buttons are created only by setText, and numButtons equals their count.
     */
    protected JButton buttons[];
    protected int numButtons;
    
    
    public ActionButtonPanelCellRenderer()
    {
    	setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
    }
    
    public void setPrompt(String s) 
    {
    	promptStr = s;
    	prompt = s.split(";");
    	for (int i = 0; i < prompt.length; ++i)
    	{
    		// Entries are resolved in place, so each keeps its position and lines up with its
    		// button.
    		prompt[i] = ResourceManager.getString(prompt[i]);
    	}
    }
    
    public String getPrompt() 
    {
    	return promptStr;	
    }

    public void setActionID(String s) 
    {
    	try
    	{
    		actionIDStr = s;
    		String s2[] = s.split(";");
    		// The array is allocated before parsing, so entries after a failing one stay 0 and
    		// their buttons do nothing.
    		actionID = new int[s2.length];
    		for (int i = 0; i < s2.length; ++i)
    		{
    			actionID[i] = Attribute.parseAttrID(s2[i]);
    		}
        }
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    }
    
    public String getActionID() 
    {
    	return actionIDStr;
    }
    
    public void setToolTipText(String s) 
    {
    	toolTipTextStr = s;
    	toolTipText = s.split(";");
    	for (int i = 0; i < toolTipText.length; ++i)
    	{
    		toolTipText[i] = ResourceManager.getString(toolTipText[i]);
    	}
    	// Applied only once buttons exist; setText calls this again after creating them, so the
    	// two setters work in either order.
    	if (buttons != null)
    	{
	    	for (int i = 0; (i < toolTipText.length) && (i < buttons.length); ++i)
	    	{
	    		// A blank entry leaves that button's tool tip unset, and entries beyond the button
	    		// count are ignored.
	    		if ((toolTipText != null) && (toolTipText[i].trim().length() != 0))
	    		{
	    			buttons[i].setToolTipText(toolTipText[i]);
	    		}
	    	}
    	}
    }
    
    public String getToolTipText() 
    {
    	// Returns null, so the panel reports no tool tip of its own.
    	return null;
    }
    
    public void setText(String s) 
    {
    	textStr = s;
    	text = s.split(";");
    	for (int i = 0; i < text.length; ++i)
    	{
    		text[i] = ResourceManager.getString(text[i]);
    	}
    	// One button per text entry; each has this panel as its listener, so every click reaches
    	// actionPerformed.
    	numButtons = text.length;
    	buttons = new JButton[numButtons];
    	for (int i = 0; i < numButtons; ++i)
    	{
    		buttons[i] = new JButton();
    		buttons[i].setText(text[i]);
    		buttons[i].addActionListener(this);
    		add(buttons[i]);
    	}
    	// Reapplies tool tips set before the buttons existed.
    	if (toolTipTextStr != null)
    	{
    		setToolTipText(toolTipTextStr);
    	}
    }
    
    public String getText() 
    {
    	return textStr;
    }

    public void setConfirmSuccess(String s) 
    {
    	confirmSuccessStr = s;
    	String s2[] = s.split(";");
    	confirmSuccess = new boolean[s2.length];
    	for (int i = 0; i < s2.length; ++i)
    	{
    		// Read per button; a missing entry means that button shows no success dialog.
    		confirmSuccess[i] = Boolean.valueOf(s2[i]);	
    	}
    }
    
    public String getConfirmSuccess() 
    {
    	return confirmSuccessStr;	
    }
    
    
	/**
	 * Returns true without asking when button i has no prompt entry or its entry is blank.
	 */
	protected boolean prompt(int i) 
	{
		boolean result = true;
		if ((prompt != null) && (i < prompt.length) && (prompt[i].trim().length() != 0))
		{
			if (!prompt[i].startsWith("<html>")) 
			{
				// Stored back into the array, so each entry is wrapped only once.
				prompt[i] = "<html>" + prompt[i] + "</html>";
			}
			
			// Get a JHTMLLabel so we can control the width of the prompt
			JHTMLLabel label = new JHTMLLabel(prompt[i]);
			int maxWidth = ComponentUtils.getWidth(0.25);
			Dimension dimension = label.getPreferredSize();
			if (dimension.width > maxWidth) 
			{
				label.setPreferredSize(maxWidth);	
			}

			result = (WindowUtils.showConfirmDialog(this,
		            label,
					StandardLabels.CONFIRM,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) ==
					JOptionPane.YES_OPTION);
		}
		return result;
	}

	public Component getFieldCellRendererComponent(FieldComponent fc, RenderContext context, Object value, boolean isSelected, boolean hasFocus)
	{
		// Model handle attribute
		mh = (CsModelHandle) context.getAttrValue(AttributeID.MODEL_OBJECT); 
		// The same panel instance, and so the same buttons, serves every cell; only mh changes on
		// each render.
		return this;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		return null;
	}

	/** 
	 * Execute the action against a particular object when the button is clicked.
	 */
	public void actionPerformed(ActionEvent e)
	{
		int id = -1;
		// Finds the clicked button's position by comparing identity against the buttons array.
		for (int i = 0; i < numButtons; ++i)
		{
			if (e.getSource() == buttons[i])
			{
				id = i;
				break;
			}
		}
		final CsModelHandle handle = mh;
		// Guards lists shorter than the button count: a button beyond the action ID list, or one
		// whose ID is 0, does nothing.
		if ((handle != null) && (actionID != null) && (id < actionID.length) && (actionID[id] != 0) && prompt(id))
		{		
			// Effectively final copy of id, so the task can use it.
			final int index = id;
			final ProgressDialog pd = new ProgressDialog(this, buttons[id].getText(), true);						
			ThreadPool.addToGlobalQueue(new ThreadTask()
			{
				public void performTask()
				{
					int id = index;
					// The handle is the one read when the button was clicked, not when the task runs.
					ModelActionResults results = ModelAPI.doAction(handle, actionID[id], null);
					pd.stop();
					
					String error = null;
					// A non-null errorMsg takes precedence; otherwise a non-null statusCode is
					// formatted through this class's "error" resource.
					if (results.errorMsg != null)
					{
						error = results.errorMsg;
					}
					else if (results.statusCode != null)
					{
						error = ResourceManager.formatString(ActionButtonPanelCellRenderer.class, "error", new Object[] { results.statusCode });
					}
					
					if (error != null)
					{
						final String finalError = error;
						// Posted to the event thread from the pool thread; isShowing skips the
						// dialog if the panel is no longer displayed.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								if (isShowing())
								{
									WindowUtils.showMessageDialog(
											ActionButtonPanelCellRenderer.this, 
											finalError,
											buttons[id].getText(),
											JOptionPane.ERROR_MESSAGE);
								}
							}
						});
					}
					else if ((confirmSuccess != null) && (id < confirmSuccess.length) && confirmSuccess[id])
					{
						// Reached only when this button's confirmSuccess entry exists and is true.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								if (isShowing())
								{
									WindowUtils.showMessageDialog(
											ActionButtonPanelCellRenderer.this, 
											ResourceManager.getString(ActionButtonPanelCellRenderer.class, "success"),
											buttons[id].getText(),
											JOptionPane.INFORMATION_MESSAGE);
								}
							}
						});
					}
				}
				
				public String getName()
				{
					// Names the task with the handle and the action ID rendered as text.
					return "ActionButtonPanelCellRenderer.actionPerformed: " + handle + ", action: " + Attribute.toString(actionID[index]);
				}
			});

			// Shown after the task is queued; the task closes it with stop once doAction returns.
			pd.show();
		}
	}
}
