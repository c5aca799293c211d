package com.rendato.spectrum.app.swing.window.menu;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.expression.ExpressionNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Extension of <code>JMenuItem</code> that contains information about which
 *  expressions are required for enablement.
 */
public class ContextMenuItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    /**
	 * Mapping of <code>ExpressionNode</code>s; one for each render context.
	 */
	private Map filterMap;

	/**
	 * List of render context types with which the action is compatible.
	 */
	private List ctxtTypeList;
	
	/**
	 * The name to give this menu.
	 */
	private String name;
	
	/**
	 * <code>Map</code> of <code>Action</code>s and their associated render context.
	 */
	private Map actionMap;
	
	/**
	 * The <code>nullAction</code> uses the MenuConfigFactory.NullAction
	 * class to provide a disabled "null" action object which cannot be invoked from
	 * a context.
	 */
	private Action nullAction;
	
	/**
	 * Optional toolbar button that is kept on the same action as this item.
	 */
	private JButton button;
	
	/**
	 * Holds MenuConfigFactory.MenuPrivilege entries. Every one must pass for the item to be
	 * enabled.
	 */
	private List menuPrivs;
	
	/**
	 * Should be set to true of this menu item is filtered.
	 */
	private boolean isFiltered = false;
	
	/**
	 * Constructor.
	 * @param filterMap  The <code>Map</code> of <code>ExpressionNode</code>s.
	 */
	public ContextMenuItem(Map filterMap, List ctxtTypeList, Map actionMap, List menuPrivs) {
		// Starts with a disabled NullAction that copies the first mapped action's icons,
		// accelerator, mnemonic and name. The item then renders before any context is set.
		super(new MenuConfigFactory.NullAction());
		this.filterMap = filterMap;
		this.ctxtTypeList = ctxtTypeList;
		this.actionMap = actionMap;
		this.menuPrivs = menuPrivs;
		
		// actionMap must hold at least one entry. The first key in its iteration order supplies
		// the name and icons.
		Class contextClass = (Class) this.actionMap.keySet().iterator().next();
		Action action = (Action) actionMap.get(contextClass);
		
		this.name = (String) action.getValue(CustomizableMenuAction.MENU_NAME);
		
		this.nullAction = this.getAction();
		
		this.nullAction.putValue(Action.SMALL_ICON, action.getValue(Action.SMALL_ICON));
		this.nullAction.putValue(CustomizableMenuAction.SMALL_ICON_ROLLOVER, action.getValue(CustomizableMenuAction.SMALL_ICON_ROLLOVER));
		this.nullAction.putValue(CustomizableMenuAction.SMALL_ICON_DISABLED, action.getValue(CustomizableMenuAction.SMALL_ICON_DISABLED));
		this.nullAction.putValue(Action.ACCELERATOR_KEY, action.getValue(Action.ACCELERATOR_KEY));

        Object mn = action.getValue(Action.MNEMONIC_KEY);

        if (mn != null)
            this.nullAction.putValue(Action.MNEMONIC_KEY, mn);
		//When you reset the icons in setContext, must reset the LongDescription
		this.nullAction.putValue(Action.LONG_DESCRIPTION, this.name);
		this.nullAction.putValue(Action.SHORT_DESCRIPTION, this.name);
		// NAME is blanked. The item text comes from MENU_NAME instead.
		this.nullAction.putValue(Action.NAME, "");
		
		// Note: This can be overridden be setContext.
		this.nullAction.setEnabled(false);
		
		this.setText(this.name);
	}
	
	
	/**
	 * Returns the first action map key class that the given context is an instance of.
	 */
	private Class getContextClass(RenderContext context) {
		// Returns null for a null context or when no key class matches. With overlapping key
		// classes, the map's iteration order decides the match.
		Class contextClass = null;
		
		if(context != null) {
			for(Iterator iter = this.actionMap.keySet().iterator();iter.hasNext();) {
				Class c = (Class) iter.next();
				
				if((c != null) && c.isAssignableFrom(context.getClass())) {
					contextClass = c;
					break;
				}
			}
		}
		
		return contextClass;
	}
	
    private boolean hasPrivilege(RenderContext context) {
        // An empty privilege list grants access.
        boolean result = true;
        
        // Privileges
        for(int i=0;i<this.menuPrivs.size();i++) {
            MenuConfigFactory.MenuPrivilege mp = (MenuConfigFactory.MenuPrivilege) this.menuPrivs.get(i);
            
            if(!MenuConfigFactory.hasPrivilege(mp.privScope, mp.privName, mp.anyAccess, context, null)) {
                result = false;
                break;
            }
        }
        
        return result;
    }
	
	/**
	 * Updates the action and enabled state of this item for the given context.
	 */
	public void setContext(RenderContext context) {
		// Enabled when we go through the filter expression nodes and wait for one to evaluate to true	
		boolean enabled = false;
		
		// Stays true when there is no action. If the action is not a ContextMenuAction, the failed
		// cast is printed and this also stays true.
		boolean supportsMultipleContexts = true;

		// Reset on every call so it reflects only the latest context.
		this.isFiltered = false;
		
		// Set the default action
		Action action = this.getAction();
		
		// Get the class that agrees with the given renderContext
		Class contextClass = this.getContextClass(context);
		
		// Get the action associated with the class
		action = (Action) this.actionMap.get(contextClass);
		
		if(action != null) {
			try {
				supportsMultipleContexts = ((ContextMenuAction) action).supportsMultipleContexts();
			}
			catch(Throwable e) {
				System.err.println(e.toString());
			}
		}
		
		// If we have an action and the context object is not null,
		//  then check if the node evaluates to true
		if((action != null) && (context != null)) {
			// Get the expression node for this context
			ExpressionNode filter = (ExpressionNode) this.filterMap.get(contextClass);
			
			// If the parse tree is <code>EmptyExpressionNode</code>, enable the menu
			if(filter instanceof MenuConfigFactory.EmptyExpressionNode) {
				// An empty filter enables the item for any context count and skips the
				// multiple-context check.
				enabled = true;
			}
			else {
				// A single context is evaluated directly. A null result or an exception leaves the
				// item disabled and not filtered.
				if(context.getContextCount() == 1) {
					// Execution time
					try {
						Boolean result = (Boolean) filter.evaluate(context.getEvaluationContext());
	
						if(result != null) {
							// If it evaluates to TRUE, then enable it
							if(result.booleanValue()) {
								enabled = true;
							}
							else {
								// Else tell everyone we've now filtered this one out.
								
								this.isFiltered = true;
							}
						}
					}
					catch(Throwable e) {
						e.printStackTrace();
					}
				}
				else if(!supportsMultipleContexts) {
					enabled = false;
				}
				else {
					// A false result marks the item filtered and stops the loop. Null results and
					// exceptions are skipped, and a count of zero evaluates nothing.
					for(int i=0;i<context.getContextCount();i++) {
						RenderContext c = context.getSubContext(i);
						
						try {
							Boolean result = (Boolean) filter.evaluate(c.getEvaluationContext());
		
							if(result != null) {
								// If it evaluates to TRUE, then enable it
								if(!result.booleanValue()) {
									this.isFiltered = true;
									enabled = false;
									break;
								}
								else enabled = true;
							}
						}
						catch(Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		else {
			// Since the action or the context was null, make sure we get
			// the nullAction for the Text and Description.
			action = this.nullAction;
		}
		
		// Now check the ctxtTypeList for our context type
		if(enabled && this.ctxtTypeList.size() > 0) {
			
			// Reached only with a non-null context, because enabled is set only inside the branch
			// that checks it. An empty ctxtTypeList allows every type.
			boolean ctxtTypeAllowed = false;
			// Attribute holding the context type
			Object ctxtType = context.getAttrValue(AttributeID.CONTEXT_TYPE);
			if(ctxtType != null) {
				for(int i=0;i<this.ctxtTypeList.size();i++) {
					// Compared with equals, so list entries must have the same type as the
					// attribute value.
					if(ctxtType.equals(this.ctxtTypeList.get(i))) {
						ctxtTypeAllowed = true;
						break;
					}
				}
			}	
			
			enabled = ctxtTypeAllowed;
		}
		
		if(enabled && (context != null)) {
		    // For a count other than one, privileges are checked on each sub-context and all must
		    // pass.
		    if(context.getContextCount() != 1) {
		        for(int i=0;i<context.getContextCount();i++) {
		            RenderContext c = context.getSubContext(i);
		            enabled = this.hasPrivilege(c);
		            
		            if(!enabled) break;
		        }
		    }
		    else {
		        enabled = this.hasPrivilege(context);
		    }
		}
		
		// Set the enabled state from the evaluation
		if(action != null) {
			// Also reached with nullAction when the action or context was null. The item then
			// stays disabled.
			action.setEnabled(enabled);
			
			//Defaults
			if(action.getValue(Action.LONG_DESCRIPTION) == null) {
				action.putValue(Action.LONG_DESCRIPTION,this.name);
			}
			action.putValue(Action.SHORT_DESCRIPTION,this.name);
			action.putValue(CustomizableMenuAction.MENU_NAME,this.name);

			// The action receives the context only when enabled, so a disabled action keeps
			// whatever context it held before.
			if(enabled && (context != null) && (action instanceof ContextMenuAction)) ((ContextMenuAction) action).setContext(context);
			
			// If the 'action' is not 'this.getAction()' and replace the current action with the new action.
			// This assures that the disabled/enabled method on the menu will match the disabled/enabled method on the same renderContext.
			if((action != this.getAction())) {
				this.setAction(action);
				
				if(this.button != null) {
					this.button.setAction(action);
				}
			}
			
			// The text refers to the menu name
			this.setText((String) action.getValue(CustomizableMenuAction.MENU_NAME));
		}
	}
	
	public void setToolBarButton(JButton b) {
		if(b != null) {
			this.button = b;
			// The button shares this item's current action. Its text is blanked, leaving the icon.
			this.button.setAction(this.getAction());
			this.button.setText("");
		}
	}
	
	
	/**
	 * True only when the latest setContext evaluated the filter to false.
	 */
	public boolean isFiltered() {
		return isFiltered;
	}
}
