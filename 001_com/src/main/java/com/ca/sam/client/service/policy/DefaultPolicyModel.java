package com.ca.sam.client.service.policy;

import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.CustomConfigThresholdPanel;
import com.ca.sam.client.topology.tsgraph.ImpactInfo;
import com.ca.sam.common.policy.AbstractPolicyTypeData;
import com.ca.sam.common.policy.CustomConfigPolicyTypeData;
import com.ca.sam.common.policy.OperativePolicyTypeData;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.policy.PolicyRuleData;
import com.ca.sam.common.policy.PolicyTypeData;

import java.util.HashMap;

/**
 * Model for use with {@link DefaultPolicyDialog}. This model contains a map of Relationship Type IDs and object.
 * Each object contains the Relationship ID, the Propagation type, and the Propagation rule.
 */
public class DefaultPolicyModel
{
  /**
   * One record per relationship type ID. Adding a group with an existing ID replaces the record,
   * while addRelationship keeps it.
   */
  private final HashMap<Integer, RelPropRecord> relMap;
  /**
   * Per-relationship custom thresholds. setDefaultThresholds checks these before
   * defaultCustomThreshold.
   */
  private final HashMap<Integer,CustomThreshold> custThreshMap;
  private CustomThreshold defaultCustomThreshold;
  private OperativeThreshold defaultOperativeThreshold;
  /** handles and reports column identifiers for topology manager */
  public static final short PROPTYPE = 1;  // Propagation Type selector
  public static final short PROPRULE = 2;  // Propagation Rule selector
  public static final short PTDOBJECT = 3; // selects underlying PolicyTypeData object
        
  /**
   * class used to maintain information associated with a policy
   */
  public class RelPropRecord 
  { 
    int relType;                     // key for the model's map
    PolicyTypeData.PROPAGATION_TYPE propType;
    boolean autoMaint;
  
    Threshold thresh;
    private boolean changed;
  
    /**
     * basic constructor. 
     * @param ptd - the PolicyType object corresponding to this RelPropRecord
     */
    RelPropRecord(PolicyTypeData ptd)
    {
      changed=false;
      relType = ptd.getRelationType();
      propType =ptd.getPropagationType();
      autoMaint = ptd.isAutoMaint();
    }
  
    /**
     * Convenience constructor
     * @param cptd - the custom config PolicyType object corresponding to this RelPropRecord
     */
    RelPropRecord(CustomConfigPolicyTypeData cptd)
    {
      // The base constructor leaves thresh null; it is set right after.
      this((PolicyTypeData)cptd);
      thresh = new CustomThreshold(cptd);
    }
  
    /**
     * Convenience constructor
     * @param optd - the operative PolicyType object corresponding to this RelPropRecord
     */
    RelPropRecord(OperativePolicyTypeData optd)
    {
      this((PolicyTypeData)optd);
      thresh = new OperativeThreshold(optd.getThreshold());
    }
    
    /**
     * Convenience constructor; works from a PolicyGroup object.
     * @param pgd - the PolicyGroup object which mirrors the custom config PolicyType object corresponding to this RelPropRecord
     */
    RelPropRecord(PolicyGroupData pgd)
    {
      // The propagation type is always CUSTOM here, whatever the group holds.
      relType = pgd.getUsmRelTypeID();
      propType =PolicyTypeData.PROPAGATION_TYPE.CUSTOM;
      autoMaint = pgd.getIsAutoMaint();
      thresh = new CustomThreshold(pgd);
    }
  
    /**
     * Assigns a shared object rather than a copy, so every record on the same default edits the
     * same threshold through getThreshold. The result is null when no default was set.
     */
    void setDefaultThresholds()
    {
      if(propType==PolicyTypeData.PROPAGATION_TYPE.CUSTOM)
      {
        thresh = getCustThresh(relType);
        if(null==thresh)
          thresh = defaultCustomThreshold;
      }
      else if(propType==PolicyTypeData.PROPAGATION_TYPE.OPERATIVE)
        thresh = defaultOperativeThreshold;
      else
        thresh = null;  // there are no thresholds for the other propTypes.
    }    
  
