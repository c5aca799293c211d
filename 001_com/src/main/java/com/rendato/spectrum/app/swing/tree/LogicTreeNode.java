/*
 * A tree node tagged with one of six logic types, where the type at construction decides whether
 * the node allows children. The two condition types allow no children, and the four logical
 * operator types do. clone makes a deep copy by recursively cloning each child and keeps the user
 * object and type. setType changes only the stored type, and allowsChildren stays as it was set in
 * the constructor.
 */
package com.rendato.spectrum.app.swing.tree;

import javax.swing.tree.DefaultMutableTreeNode;

//**********************************************************************
//
// LOGIC TREE NODE
//
//**********************************************************************
public class LogicTreeNode extends DefaultMutableTreeNode {
   	private static final long		serialVersionUID  = 1L;

    public static final int 		CONDITION_TYPE    = 0; 
    public static final int 		NOT_CONDITION_TYPE   = 1; 
    public static final int 		LOGICAL_AND_TYPE    = 2;    
    public static final int 		LOGICAL_OR_TYPE   = 3;
    public static final int 		LOGICAL_NAND_TYPE   = 4;    
    public static final int 		LOGICAL_NOR_TYPE   = 5;
    private int 					logicNodeType = CONDITION_TYPE; // Default
    
    public LogicTreeNode(int logic_node_type) {
	    this(null, logic_node_type);
    }
    
    public LogicTreeNode(Object user_object, int logic_node_type) {
		// Any type above NOT_CONDITION_TYPE allows children: LOGICAL_AND_TYPE (2) gives true,
		// while CONDITION_TYPE (0) gives false.
		super(user_object, logic_node_type > NOT_CONDITION_TYPE); // Only all LOGICAL_XXX_TYPE nodes to have childs
        logicNodeType = logic_node_type;
    }
    
    private LogicTreeNode(LogicTreeNode node_to_copy) {
    	// The user object reference is reused rather than copied, and only the node structure
    	// below it is duplicated.
    	this(node_to_copy.getUserObject(), node_to_copy.getType());
    	
    	// Deep copy children
    	int child_count = node_to_copy.getChildCount();
    	LogicTreeNode child_node = null;
    	
    	for (int child_index = 0 ; child_index < child_count ; ++child_index) {
    		// Every child must be a LogicTreeNode; any other node type fails this cast.
    		child_node = (LogicTreeNode)node_to_copy.getChildAt(child_index);
    		// Each child's clone runs this constructor again, so the whole subtree is copied
    		// depth-first.
    		add((LogicTreeNode)child_node.clone());
    	}
    }
    
    public Object clone() {
    	// The copy is built fresh instead of through super.clone, so it starts with no parent.
    	return new LogicTreeNode(this);
    }
    
    public int getType() {
        return logicNodeType;
    }
    
    public void setType(int logic_node_type) {
        logicNodeType = logic_node_type;
    }

    /**
     * Accepts exactly the six type constants and rejects every other int.
     */
    protected boolean isValidType(int logic_node_type) {
        boolean is_valid_type = false;
        
        switch (logic_node_type) {
            case CONDITION_TYPE         :
            case NOT_CONDITION_TYPE     :
            case LOGICAL_AND_TYPE       :
            case LOGICAL_OR_TYPE        :
            case LOGICAL_NAND_TYPE      :
            case LOGICAL_NOR_TYPE       : {
                is_valid_type = true;
                break;
            } // end case
                
            default:
                is_valid_type = false;
                break;
        } // end switch
        
        return(is_valid_type);
    }
} // end class LogicTreeNode
