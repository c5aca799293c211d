/*
 * Shows a popup menu built by the subclass for a component when a press or release is the platform
 * popup trigger, and passes the popup to Disposer after it hides. Before showing, it adds itself
 * as change listener to each non-submenu item, recursing into submenus. Arming an item inside a
 * DefaultRegisteredView with a status bar then swaps in the action's rollover icon and long
 * description, and disarming restores the small icon and clears the text.
 */
package com.rendato.spectrum.app.swing.window.menu;

import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class AbstractPopupMenu extends MouseInputAdapter implements ChangeListener {
	/**
	 * Held weakly so this listener does not keep the component alive; stateChanged does nothing
	 * once it is cleared.
	 */
	private WeakReference component;
	
    /**
     * PopupMenuListener that disposes the popup menu whenever it becomes invisible.
     */
	 private static class PopupDisposer implements PopupMenuListener {
        public void popupMenuCanceled(PopupMenuEvent e) {}
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // Disposal is queued for a later event-queue turn rather than run inside the hide
            // notification.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Disposer.dispose((Component)e.getSource());
                }
            });
        }
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
    }

	
	protected AbstractPopupMenu(Component c) {
		// Registration happens at construction, so a null component throws NullPointerException.
		c.addMouseListener(this);
		this.component = new WeakReference(c);
	}
	
	protected abstract JPopupMenu createPopup(MouseEvent e);
	
	public Component getComponent() {
		return (Component)this.component.get();
	}
	
	public void mousePressed(MouseEvent e) {
		this.maybeShowPopup(e);
	}

	/**
	 * Both press and release are checked because which one is the popup trigger differs by
	 * platform.
	 */
	public void mouseReleased(MouseEvent e) {
		this.maybeShowPopup(e);
	}
	
    /**
     * Only leaf items get this listener; nested JMenus are recursed into and null entries are
     * skipped.
     */
    private void traverseMenu(JMenu menu) {
    	for(int i=0;i<menu.getItemCount();i++) {
    		JMenuItem item = menu.getItem(i);
    		
    		if(item instanceof JMenu) {
    			this.traverseMenu((JMenu)item);
    		}
    		else if(item != null) {
    			item.addChangeListener(this);
    		}
    	}
    }	
	
	protected void showPopup(JPopupMenu popup, Component comp, int x, int y) {
		// A null or empty popup is neither shown nor given a disposer.
		if((popup != null) && (popup.getComponentCount() > 0)) {
			
			// Every menu item needs to register as a change listener so
			// that it can change it's icon when armed (mouse over)
			for(int i=0;i<popup.getComponentCount();i++) {
				Component c = popup.getComponent(i);
				
				if(c instanceof JMenu) {
					this.traverseMenu((JMenu)c);
				}
				else if(c instanceof JMenuItem) {
					((JMenuItem)c).addChangeListener(this);
				}
			}
			
			popup.addPopupMenuListener(new PopupDisposer());
			popup.show(comp,x,y);
		}
	}
	
	protected void maybeShowPopup(MouseEvent e) {
		
		if(e.isPopupTrigger()) {
			this.showPopup(this.createPopup(e),e.getComponent(),e.getX(),e.getY());
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		Component c = this.getComponent();
		
		// Ignores events from non-menu items and events after the target component has been
		// collected.
		if((c == null) || !(source instanceof JMenuItem)) return;
		
		Window w = SwingUtilities.getWindowAncestor(c);

		JStatusBarPanel statusBar = null;

		if((w instanceof DefaultRegisteredView) &&
		   ((statusBar = ((DefaultRegisteredView)w).getStatusBar()) != null)) {
			
			JMenuItem mi = (JMenuItem) source;
			
			if(mi.getAction() != null) {
				Action action = mi.getAction();
				
				
				// Armed means the mouse is over the item; a missing rollover or small icon leaves
				// the current icon unchanged.
				if(mi.isArmed()) {
					Icon roIcon = (Icon) action.getValue(CustomizableMenuAction.SMALL_ICON_ROLLOVER);
					
					if(roIcon != null) {
						mi.setIcon(roIcon);
					}
					
					statusBar.setStatusText((String) mi.getAction().getValue(Action.LONG_DESCRIPTION));
				}
				else {
					Icon dIcon = (Icon) action.getValue(Action.SMALL_ICON);
					
					if(dIcon != null) {
						mi.setIcon(dIcon);
					}
					
					statusBar.setStatusText("");
				}
			}
		}		
	}
}