    /**
     * Returns the text describing this record's propagation rule.
     */
    String getRuleText()
    {
      String retVal;
      if(thresh == null)
          retVal = ResourceManager.getString(DefaultPolicyModel.class.getCanonicalName()+".NotApplicable");
      else
        retVal = thresh.getRuleText();
      return retVal;
    }
  
    /**
     * @param ptd - a PolicyTypeData object to apply data to.
     * If 'ptd' is not of the type matching the threshold, an appropriate PolicyTypeData object is created instead.
     * @return a PolicyTypeData object matching the rule set for this relationship.
     */
    public PolicyTypeData updatePTD(PolicyTypeData ptd)
    {
      // Derived option: no threshold gives NONE, operative gives THRESHOLD, custom gives its own
      // option. An unknown type keeps ptd's option and only logs.
      PolicyTypeData.DATA_OPTION newOption = ptd.getDataOption();
      if(thresh==null)
        newOption = PolicyTypeData.DATA_OPTION.NONE;
      else if (thresh instanceof OperativeThreshold)
        newOption = PolicyTypeData.DATA_OPTION.THRESHOLD;
      else if (thresh instanceof CustomThreshold)
        newOption = ((CustomThreshold)thresh).getDataOption();
      else {
        ErrorLog.log("invalid threshold type"+ thresh);
      }
      
      // ptd must be an AbstractPolicyTypeData or this cast throws. When its subtype does not match
      // the threshold, a new object is built, so callers must use the returned value, not the
      // argument.
      AbstractPolicyTypeData aptd = (AbstractPolicyTypeData) ptd;
      if(thresh!=null){ 
        if(thresh instanceof OperativeThreshold)
        {
          if(!(aptd instanceof OperativePolicyTypeData))
            aptd = new OperativePolicyTypeData();
          ((OperativePolicyTypeData)aptd).setThreshold(((OperativeThreshold)thresh).getThresholdValue());
        }
        else if (thresh instanceof CustomThreshold)
        {
          if( !(aptd instanceof CustomConfigPolicyTypeData) )
            aptd = new CustomConfigPolicyTypeData();
          CustomConfigPolicyTypeData ccptd = (CustomConfigPolicyTypeData)aptd;
          CustomThreshold cThresh = (CustomThreshold)thresh;
          for(int i=0; i<4; i++) 
          {
            RulesRecord rule = cThresh.getRules()[i];
            if(rule.isEnabled)
              ccptd.setThreshold(i, rule.getThresh());
            else
            {
              // A disabled rule is always written as -1, whatever threshold it still holds.
              Integer disabled = -1; // marks the rule as disabled
              ccptd.setThreshold(i, disabled);
            }
            ccptd.setPercentage(i, rule.getPercent());
            ccptd.setAction(i, rule.getImpact());
          }
        }
      }
      aptd.setAutoMaint(autoMaint);
      // The ID encodes relationship type, propagation type and data option, so changing any of
      // them changes the ID.
      int newID = AbstractPolicyTypeData.makePolicyTypeID(relType, propType, newOption);
      aptd.setId(newID);
      return aptd;
    }
  
    public boolean getAutoMaint()     { return autoMaint; }
    public void setAutoMaint(boolean bSet) { autoMaint = bSet; }
    public Threshold getThreshold()   { return thresh; }
    public void setChanged(boolean changed)  {     this.changed = changed;   }
    
    public boolean isChanged()               {     return changed;           }
    public int getRelType()  {   return relType;   }
  }
  
  /**
   * class that holds information about a custom config threshold
   */
  public class CustomThreshold implements Threshold
  {
    private boolean changed = false;
    /**
     * Always four rules, indexed 0 to 3. updatePTD loops over the same four indices.
     */
    private final RulesRecord[] rules = new RulesRecord[4];
    private PolicyTypeData.DATA_OPTION dataOption;
    
    CustomThreshold(CustomConfigPolicyTypeData cptd)
    {
      dataOption = cptd.getDataOption(); 
      for(int i=0; i<4; i++)
        rules[i] = new RulesRecord(cptd.getPercentage(i), cptd.getThreshold(i), cptd.getAction(i), cptd.getAlertType(i));
    }

