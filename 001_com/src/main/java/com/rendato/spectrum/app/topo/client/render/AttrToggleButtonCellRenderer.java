/*
 * Renders a table-cell button that toggles one model attribute between two configured values. Each
 * mapping is a "value;text" string. Rendering compares the cell value's string form with both
 * values, shows the matching text, records the other value as the one to write next, and sets the
 * button's enabled state. A click asks for any configured confirmation, parses the next value into
 * the displayed value's class, and writes it to the row's model as a single attribute through the
 * ModelRepository.
 */
package com.rendato.spectrum.app.topo.client.render;

import com.rendato.spectrum.app.swing.table.render.AbstractButtonCellRenderer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AttrToggleButtonCellRenderer extends AbstractButtonCellRenderer
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * mh, valueClass and nextValueStr are set on each render and read by the next click.
	 */
	protected CsModelHandle mh;
    protected int attrID = 0;
    protected String firstValue, firstValueText;
    protected boolean disableOnFirstValue;
    protected String secondValue, secondValueText;
    protected boolean disableOnSecondValue;
    /**
     * Holds the same reference as firstValue or secondValue, or null when there is nothing to
     * write; actionPerformed relies on that identity.
     */
    protected String nextValueStr;
    protected Class valueClass;
    protected String promptOnFirstValue;
    protected String promptOnSecondValue;

    
	public void setFirstValueMapping(String s) 
	{
		// Splits at the first ';', so "1;On" gives the value "1" and the text resource for "On";
		// without a ';' the mapping stays unchanged.
		int index = s.indexOf(';');
		if (index >= 0)
		{
			firstValue = s.substring(0, index);
			firstValueText = ResourceManager.getString(s.substring(index + 1));
		}
	}
    
    public String getSecondValueMapping() {
    	return "";
    }
    
    public void setSecondValueMapping(String s) 
    {
    	// Same split rule as the first mapping.
    	int i = s.indexOf(';');
    	if (i >= 0)
    	{
    		secondValue = s.substring(0, i);
    		secondValueText = ResourceManager.getString(s.substring(i + 1));
    	}
    }
    
    public String getFirstValueMapping() {return "";}
    
    public void setDisableOnFirstValue(String s) 
    {
    	disableOnFirstValue = Boolean.valueOf(s);
    }
    
    public String getDisableOnFirstValue() 
    {
    	return Boolean.toString(disableOnFirstValue);
    }
    
    public void setDisableOnSecondValue(String s) 
    {
    	disableOnSecondValue = Boolean.valueOf(s);
    }
    
    public String getDisableOnSecondValue() 
    {
    	return Boolean.toString(disableOnSecondValue);
    }
    
    public void setPromptOnFirstValue(String s) 
    {
    	promptOnFirstValue = ResourceManager.getString(s);
    }
    
    public String getPromptOnFirstValue() 
    {
    	return promptOnFirstValue;	
    }
    
    public void setPromptOnSecondValue(String s) 
    {
    	promptOnSecondValue = ResourceManager.getString(s);
    }
    
    public String getPromptOnSecondValue() 
    {
    	return promptOnSecondValue;	
    }

    public void setAttrID(String s) 
    {
    	try
    	{
    		// On failure attrID keeps its previous value; 0 leaves the button disabled.
    		attrID = Attribute.parseAttrID(s);
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    }
    
    public String getAttrID() 
    {
    	return Attribute.toString(attrID);	
    }
    
	/**
	 * Every path sets the enabled state. A matched value applies its own disable flag, and an
	 * unmatched or null value leaves nextValueStr null, which forces the button off.
	 */
	protected String getText(FieldComponent fc, RenderContext context, Object value) 
	{
		nextValueStr = null;
		// Model handle attribute
		mh = (CsModelHandle) context.getAttrValue(AttributeID.MODEL_OBJECT);
		String text = null;

		if (value != null)
		{
			valueClass = value.getClass();
			String valueStr = value.toString();
			if ((firstValue != null) && valueStr.equals(firstValue))
			{
				text = firstValueText;
				nextValueStr = secondValue;
				setEnabled(!disableOnFirstValue);
			}
			else
			if ((secondValue != null) && valueStr.equals(secondValue))
			{
				text = secondValueText;
				nextValueStr = firstValue;
				setEnabled(!disableOnSecondValue);
			}
		}
		else
		{
			// A null value shows the first text, but the button stays disabled because
			// nextValueStr is null.
			text = firstValueText;
		}
		
		// Disable the button if there's nothing to do
		if ((attrID == 0) || (nextValueStr == null))
		{
			setEnabled(false);
		}
		
		// "???" marks a value that matches neither mapping.
		return (text != null) ? text : "???";
	}
	
	/**
	 * A null prompt proceeds without asking.
	 */
	protected boolean prompt(String text) 
	{
		if (text == null)
		{
			return true;
		}
		return (WindowUtils.showConfirmDialog(this,
				text,
				StandardLabels.CONFIRM,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) ==
				JOptionPane.YES_OPTION);
	}
	
	/** 
	 * Flip the value of the attribute
	 */
	public void actionPerformed(ActionEvent e)
	{		
		try
		{
			// Any failure from here on, including the parse, is printed and reported, and nothing is written.
			ModelRepository modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", appContext);
		
			// Parse the next value as the class of the displayed value
			Object valueToWrite = AttributeUtils.parseAttrValue(nextValueStr, valueClass);
			// Reference comparison works because nextValueStr is assigned one of these two fields.
			// Writing the first value means the cell currently shows the second, so the second
			// value's prompt is asked, and the reverse holds for the other case.
			if (((nextValueStr == firstValue) && prompt(promptOnSecondValue)) ||
				((nextValueStr == secondValue) && prompt(promptOnFirstValue)))
			{
				// A one-element list holding the new attribute value; the remaining writeModel
				// arguments are passed as null.
				ArrayList attrValList = new ArrayList(1);
				attrValList.add(new Attribute(attrID, valueToWrite));
				modelRep.writeModel(mh, attrValList, null, null, null);
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			WindowUtils.showMessageDialog(this, String.valueOf(ex), getText(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
