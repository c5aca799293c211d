package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.AttributeListExpNode;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.MethodNode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A visitor of an expression tree that collects all attributes referenced
 * by attribute nodes in the tree into a List.
 */
public class AttributeLister implements ExpressionVisitor
{
    /**
     * Expression whose attributes are to be listed.
     */
    private ExpressionNode expression;

    /**
     * Cached list of attributes referenced by the expression.
     */
    private ArrayList attrList;
    /**
     * Used only while getAttrList traverses, to drop duplicate IDs; null at all other times.
     */
    private HashSet attrSet;

    /**
     * Create an AttributeLister for the specified expression.
     */
    public AttributeLister(ExpressionNode newExpression) 
    {
        expression = newExpression;
        attrList = null;
        attrSet = null;
    }

    /**
     * Return a list of all attributes referenced by attribute nodes in the expression.
     * 
     * @return the list of attribute IDs
     */
    public List getAttrList() throws ExpressionException
    {
        // Computed once and cached. Later changes to the expression tree are not seen. If
        // traversal throws, attrList stays null and the next call retries.
        if(attrList == null) 
        {
            attrSet = new HashSet();
            expression.traverseDepthFirst(this);
            // Order follows HashSet iteration, not the order the attributes appear in the
            // expression.
            attrList = new ArrayList(attrSet);
            // Releases the set; visitNode is only valid while getAttrList is running.
            attrSet = null;
        }
        return attrList;
    }

    /**
     * Add a new attribute to the current list.
     *
     * @param newAttrID the ID of the new attribute.
     */
    private void addAttr(Integer newAttrID) 
    {
    	// attrSet is null outside getAttrList, so calling visitNode directly would throw
    	// NullPointerException.
    	attrSet.add(newAttrID);
    }

    /**
     * Called at the start of each node during a depth first traversal.
     * 
     * @param node the current expression tree node.
     * 
     * @return
     *      <code>true</code> if processing of the expression tree
     *      should continue.
     *  <br>
     *      <code>false</code> if processing of the expression tree
     *      should be suspended.
     */
    public boolean visitNode(ExpressionNode node) throws ExpressionException
    {
	
	// If the current node is an AttributeNode then add its attribute
	// ID to the list of attributes.
	if(node instanceof AttributeNode) 
        {
	    AttributeNode attributeNode = (AttributeNode)node;
	    addAttr(new Integer(attributeNode.getAttributeID()));
	} 
    
    // A separate if, not else-if. A node matching both types adds its ID twice, and the set keeps
    // only one.
    if(node instanceof AttributeListExpNode)
    {
        AttributeListExpNode en = (AttributeListExpNode)node;
        addAttr(new Integer(en.getAttrID()));
    }else if(node instanceof MethodNode)
    {
        // attrXXX methods from the get attribute expression syntax may also
        // appear in the expression.
        MethodNode methodNode = (MethodNode)node;
        Method method = methodNode.getMethod();
        if(method != null)
        {
            ExpressionNode attrIDNode = null;
            String methodName = method.getName();
            // Only single-argument attrXxx calls are counted. Calls with other argument counts are
            // ignored.
            if(("attrBoolean".equals(methodName) ||
                "attrByte".equals(methodName) ||
                "attrChar".equals(methodName) ||
                "attrShort".equals(methodName) ||
                "attrInt".equals(methodName) ||
                "attrLong".equals(methodName) ||
                "attrFloat".equals(methodName) ||
                "attrDouble".equals(methodName)) &&
                methodNode.getNodeCount() == 1 &&
                (attrIDNode = methodNode.getNode(0)) != null)
            {
                Object attrID = null;
                try {
                    // The argument is evaluated with a null context, so only constant arguments
                    // can yield an ID. Failures are printed and the node is skipped.
                    attrID = attrIDNode.evaluate(null);
                } catch (Throwable e)
                {
                    e.printStackTrace();
                }
                if(attrID instanceof Integer)
                {
                    addAttr((Integer)attrID);
                }else if(attrID instanceof Number){
                    // Non-Integer numbers are truncated by intValue, e.g. Double 4.7 becomes 4.
                    addAttr(new Integer(((Number)attrID).intValue()));
                }
            }
        }
    }

    // Continue processing the tree.
    return true;
    }
}
