/*
 * Callback through which RuntimeParamSelectionDialog returns the chosen tokens with the text
 * component they were picked for.
 */
package com.ca.sam.client.escalation;

import com.ca.sam.common.escalation.RuntimeParams;

import java.util.List;

import javax.swing.text.JTextComponent;

public interface RuntimeParamSelectionListener
{
	public void setSelectedRuntimeParams(List<RuntimeParams> params, JTextComponent tc);
}
