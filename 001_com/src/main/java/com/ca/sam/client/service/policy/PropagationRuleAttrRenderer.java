/*
 * Renders and edits a propagation-rule cell in a table whose row identifiers are
 * DefaultPolicyModel.RelPropRecord objects. Each call reads the row index and table model from the
 * render context's TableModelEvaluationContext to find that row's record, then uses its propType.
 * Only OPERATIVE and CUSTOM rows are editable, and for those rows the editable value is a
 * threshold dialog built around the record. The displayed value is passed through unchanged.
 */
package com.ca.sam.client.service.policy;

import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.render.EnumeratedUnsortedAttrRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.ca.sam.common.policy.PolicyTypeData;

public class PropagationRuleAttrRenderer extends EnumeratedUnsortedAttrRenderer
{
	public boolean isEditable(RenderContext rc)
	{
		PolicyTypeData.PROPAGATION_TYPE propType = getPropType(rc);
		switch (propType)
		{
			case OPERATIVE:
			case CUSTOM:
				return (true);
			default:
				return (false);
		}
	}

	public Object getEditableValue(Object obj, RenderContext rc) throws RenderException
	{
		// The owning dialog must be stored in the context under DefaultPolicyDialog's simple class
		// name, and it must be of that type for the cast to succeed.
		DefaultPolicyDialog d = (DefaultPolicyDialog) rc.getAttribute(DefaultPolicyDialog.class.getSimpleName());
		DefaultPolicyModel.RelPropRecord rpr = getRelPropRecord(rc);
		DDialog dialog = null;

		if (rpr.propType == PolicyTypeData.PROPAGATION_TYPE.OPERATIVE)
		{
			dialog = new OperativeThresholdDialog(d, rpr);
		}
		else if (rpr.propType == PolicyTypeData.PROPAGATION_TYPE.CUSTOM)
		{
			dialog = new CustomConfigThresholdDialog(d, rpr);
		}

		// For any other propagation type no dialog is built and null is returned.
		return (dialog);
	}

	public Object render(Object obj, RenderContext rc) throws RenderException
	{
		return(obj);
	}


	private PolicyTypeData.PROPAGATION_TYPE getPropType(RenderContext rc)
	{
		DefaultPolicyModel.RelPropRecord rpr = getRelPropRecord(rc);
		PolicyTypeData.PROPAGATION_TYPE propType = rpr.propType;
		return (propType);
	}

	/**
	 * Static and package-visible, needing only the render context; returns null when the row
	 * identifier is not a RelPropRecord.
	 */
	static DefaultPolicyModel.RelPropRecord getRelPropRecord(RenderContext rc)
	{
		int rowIndex = ((TableModelEvaluationContext) rc.getEvaluationContext()).getRowIndex();
		AttributeTableModel tableModel = ((TableModelEvaluationContext) rc.getEvaluationContext()).getTableModel();
		Object val = tableModel.getIdByRowIndex(rowIndex);
		if (val instanceof DefaultPolicyModel.RelPropRecord)
		{
			return ((DefaultPolicyModel.RelPropRecord) val);
		}

		return (null);
	}
}
