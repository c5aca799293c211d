/*
 * Swing panel that edits one service-discovery Entity through a USM attribute filter widget,
 * converting between the widget's filter tree and the entity's criteria tree. initialize must be
 * called before any other method, because it creates the widget the rest depend on. getEntity
 * walks the widget's filter nodes with makeCriteria to build And/Or expressions and comparisons.
 * setEntity does the reverse through makeFilter, resolving property names and enum types against
 * the inherited type repository. Both conversions recurse over nested logical nodes and leave out
 * any child that converts to null.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.alarm.client.preferences.SimpleAlarmFilterLogicalNode;
import com.rendato.spectrum.app.swing.widget.RegexTesterWidget;
import com.rendato.spectrum.app.swing.widget.USMAttributeFilterInputWidget;
import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.USMPropertyFilterAttrNode;
import com.rendato.spectrum.app.util.common.EnumItem;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.AndExpr;
import com.ca.ssa.servicediscovery.client.Comparison;
import com.ca.ssa.servicediscovery.client.Criterion;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.OrExpr;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;

public class EntitySelector
    extends USMObjectSelector
{
    private static final long serialVersionUID = 320L;
    /**
     * Null until initialize runs; the other public methods dereference it without a check.
     */
    private USMAttributeFilterInputWidget attrInput;
    public void initialize(ApplicationContext apCtxt,
                           boolean bAllowEntityType,
                           boolean bUseQueriablePropsOnly,
                           boolean bAllowNullOperators,
                           boolean bAllowRegexOperators,
                           boolean bAllowService,
                           Set<String> propTypeNames,
                           String sourcePage)
    {
        // The superclass is initialised first. The widget below then gets fresh ArrayList copies
        // of the inherited exclTypes and exclProps, so later changes to those collections do not
        // reach the lists handed to the widget.
        super.init(apCtxt, bAllowEntityType, bUseQueriablePropsOnly, bAllowService, propTypeNames);

        //
        //  Attribute filter
        //
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        attrInput = new USMAttributeFilterInputWidget(apCtxt,
                                                      new ArrayList<>(exclTypes),
                                                      new ArrayList<>(exclProps),
                                                      bAllowNullOperators,
                                                      bAllowRegexOperators,
                                                      RegexTesterWidget.REGEX_OP.FIND,
                                                      sourcePage);
        add(attrInput, BorderLayout.CENTER);

        // Add a simple logical node to the filter widget.
        SimpleAlarmFilterLogicalNode filterNode = new SimpleAlarmFilterLogicalNode();
        // Seeds the widget with the attribute filter of a new, default
        // SimpleAlarmFilterLogicalNode, so it has a root filter before setEntity is called or the
        // user edits anything.
        attrInput.setFilterNode(filterNode.getAttributeFilter());

        // Components were added after the panel was constructed, so revalidate and repaint are
        // needed for the widget to appear.
        revalidate();
        repaint();
    }

    public void setEnabled(boolean isEnabled)
    {
        // The embedded widget is disabled as well, since in Swing disabling a container alone
        // leaves its children usable.
        attrInput.setEnabled(isEnabled);
        super.setEnabled(isEnabled);
    }

    public boolean hasSelectedType()
    {
        return attrInput.hasSelectedType();
    }

    /**
     * Returns a new Entity built from the widget's current state, or null only when the conversion
     * throws IllegalArgumentException, which is logged.
     */
    public Entity getEntity()
    {
        Entity res = null;
        try {
            Entity entity = new Entity();

            //
            // Set the Type Class Name
            //
            USMType usmType = attrInput.getSelectedType();
            // With no type selected, the class name is left unset rather than failing.
            if (null != usmType) {
                entity.setClassName(usmType.getTypeTag());
            }

            //
            // Parse the Attribute Filter Node
            //
            AttributeFilterNode afNode = attrInput.getFilterNode(true);
            if (null != afNode) {
                SDDebug.log("Filter:  "+afNode.toStringDesc(""));

                Criterion c = makeCriteria(afNode);

                // Only a LogicalOperator result is stored on the entity. A null root, or a
                // criterion of any other kind, leaves the entity without conditions.
                if (c instanceof LogicalOperator) {
                    entity.setLogicalOperator((LogicalOperator)c);
                }
            }
            res = entity;
        }
        catch (IllegalArgumentException e) {
            ErrorLog.logException("", e, true);
        }
        return res;
    }

    /**
     * Loads an entity into the widget. A null entity is ignored, and an unknown class name is
     * logged and leaves the widget unchanged.
     */
    public void setEntity(Entity entity)
    {
        if (null == entity) {
            return;
        }

        //
        // Set the Type Class Name
        //
        String strType = entity.getClassName();
        USMType usmType = typeRepo.getType(strType);
        if (null == usmType) {
            ErrorLog.log("Unknown USM Type. Name="+strType);
        }
        else {
            attrInput.setSelectedType(strType);

            //
            // Create the Filter Node
            //
            AttributeFilterNode filterNode = makeFilter(usmType, entity.getLogicalOperator());

            //
            // Set the Attribute Filter Node
            //
            attrInput.setFilterNode(filterNode);
        }
    }

    /**
     * Recursively maps a criteria tree to widget filter nodes. AndExpr and OrExpr become logical
     * nodes with op "and" or "or", and Comparison becomes a property condition. Any other
     * criterion, including null, yields null.
     */
    private AttributeFilterNode makeFilter(USMType usmType, Criterion criteria)
    {
        AttributeFilterNode filterNode = null;

        if ((Object)criteria instanceof AndExpr) {
            //
            //  Logical And
            //
            AttributeFilterLogicalNode logicNode = new AttributeFilterLogicalNode();
            logicNode.setLogicalOp("and");

            List<AttributeFilterNode> filterList = new ArrayList<AttributeFilterNode>();
            // filterNode is reused for each child result and is replaced by logicNode after the
            // loop. Children that map to null are left out, so an And of one valid and one unknown
            // property keeps only the valid one.
            for (Criterion crit : ((AndExpr)(Object)criteria).getCriteria()) {
                filterNode = makeFilter(usmType, crit);
                if (null != filterNode) {
                    filterList.add(filterNode);
                }
            }
            logicNode.setFilterNodeList(filterList);
            filterNode = logicNode;
        }
        else if ((Object)criteria instanceof OrExpr) {
            //
            //  Logical Or
            //
            AttributeFilterLogicalNode logicNode = new AttributeFilterLogicalNode();
            logicNode.setLogicalOp("or");

            List<AttributeFilterNode> filterList = new ArrayList<AttributeFilterNode>();
            for (Criterion crit : ((OrExpr)(Object)criteria).getCriteria()) {
                filterNode = makeFilter(usmType, crit);
                if (null != filterNode) {
                    filterList.add(filterNode);
                }
            }
            logicNode.setFilterNodeList(filterList);
            filterNode = logicNode;
        }
        else if ((Object)criteria instanceof Comparison) {
            //
            //  Comparison
            //
            Comparison comp = (Comparison)(Object)criteria;
            String prop = comp.getName();
            // Property names are resolved against the selected type. An unknown name is logged and
            // the comparison maps to null, which the parent then drops.
            PropertyInfo info = usmType.findPropertyInfo(prop, false);

            if (null == info) {
                ErrorLog.log("Invalid USM Property name. Type="+usmType.getTypeTag()+" Name="+prop);
            }
            else {
                String compOp = comp.getOperator();
                String value = comp.getValue();

                int iEnumID = info.getEnumTypeId();
                // A negative enum type id marks a plain property, whose value string is used
                // as-is.
                if (iEnumID < 0) {
                    //
                    //  Non-Enum
                    //
                    filterNode = new USMPropertyFilterAttrNode(info, value, compOp);
                }
                else {
                    EnumType enumType = typeRepo.getEnumType(iEnumID);
                    String i18nRoot = enumType.getI18nKeySSA();
                    // For enum properties the label is looked up under the enum type's i18n root
                    // followed by the value, so root R and value v give the key Rv.
                    EnumItem item = new EnumItem(value, ResourceManager.getString(i18nRoot +value));
                    //
                    //  Enum
                    //
                    filterNode = new USMPropertyFilterAttrNode(info, item, compOp);
                }
            }
        }

        return filterNode;
    }

    /**
     * Inverse of makeFilter. Logical nodes with op "and" or "or" become AndExpr or OrExpr over
     * their converted children, and property conditions become Comparison. Any other node, or a
     * logical node with any other op, gives null.
     */
    private Criterion makeCriteria(AttributeFilterNode filterNode)
    {
        Object o = null;

        if (filterNode instanceof AttributeFilterLogicalNode) {
            //
            //  Logical And/Or
            //
            AttributeFilterLogicalNode logicNode =(AttributeFilterLogicalNode)filterNode;
            String strOp = logicNode.getLogicalOp();
            if ("and".equals(strOp)) {
                AndExpr expr = new AndExpr();
                List<Criterion> critList = new ArrayList<Criterion>();
                for (AttributeFilterNode afNode : logicNode.getFilterNodeList()) {
                    Criterion c = makeCriteria(afNode);
                    if (null != c) {
                        critList.add(c);
                    }
                }
                expr.setCriterias(critList);
                o = expr;
            }
            else if ("or".equals(strOp)) {
                OrExpr expr = new OrExpr();
                List<Criterion> critList = new ArrayList<Criterion>();
                for (AttributeFilterNode afNode : logicNode.getFilterNodeList()) {
                    Criterion c = makeCriteria(afNode);
                    if (null != c) {
                        critList.add(c);
                    }
                }
                expr.setCriterias(critList);
                o = expr;
            }
        }
        else if (filterNode instanceof USMPropertyFilterAttrNode) {
            //
            //  USM Property Comparison Operator
            //
            USMPropertyFilterAttrNode conditionNode = (USMPropertyFilterAttrNode)filterNode;

            String compOp = conditionNode.getComparisonOp();
            Comparison comp = new Comparison();
            comp.setName(conditionNode.getInfo().getName());
            comp.setOperator(compOp);
            // Plain conditions keep their text value; enum conditions store the enum item's id as
            // text instead.
            comp.setValue(null == conditionNode.getEnum() ?
                          conditionNode.getValue() :
                          conditionNode.getEnum().id.toString());
            o = comp;
        }

        return (Criterion)o;
    }
}
