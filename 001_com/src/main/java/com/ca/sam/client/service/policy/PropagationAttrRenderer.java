package com.ca.sam.client.service.policy;

import com.rendato.spectrum.app.util.render.EnumeratedUnsortedAttrRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.policy.PolicyTypeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PropagationAttrRenderer provides rendering and editing of propagation values
 */
public class PropagationAttrRenderer extends EnumeratedUnsortedAttrRenderer
{
    // propagation types offered by this renderer
    private static PolicyTypeData.PROPAGATION_TYPE [] PROPTYPES = new PolicyTypeData.PROPAGATION_TYPE [] {
      PolicyTypeData.PROPAGATION_TYPE.AGGREGATE
    , PolicyTypeData.PROPAGATION_TYPE.BOUND
    , PolicyTypeData.PROPAGATION_TYPE.CUSTOM
    , PolicyTypeData.PROPAGATION_TYPE.OPERATIVE
    }; 
    /**
     * Keyed by enum ordinal and limited to the four types in PROPTYPES.
     */
    private static Map<Integer, String> labels = new HashMap<Integer, String>(PROPTYPES.length);
    static 
    {
      for(PolicyTypeData.PROPAGATION_TYPE propType : PROPTYPES) {
        String label = ResourceManager.getString(propType.getI18nKey()); 
        labels.put(propType.ordinal(), label);
      }
    }

    public boolean isEditable(RenderContext context)
    {
      return labels != null && labels.size() > 0;
    }
    /**
     * Get the editable propagation values
     *
     * @param source - the value being edited
     * @param context Additional information to aid the renderer.
     * @return a sorted list of "ordinal-->label" strings
     */
    public Object getEditableValue(Object source, RenderContext context)
        throws RenderException
    {
        // editable values will be an array of string values from enumerated list
        List<String> list = new ArrayList<String>(labels.size());

        for(Integer key : labels.keySet()){
          String str = key.toString() + "-->" + labels.get(key);
          list.add(str);
        }
        // Sorting is by string, so an ordinal of 10 would sort before 2.
        Collections.sort(list);
        
        return list;
    }
    @Override
    public Object render(Object source, RenderContext context)
        throws RenderException {

      Integer key=null;
      
      if (source instanceof Integer)
      {
          key = (Integer)source;
      }
      else if (source instanceof Number)
      {
          key = new Integer(((Number)source).intValue());
      }
      // keys still !null indicate that the value was found in the keyset for this object.
      // If, however, key is null, then either we've been handed a custombound label, or we've done something foolish.
      
      if(key != null && source!=null) // source!=null should not be necessary but it make FindBugs happier.
      { // value represents propagation int, so get mapped string
        String label = labels.get(key);
        // no label for this key; fall back to the raw value
        source = label != null ? label : source.toString();
      }
      else
      { // if the value in the table is from the editor, then it looks like 1-->Aggregate
        String str = source.toString();
        int index = str.indexOf("-->");
        // Strips the "ordinal-->" prefix added by getEditableValue, so "3-->X" becomes "X".
        if(index >= 0)
          str = str.substring(index+3);
        
        source = str;
        // Reverse lookup by label. If no label matches, key stays null.
        for(Integer keyIndex: labels.keySet())
          if(labels.get(keyIndex).equals(str)){
            key=keyIndex;
            break;
          }
      }
      
      DefaultPolicyModel.RelPropRecord rpr= PropagationRuleAttrRenderer.getRelPropRecord(context);
      PolicyTypeData.PROPAGATION_TYPE newPropType =PolicyTypeData.PROPAGATION_TYPE.fromOrdinal(key);
      // Rendering has side effects. A changed type marks the record changed, resets its thresholds
      // to the defaults, and refreshes the dialog, which must be in the context under its simple
      // class name.
      if(newPropType != rpr.propType)
      {
        rpr.propType = newPropType;
        rpr.setChanged(true);
        rpr.setDefaultThresholds();
        DefaultPolicyDialog d = (DefaultPolicyDialog)context.getAttribute(DefaultPolicyDialog.class.getSimpleName());
        d.updateTablePropRule(rpr);
      }
        return source;
    }
}