    CustomThreshold(PolicyGroupData pgd)
    {
      dataOption = AbstractPolicyTypeData.getDataOption(pgd.getTypeID()); 
      for(int i=0; i<4; i++)
        rules[i] = new RulesRecord(pgd.getPercentage(i), pgd.getThreshold(i), pgd.getAction(i), pgd.getAlertType(i));
    }

    public PolicyTypeData.DATA_OPTION getDataOption()
    {
      return dataOption;
    }

    public void setDataOption(PolicyTypeData.DATA_OPTION newOption)
    {
      dataOption = newOption;
    }

    public int getPropType()
    {
      // Returns the enum ordinal, so reordering PROPAGATION_TYPE changes this value.
      return PolicyTypeData.PROPAGATION_TYPE.CUSTOM.ordinal();
    }

    public String getRuleText()
    {
      String ruleText = "";
      for(RulesRecord rule:rules)
      {
        // Rules with a negative threshold, including disabled ones, are skipped. If all four are
        // skipped, the text is empty.
        if(rule.thresh >=0) {
          ruleText += getCustomConfigRuleText(dataOption.name(), rule.percent, rule.thresh, rule.impact);
          ruleText += " \n";
        }
      }
      return ruleText;
    }

    public RulesRecord[] getRules()                  { return rules;         }
    public void setChanged(boolean changed)    {     this.changed = changed;    }
    public boolean isChanged()                       {     return changed;            }
  }

  /**
   * class that holds information about an operative threshold
   */
  protected class OperativeThreshold implements Threshold
  {
    private boolean changed = false;
    private int threshVal;
    
    OperativeThreshold(int p_thresh)
    {
      threshVal = p_thresh;
    }
    
    protected int getThresholdValue( )               {     return threshVal;          }
    protected void setThresholdValue(int newVal)     {     threshVal = newVal;        }

    public int getPropType()
    {
      return PolicyTypeData.PROPAGATION_TYPE.OPERATIVE.ordinal();
    }

    public String getRuleText()
    {
      String ruleText =  ResourceManager.formatString(
              DefaultPolicyModel.class.getCanonicalName()+".meaningOperative", 
              new Object[] { threshVal });
      return ruleText;
    }

    public void setChanged(boolean changed)    {     this.changed = changed;    }
    public boolean isChanged()                       {     return changed;            }
    
  }

  /**
   * class used to maintain the settings of a single custom config rule.
   */
  public class RulesRecord 
  {      
    private boolean isEnabled;
    private int percent;
    private int thresh;
    private int impact;
    private PolicyRuleData.AlertType alertType;
    
    /** 
     * constructor; a threshold of -1 marks the rule as disabled.
     */
    RulesRecord(int p_percent, int p_thresh, int p_impact, PolicyRuleData.AlertType p_alertType)
    {
      percent = p_percent;
      thresh = p_thresh;
      impact = p_impact;
      alertType = p_alertType;      
      // -1 is the disabled marker. Enabled state is derived only here; a later setThresh does not
      // change it.
      isEnabled = (thresh != -1);
    }
    
    public int getPercent()                          {     return percent;            }

    public void setPercent(int percent)              {     this.percent = percent;    }

    public int getThresh()                           {     return thresh;             }

    public void setThresh(int thresh)                {     this.thresh = thresh;      }

    public int getImpact()                           {     return impact;             }

    public void setImpact(int impact)                {     this.impact = impact;      }

    public void setEnabled(boolean isEnabled)        
    { 
      this.isEnabled = isEnabled;    
      // Disabling also resets thresh to -1, and re-enabling leaves it at -1 until setThresh is
      // called.
      if(false==this.isEnabled)
        thresh = -1;
    }

    public boolean isEnabled()                       {     return isEnabled;          }
    public PolicyRuleData.AlertType getAlertType()        {     return alertType;          }
    public void setAlertType(PolicyRuleData.AlertType alertType) {     this.alertType = alertType;}
  }
  
  /**
   * constructor
   * makes a table with an initial capacity of 14 entries
   */
  public DefaultPolicyModel()
  {
    super();
      relMap = new HashMap<Integer,RelPropRecord>(14);
      custThreshMap = new HashMap<Integer, CustomThreshold>();
      defaultCustomThreshold = null;
      defaultOperativeThreshold = null;
  }
  
