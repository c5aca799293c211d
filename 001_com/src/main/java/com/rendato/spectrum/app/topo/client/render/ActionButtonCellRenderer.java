/*
 * Renders a table-cell button that runs one model action against the model of the row rendered
 * most recently. Its properties arrive as strings: the prompt, text and tool tip are looked up
 * through ResourceManager, and the action ID is parsed to an int. Each render records the row's
 * model handle. A click copies that handle and the action ID, asks for confirmation if a prompt is
 * set, then runs the action on the global thread pool behind a progress dialog. The outcome is
 * reported back on the Swing event thread.
 */
package com.rendato.spectrum.app.topo.client.render;

import com.rendato.spectrum.app.swing.table.render.AbstractButtonCellRenderer;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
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
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ActionButtonCellRenderer extends AbstractButtonCellRenderer
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Model handle of the row rendered most recently; every render rewrites it, so a click must
	 * copy it at once.
	 */
	protected CsModelHandle mh;
    /**
     * Parsed action ID; 0 means unset or unparsable, and a click then does nothing.
     */
    protected int actionID = 0;
    protected String prompt;
    /**
     * When true, a success dialog follows an action that returned neither an error message nor a
     * status code.
     */
    protected boolean confirmSuccess = true;
    
    public void setPrompt(String s) 
    {
    	prompt = ResourceManager.getString(s);
    }
    
    public String getPrompt() 
    {
    	return prompt;	
    }

    public void setActionID(String s) 
    {
    	try
    	{
    		// On a parse failure the trace is printed and the previous ID stays in place.
    		actionID = Attribute.parseAttrID(s);
        }
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    }
    
    public String getActionID() 
    {
    	return Attribute.toString(actionID);
    }
    
    public void setToolTipText(String s) 
    {
		super.setToolTipText(ResourceManager.getString(s));
    }

    public void setText(String s) 
    {
    	super.setText(ResourceManager.getString(s));
    }

    public void setConfirmSuccess(String s) 
    {
    	// Any string other than "true" in any letter case, including null, yields false.
    	confirmSuccess = Boolean.valueOf(s);	
    }
    
    public String getConfirmSuccess() 
    {
    	return Boolean.toString(confirmSuccess);	
    }
    
    
	/**
	 * Returns true with no dialog when no prompt is set; otherwise returns true only if the user
	 * picks Yes.
	 */
	protected boolean prompt() 
	{
		boolean result = true;
		if (prompt != null)
		{
			if (!prompt.startsWith("<html>")) 
			{
				// Wraps the prompt field itself, so later clicks find the tag and do not wrap it
				// again.
				prompt = "<html>" + prompt + "</html>";
			}
			
			// Get a JHTMLLabel so we can control the width of the prompt
			JHTMLLabel label = new JHTMLLabel(prompt);
			// Caps the label at the quarter width returned by ComponentUtils, so a long prompt
			// wraps instead of widening the dialog.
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
		return super.getFieldCellRendererComponent(fc, context, value, isSelected, hasFocus);
	}

	/** 
	 * Execute the action against a particular object when the button is clicked.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Copies are taken before the task is queued, because another render can replace mh before
		// the pool thread runs.
		final CsModelHandle clickedMh = mh;
		final int clickedActionID = actionID;
		if ((clickedMh != null) && (clickedActionID != 0) && prompt())
		{		
			final ProgressDialog pd = new ProgressDialog(this, getText(), true);						
			ThreadPool.addToGlobalQueue(new ThreadTask()
			{
				public void performTask()
				{
					ModelActionResults results = ModelAPI.doAction(clickedMh, clickedActionID, null);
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
						error = ResourceManager.formatString(ActionButtonCellRenderer.class, "error", new Object[] { results.statusCode });
					}
					
					if (error != null)
					{
						final String finalError = error;
						// Dialogs are posted to the event thread because this code runs on a pool
						// thread; isShowing skips them if the button is no longer displayed.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								if (isShowing())
								{
									WindowUtils.showMessageDialog(
											ActionButtonCellRenderer.this, 
											finalError,
											getText(),
											JOptionPane.ERROR_MESSAGE);
								}
							}
						});
					}
					else if (confirmSuccess)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								if (isShowing())
								{
									WindowUtils.showMessageDialog(
											ActionButtonCellRenderer.this, 
											ResourceManager.getString(ActionButtonCellRenderer.class, "success"),
											getText(),
											JOptionPane.INFORMATION_MESSAGE);
								}
							}
						});
					}
				}
				
				public String getName()
				{
					return "ActionButtonCellRenderer.ActionPerformed";
				}
			});

			// Shown after the task is queued; the task closes it with stop once doAction returns.
			pd.show();
		}
	}
}
