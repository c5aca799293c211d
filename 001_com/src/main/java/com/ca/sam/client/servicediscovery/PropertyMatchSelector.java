/*
 * Adapts a pair-filter input widget to the service-discovery criterion model, translating in both
 * directions between AndExpr/OrExpr/Condition trees and the widget's logical and property-match
 * filter nodes. setCondition converts an incoming criterion with makeFilter and loads it into the
 * widget, while getCondition reads the widget's filter node back and converts it with
 * makeCriteria. hasSelectedCondition grades that rebuilt condition for callers that validate
 * input. initialize creates the widget, so it must run before any other method that touches it.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.widget.USMAttributePairFilterInputWidget;
import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.USMPropertyMatchAttrNode;
import com.rendato.spectrum.app.util.common.EnumItem;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.AndExpr;
import com.ca.ssa.servicediscovery.client.Condition;
import com.ca.ssa.servicediscovery.client.Criterion;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.OrExpr;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;

public class PropertyMatchSelector extends USMObjectSelector
{
    /**
     * NONE means no types are selected or no non-empty logical condition could be built; INVALID
     * means criteria exist but the operator judges them unreasonable; READY means they pass.
     */
    protected enum CONDITION_STATUS
    {
        NONE, INVALID, READY
    }

    private static final long           serialVersionUID = 320L;

    /**
     * Null until initialize runs; setEnabled, hasSelectedCondition, getCondition, setCondition and
     * matchesTypes all dereference it.
     */
    private USMAttributePairFilterInputWidget    propInput;

    public void initialize(
            ApplicationContext context,
            boolean bUseQueriablePropsOnly,
            boolean bAllowService,
            Set<String> propTypeNames
    )
    {
        super.init(context, true, bUseQueriablePropsOnly, bAllowService, propTypeNames);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The inherited excluded type and property collections are copied into new lists, so the
        // widget receives its own list instances.
        propInput = new USMAttributePairFilterInputWidget(context,
                                                         new ArrayList<>(exclTypes),
                                                         new ArrayList<>(exclProps),
                                                         CommonWizardNames.DataTypeInfo.getComparisonMap());
        add(propInput, BorderLayout.CENTER);

        // The widget is added after the panel exists, so layout is redone and the panel repainted
        // to show it.
        revalidate();
        repaint();
    }

    public void setEnabled(boolean isEnabled)
    {
        // The inner widget is toggled before the panel itself, since disabling the container alone
        // does not disable its children.
        propInput.setEnabled(isEnabled);
        super.setEnabled(isEnabled);
    }

    public CONDITION_STATUS hasSelectedCondition(boolean bDoTrim)
    {
        CONDITION_STATUS    res = CONDITION_STATUS.NONE;

        if (propInput.hasSelectedTypes())
        {
            // Trimming, when requested, happens inside getCondition before the result is graded.
            LogicalOperator oper = getCondition(bDoTrim);

            // True only when a condition exists and its criteria list is both non-null and
            // non-empty; for example an AndExpr holding one Condition passes and is then checked
            // for reasonableness.
            if (null != oper && false == (null == oper.getCriteria() || oper.getCriteria().size() <= 0))
            {
                res = CONDITION_STATUS.INVALID;

                if (oper.isReasonableCriterion())
                {
                    res = CONDITION_STATUS.READY;
                }
            }
        }

        return res;
    }

    /**
     * Returns the Condition that has been created for the current set of selected types.
     * It should only be called if hasSelectedCondition returns READY.
     * @param bDoTrim if set to true then the conditionNodes are checked and have AttributeFilterNodeValues
     *  are removed. (ex. UI includes a value selection component and nothing is selected there).
     * @return the condition, or null if none could be built.
     * @see hasSelectedCondition
     */
    public LogicalOperator getCondition(boolean bDoTrim)
    {
        LogicalOperator oper = null;

        try
        {
            // A null node, meaning nothing was entered, skips conversion and leaves the result
            // null.
            AttributeFilterNode afNode =  propInput.getFilterNode(bDoTrim);

            if (null != afNode)
            {
                SDDebug.log("Filter:  " + afNode.toStringDesc(""));

                Criterion   c = makeCriteria(afNode);

                // Any criterion that is not a LogicalOperator, including null from an unrecognized
                // node, is dropped here, so the caller sees null.
                if (c instanceof LogicalOperator)
                {
                    oper = (LogicalOperator) c;
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            // Conversion errors are logged rather than thrown, and the null result makes
            // hasSelectedCondition report NONE.
            ErrorLog.logException("", e, true);
        }

        return oper;
    }

    /**
     *  Sets one or more filters created from the indicated cond attributes.
     *  If the source or target is missing, nothing is changed. If the source or target
     *  type is unknown, an error is logged and the filters are left unchanged.
     *  @param source the source of the relationship
     *  @param target the target of the relationship
     *  @param cond the conditions which will be used to setup the filters if possible
     */
    public void setCondition(Entity source, Entity target, LogicalOperator cond)
    {
        if ((null != source) && (null != target))
        {
            String          strSrcType = source.getClassName();
            // Both types are resolved by class name before either is checked, and a null result
            // marks a name the repository does not know.
            USMType         srcUsmType = typeRepo.getType(strSrcType);
            String          strTgtType = target.getClassName();
            USMType         tgtUsmType = typeRepo.getType(strTgtType);

            // make preliminary checks:
            if (null == srcUsmType)
            {
                ErrorLog.log("Unknown Source USM Type. Name=" + strSrcType);
            }
            else if (null == tgtUsmType)
            {
                ErrorLog.log("Unknown Target USM Type. Name=" + strTgtType);
            }
            else
            {
                // makeFilter may return null, for example when a condition names unknown
                // properties, and that null is passed to the widget unchanged.
                AttributeFilterNode filterNode = makeFilter(srcUsmType, tgtUsmType, cond);
                propInput.initialize(strSrcType, strTgtType, filterNode);
            }
        }
    }

    public boolean matchesTypes(String strSrcType, String strTgtType)
    {
        boolean bRes = false;

        // The call with true is the one compared against the source name and the call with false
        // against the target name.
        USMType srcType = propInput.getSelectedType(true);
        USMType tgtType = propInput.getSelectedType(false);

        if ((null != srcType) && (null != tgtType))
        {
            // Both selected type tags must equal the given names exactly; if either side has no
            // selection the result stays false.
            bRes = (srcType.getTypeTag().equals(strSrcType)) &&(tgtType.getTypeTag().equals(strTgtType));
        }

        return bRes;
    }



    /**
     * Recursively converts a criterion tree into filter nodes; for example AndExpr[Condition(a,
     * op, b), OrExpr[]] becomes an "and" logical node holding one property-match node and an empty
     * "or" logical node. A null or unrecognized criterion yields null, and null children are
     * dropped from logical nodes rather than kept as gaps.
     */
    protected AttributeFilterNode makeFilter(USMType srcUsmType, USMType tgtUsmType, Criterion criteria)
    {
        AttributeFilterNode filterNode = null;

        if (criteria instanceof AndExpr)
        {
            AttributeFilterLogicalNode  logicNode = new AttributeFilterLogicalNode();

            // These operator strings are the same ones makeCriteria compares against, so an and/or
            // survives the round trip.
            logicNode.setLogicalOp("and");

            List<AttributeFilterNode> filterList = new ArrayList<AttributeFilterNode>();
            List<Criterion> critList = ((AndExpr) criteria).getCriteria();

            // A null criteria list still produces a logical node, just with an empty child list.
            if (null != critList)
            {
                for (Criterion crit : critList)
                {
                    filterNode = makeFilter(srcUsmType, tgtUsmType, crit);

                    if (null != filterNode)
                    {
                         filterList.add(filterNode);
                    }
                }
            }

            logicNode.setFilterNodeList(filterList);
            // filterNode served as the per-child temporary in the loop and is replaced here by the
            // logical node that is actually returned.
            filterNode = logicNode;
        }
        else if (criteria instanceof OrExpr)
        {
            AttributeFilterLogicalNode  logicNode = new AttributeFilterLogicalNode();

            logicNode.setLogicalOp("or");

            List<AttributeFilterNode> filterList = new ArrayList<AttributeFilterNode>();
            List<Criterion> critList = ((OrExpr) criteria).getCriteria();

            if (null != critList)
            {
                for (Criterion crit : ((OrExpr) criteria).getCriteria())
                {
                    filterNode = makeFilter(srcUsmType, tgtUsmType, crit);

                    if (null != filterNode)
                    {
                        filterList.add(filterNode);
                    }
                }
            }

            logicNode.setFilterNodeList(filterList);
            filterNode = logicNode;
        }
        else if (criteria instanceof Condition)
        {
            Condition          cond = (Condition) criteria;
            String          compOp = cond.getOperator();
            String          srcProp = cond.getSourceAttribute();
            // -1 marks a property that is not enumerated; the enum form below is built only when
            // both sides carry an id of zero or more.
            int             iSrcEnumID = -1;
            PropertyInfo    srcInfo = srcUsmType.findPropertyInfo(srcProp, false);
            int             iTgtEnumID = -1;

            if (null != srcInfo)
            {
                iSrcEnumID = srcInfo.getEnumTypeId();
            }
            else
            {
                // Source and target are checked independently, so a condition with two bad names
                // logs two errors.
                ErrorLog.log("Invalid Source USM Property name. Type=" + srcUsmType.getTypeTag() + " Name=" + srcProp);
            }

            String          tgtProp = cond.getTargetAttribute();
            PropertyInfo    tgtInfo = tgtUsmType.findPropertyInfo(tgtProp, false);
            
            if (null != tgtInfo)
            {
                iTgtEnumID = tgtInfo.getEnumTypeId();
            }
            else
            {
                ErrorLog.log("Invalid Target USM Property name. Type=" + tgtUsmType.getTypeTag() + " Name=" + tgtProp);
            }

            // If either property is unknown, filterNode stays null and the enclosing loop skips
            // this condition.
            if ((null != srcInfo) && (null != tgtInfo))
            {
                if ((iSrcEnumID >= 0) && (iTgtEnumID >= 0))
                {
                    EnumType srcEnumType = typeRepo.getEnumType(iSrcEnumID);
                    String   srcI18nRoot = srcEnumType.getI18nKeySSA();
                    // The display label is looked up under the enum type's key root concatenated
                    // directly with the property name, with no separator added.
                    EnumItem srcItem = new EnumItem(srcProp, ResourceManager.getString(srcI18nRoot + srcProp));

                    EnumType tgtEnumType = typeRepo.getEnumType(iTgtEnumID);
                    String   tgtI18nRoot = tgtEnumType.getI18nKeySSA();
                    EnumItem tgtItem = new EnumItem(tgtProp, ResourceManager.getString(tgtI18nRoot + tgtProp));

                    filterNode = new USMPropertyMatchAttrNode(srcInfo, srcItem, compOp, tgtInfo, tgtItem);
                }
                else
                {
                    // Also reached when only one side is enumerated, in which case no enum items
                    // are attached.
                    filterNode = new USMPropertyMatchAttrNode(srcInfo, compOp, tgtInfo);
                }
            }
        }

        return filterNode;
    }

    /**
     * Inverse of makeFilter: logical nodes become AndExpr or OrExpr with their converted children,
     * and property-match nodes become Condition objects. A logical node whose operator is neither
     * "and" nor "or", or any other node type, yields null, and null children are omitted.
     */
    private Criterion makeCriteria(AttributeFilterNode filterNode)
    {
        Object  o = null;

        if (filterNode instanceof AttributeFilterLogicalNode)
        {
            AttributeFilterLogicalNode  logicNode = (AttributeFilterLogicalNode) filterNode;

            String      strOp = logicNode.getLogicalOp();

            if ("and".equals(strOp))
            {
                AndExpr expr = new AndExpr();
                List<Criterion>  critList = new ArrayList<Criterion>();

                for (AttributeFilterNode afNode : logicNode.getFilterNodeList())
                {
                    Criterion c = makeCriteria(afNode);

                    if (null != c)
                    {
                        critList.add(c);
                    }
                }

                expr.setCriterias(critList);
                o = expr;
            }
            else if ("or".equals(strOp))
            {
                OrExpr expr = new OrExpr();
                List<Criterion>  critList = new ArrayList<Criterion>();

                for (AttributeFilterNode afNode : logicNode.getFilterNodeList())
                {
                    Criterion c = makeCriteria(afNode);

                    if (null != c)
                    {
                        critList.add(c);
                    }
                }

                expr.setCriterias(critList);
                o = expr;
            }

        }
        else if (filterNode instanceof USMPropertyMatchAttrNode)
        {
            USMPropertyMatchAttrNode    conditionNode = (USMPropertyMatchAttrNode) filterNode;
            String          compOp = conditionNode.getComparisonOp();

            Condition cond = new Condition();
            // Only the two property names and the operator are carried over; the enum items that
            // makeFilter attached are not stored in the Condition.
            cond.setSourceAttribute(conditionNode.getInfoSource().getName());
            cond.setOperator(compOp);
            cond.setTargetAttribute(conditionNode.getInfoTarget().getName());

            o = cond;
        }

        // o is still null for unhandled node types, and the cast passes null through.
        return (Criterion)o;
    }
}