  /**
   * adds a PolicyGroupData (representing relationship/policy information) to the policy model
   * @param pgd - the policygroup data object to add to the data model
   */
  public RelPropRecord addPolicyGroupData(PolicyGroupData pgd)
  {
    RelPropRecord retVal = null;
    if(pgd==null) return null;
    Integer key = pgd.getUsmRelTypeID();
    retVal = new RelPropRecord(pgd);
    relMap.put(key, retVal);
    // Only new data gets defaults; existing data keeps the thresholds built from the group.
    if(pgd.isNewData()) // new data gets the default thresholds
      retVal.setDefaultThresholds();
    return retVal;
  }
  
  /**
   * Lazy add method - adds a record by relationship type ID.
   * if the relationship doesn't have a record yet associated with it, create it.
   * @param ptd - the PolicyTypeData object contains basic propagation rule information.
   * @return the RelPropRecord which was added or exists.
   */
  protected RelPropRecord addRelationship(PolicyTypeData ptd)
  {
    RelPropRecord retVal = null;
    if(ptd==null) return retVal;
    Integer key = ptd.getRelationType();
    // An existing record is returned unchanged and ptd is ignored.
    if(relMap.containsKey(key))
      retVal = relMap.get(key);
    else {
      if(ptd instanceof OperativePolicyTypeData)
      {
        retVal = new RelPropRecord((OperativePolicyTypeData)ptd);
      }
      else if(ptd instanceof CustomConfigPolicyTypeData)
      {
        retVal = new RelPropRecord((CustomConfigPolicyTypeData)ptd);
      }
      else
      {
        retVal = new RelPropRecord(ptd);
      }
      relMap.put(key, retVal);
    }
    return retVal;
  }

   
  /**
   * clears the model.
   */
  public void clear()
  {
    // Clears only the records; per-relationship and default thresholds are kept.
    relMap.clear();
  }

  /**
   * generates i18n text describing the results of a custom config rule threshold.
   * @param optionName - DATA_OPTION that corresponds to the data this rule deals with - used to select i18n keys
   * @param percentageVal - the percentage this rule applies to; value is used as a placeholder in the text output
   * @param threshVal - the threshold at which the following impact takes effect.
   * @param impactIndex - the relative impact level (with respect to the worst child)
   * @return the text describing the effect of this threshold rule. 
   */
  private String getCustomConfigRuleText(String optionName, Number percentageVal, int threshVal, int impactIndex )
  {  
    // The threshold value selects the impact text and impactIndex selects the severity text.
    // impactIndex is clamped only below zero.
    int threshStateIndex = ImpactInfo.getImpactIndex(threshVal);
    if(impactIndex<0) 
      impactIndex = 0; // a negative impact index falls back to the first severity
    String ruleText = ResourceManager.formatString( 
        getClass(), "meaning" + optionName, 
      new Object[] { percentageVal, 
        threshVal,
        CustomConfigThresholdPanel.severity[impactIndex],
        CustomConfigThresholdPanel.impacts[threshStateIndex]
      });
    return ruleText;
  }
  
  public void setDefaultCustomThreshold(CustomConfigPolicyTypeData cptd)
  {
    defaultCustomThreshold = new CustomThreshold(cptd);
  }
    
  public CustomThreshold getDefaultCustomThreshold()
  {
    return defaultCustomThreshold;
  }
  
  void setDefaultOperativeThreshold(OperativePolicyTypeData optd)
  {
    defaultOperativeThreshold = new OperativeThreshold(optd.getThreshold());
  }
  
  public void setCustThresh(CustomConfigPolicyTypeData cptd)
  {
    custThreshMap.put(cptd.getRelationType(), new CustomThreshold(cptd));
  }
  public CustomThreshold getCustThresh(int relType)
  {
    return custThreshMap.get(relType);
  }

  public interface Threshold
  {
    public int getPropType();
    public String getRuleText();
    public void setChanged(boolean changed);
    public boolean isChanged();
  }
}
